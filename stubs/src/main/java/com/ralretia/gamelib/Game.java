/*
 * Stand-in for the framework's gamelib Game: a game a client plays (the game model implements it).
 */
package com.ralretia.gamelib;

public interface Game {

	/** The local player's seat (his name, the table, his player id and colour, -1: none yet) before the game plays. */
	default void fakeCreateTable(String name, int tableID, int playerID, int color) {
	}
}
