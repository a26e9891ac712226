/*
 * Stand-in for the framework's client PlayerListChangeListener: told when the players of a game changed.
 */
package com.ralretia.client;

import com.ralretia.game.Player;

import java.util.List;

public interface PlayerListChangeListener {

	void playerChanged(List<Player> players);
}
