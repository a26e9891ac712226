/*
 * Stand-in for the framework's PlayerFactory: makes the game's players.
 */
package com.ralretia.game.server;

import com.ralretia.game.GameClient;
import com.ralretia.game.Player;

public interface PlayerFactory {

	/** A player who logged in (freelogin: a guest account). */
	Player create(String user, String pass, GameClient c, boolean freelogin, int id, float rank, String tz, int lang,
			int nbgames, int karma);

	/** A player known by his website id. */
	Player create(int id, float rankscore, int nbgames, String tz, int lang, int karma);

	/** The player, playing on through another client. */
	Player create(Player p, GameClient c);

	Player create(String user);

	/** The player under another name and client, taking over his seat and game. */
	Player create(Player p, String name, GameClient c, boolean deepcopy);
}
