/*
 * Stand-in for the framework's application AbstractOutOfGameFSM: the state machine of the screens outside a
 * game, run on the application's main thread until it quits or the application shuts down.
 */
package com.ralretia.application;

public abstract class AbstractOutOfGameFSM {

	/** runs the screens until quit */
	public abstract void run();

	/** false once the application shuts down */
	public boolean shouldContinue() {
		GameApplication app = GameApplication.getInstance();
		return app == null || app.shouldContinue();
	}
}
