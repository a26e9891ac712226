/*
 * Stand-in for the framework's Engine: the program's game engine, one per process. The first engine built is the
 * one getInstance() answers, unless the game server names another.
 */
package com.ralretia.game.server;

public abstract class Engine {

	protected static Engine fEngine;

	protected Engine() {
		synchronized (Engine.class) {
			if (fEngine == null)
				fEngine = this;
		}
	}

	/** The game's short name, as its ranks and game counts are kept under. */
	public abstract String getGame();

	/** -1 when the highest score wins, 1 when the lowest does. */
	public abstract int getOrderWinner();

	public static Engine getInstance() {
		return fEngine;
	}

	static synchronized void setInstance(Engine engine) {
		fEngine = engine;
	}
}
