/*
 * Stand-in for the framework's client TableChangeListener: told by the LobbyClient when the server sent the table
 * list (and the clients in the lobby, when it sends them).
 */
package com.ralretia.client;

import com.ralretia.game.pb.PBGame;

import java.util.List;

public interface TableChangeListener {

	/**
	 * The tables now: nbtables of them on the server, the open ones only if open.
	 * @return whether the listener took them
	 */
	boolean tableChanged(int nbtables, boolean open, List<PBGame.Table> tables, List<PBGame.Client> clients);
}
