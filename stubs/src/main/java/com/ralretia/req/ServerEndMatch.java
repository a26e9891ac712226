/*
 * Stand-in for the framework's ServerEndMatch: the game at the table is over, with its outcome.
 */
package com.ralretia.req;

import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

public class ServerEndMatch extends ProtobufRequest {

	public ServerEndMatch() {
	}

	public ServerEndMatch(Table table, int reason) {
		PBRequest.EndMatch.Builder end = PBRequest.EndMatch.newBuilder().setTableId(table.getID()).setReason(reason);
		PBGame.GameOutcome outcome = table.getGameOutcome();
		if (outcome != null) end.setOutcome(outcome);
		setPayload(PBRequest.EndMatch.payload, end.build());
	}
}
