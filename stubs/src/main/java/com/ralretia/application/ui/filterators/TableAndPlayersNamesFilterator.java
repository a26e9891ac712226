/*
 * Stand-in for the framework's TableAndPlayersNamesFilterator: a table is found by its name or a seated player's name.
 */
package com.ralretia.application.ui.filterators;

import ca.odell.glazedlists.TextFilterator;

import com.ralretia.game.pb.PBGame;

import java.util.List;

public class TableAndPlayersNamesFilterator implements TextFilterator<PBGame.Table> {

	public void getFilterStrings(List<String> baseList, PBGame.Table element) {
		baseList.add(element.getName());
		for (PBGame.Player p : element.getPlayersList())
			baseList.add(p.getName());
	}
}
