/*
 * Stand-in for the framework's WinnerAnnouncement: told by the rules engine who won, it ends the game.
 */
package com.ralretia.game.server;

import com.ralretia.game.Player;

public interface WinnerAnnouncement {

	void announceWinner(Player winner);
}
