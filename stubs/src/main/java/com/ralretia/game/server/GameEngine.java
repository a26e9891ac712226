/*
 * Stand-in for the framework's GameEngine: the engine of one game, which names it and its rules for the framework.
 */
package com.ralretia.game.server;

public abstract class GameEngine extends Engine {

	/** How many games a guest account may play; none unless the game says so. */
	public int getMaxGuestGames() {
		return 0;
	}
}
