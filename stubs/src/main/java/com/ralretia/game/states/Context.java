/*
 * Stand-in for the framework's Context: the state machine of a table.
 */
package com.ralretia.game.states;

public interface Context {

	BaseState getState();

	void setState(BaseState state);

	/** The state a table waits for its players in. */
	BaseState getWaitingPlayerState();
}
