/*
 * Stand-in for the framework's ClientLeaveGameRequest: a player leaves his table, or the server makes him leave it.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

public class ClientLeaveGameRequest extends ProtobufRequest {

	public ClientLeaveGameRequest() {
	}

	/** He leaves. */
	public ClientLeaveGameRequest(int playerId) {
		this(playerId, true);
	}

	/** He leaves, of his own will or not (the server makes him leave on a timeout). */
	public ClientLeaveGameRequest(int playerId, boolean voluntary) {
		setPlayerID(playerId);
		setPayload(PBRequest.LeaveGame.payload, PBRequest.LeaveGame.newBuilder().setVoluntary(voluntary).build());
	}
}
