/*
 * Stand-in for the framework's EndOfGameState: the state of a table whose game has ended.
 */
package com.ralretia.game.states;

public class EndOfGameState extends AbstractBaseState {

	private static final EndOfGameState fInstance = new EndOfGameState();

	public static BaseState getInstance() {
		return fInstance;
	}

	private EndOfGameState() {
	}

	@Override
	public boolean isGameFinishedState() {
		return true;
	}

	@Override
	public boolean isGameStartedState() {
		return true;
	}
}
