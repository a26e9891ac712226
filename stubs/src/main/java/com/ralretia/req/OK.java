/*
 * Stand-in for the framework's OK: the server's yes to the request whose id it carries; the yes to a log-in
 * carries the player (PlayerInfo) with his rights and rank.
 */
package com.ralretia.req;

public class OK extends ProtobufRequest {

	public OK() {
	}

	public OK(com.ralretia.game.pb.PBGame.Player player) {
		setPayload(com.ralretia.game.pb.PBRequest.PlayerInfo.payload, com.ralretia.game.pb.PBRequest.PlayerInfo.newBuilder().setPlayer(player).build());
	}
}
