/*
 * Stand-in for the framework's ClientPlayerInfoChangedRequest: a player took another name (the next player at a
 * pass-and-play table).
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

public class ClientPlayerInfoChangedRequest extends ProtobufRequest {

	public ClientPlayerInfoChangedRequest() {
	}

	public ClientPlayerInfoChangedRequest(int playerId, String name) {
		setPlayerID(playerId);
		setPayload(PBRequest.PlayerInfoChanged.payload, PBRequest.PlayerInfoChanged.newBuilder().setName(name).build());
	}

	public String getName() {
		return getPayload(PBRequest.PlayerInfoChanged.payload).getName();
	}
}
