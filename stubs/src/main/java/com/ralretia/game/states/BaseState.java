/*
 * Stand-in for the framework's BaseState: a state of a table's state machine, as the lobby and the end of a game
 * see it.
 */
package com.ralretia.game.states;

public interface BaseState {

	boolean isGameFinishedState();

	boolean isGameStartedState();

	boolean isWaitingPlayerState();

	boolean isWaitingState();
}
