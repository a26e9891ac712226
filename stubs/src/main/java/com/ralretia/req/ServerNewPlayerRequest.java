/*
 * Stand-in for the framework's ServerNewPlayerRequest: a player sat down at the table.
 */
package com.ralretia.req;

import com.ralretia.game.Player;
import com.ralretia.game.pb.PBRequest;

public class ServerNewPlayerRequest extends ProtobufRequest {

	public ServerNewPlayerRequest() {
	}

	public ServerNewPlayerRequest(Player player) {
		setPlayerID(player.getID());
		setPayload(PBRequest.NewPlayer.payload, PBRequest.NewPlayer.newBuilder().setPlayer(player.toPBPlayer()).build());
	}

	public String getName() {
		return getPayload(PBRequest.NewPlayer.payload).getPlayer().getName();
	}
}
