/*
 * Stand-in for the framework's AbstractBaseState: a table state that is none of the special ones unless it says so.
 */
package com.ralretia.game.states;

public abstract class AbstractBaseState implements BaseState {

	public boolean isGameFinishedState() {
		return false;
	}

	public boolean isGameStartedState() {
		return false;
	}

	public boolean isWaitingPlayerState() {
		return false;
	}

	public boolean isWaitingState() {
		return false;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
