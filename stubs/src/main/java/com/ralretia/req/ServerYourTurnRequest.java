/*
 * Stand-in for the framework's ServerYourTurnRequest: whose turn it is now.
 */
package com.ralretia.req;

import com.ralretia.game.Player;

public class ServerYourTurnRequest extends ProtobufRequest {

	public ServerYourTurnRequest() {
	}

	public ServerYourTurnRequest(Player player) {
		setPlayerID(player.getID());
	}
}
