/*
 * Stand-in for the framework's client GameFactory: makes the game a client plays at a table from the table's game
 * data, and its players from what the server says of them. The application installs one (fInstance).
 */
package com.ralretia.client;

import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.Game;

public abstract class GameFactory {

	protected static GameFactory fInstance;

	public static GameFactory getInstance() {
		return fInstance;
	}

	/** The game of a table with these settings. */
	public abstract Game createGame(PBGame.GameData data);

	/** A player of the game, from what the server says of him. */
	public abstract Player createPlayer(PBGame.Player player);
}
