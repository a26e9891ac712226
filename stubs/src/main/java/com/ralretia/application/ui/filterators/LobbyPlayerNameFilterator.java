/*
 * Stand-in for the framework's LobbyPlayerNameFilterator: a lobby client is found by its player's name.
 */
package com.ralretia.application.ui.filterators;

import ca.odell.glazedlists.TextFilterator;

import com.ralretia.views.PBLobby;

import java.util.List;

public class LobbyPlayerNameFilterator implements TextFilterator<PBLobby.LobbyClient> {

	public void getFilterStrings(List<String> baseList, PBLobby.LobbyClient element) {
		baseList.add(element.getClient().getPlayer().getName());
	}
}
