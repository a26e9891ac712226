/*
 * Stand-in for the framework's ChatHandler: chat in the lobby, relayed to the clients there (through the
 * profanity filter), the sender too: his screen shows his line when it comes back. Chat at a table goes through
 * the table.
 */
package com.ralretia.game.server;

import com.ralretia.game.FrameworkGameClient;
import com.ralretia.req.ChatRequest;

public class ChatHandler {

	private ClientService fClientService;

	public void lobbyChat(FrameworkGameClient from, ChatRequest req) {
		for (FrameworkGameClient c : fClientService.getRegisteredClients())
			if (c.getTable() == null && !c.isLurking())
				c.writeRequest(req.duplicate());
		req.release();
	}

	public ClientService getClientService() {
		return fClientService;
	}

	public void setClientService(ClientService clientService) {
		fClientService = clientService;
	}
}
