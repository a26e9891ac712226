/*
 * A single shared state object for a game in progress: it reports started and reports neither
 * finished nor any kind of waiting.
 */
package com.ralretia.tt.states;

import com.ralretia.game.states.BaseState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InGameState implements BaseState {
	
	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(InGameState.class);
	
	private static final InGameState fInstance = new InGameState();

	public static BaseState getInstance() {
		return fInstance;
	}
	
	/**
	 * Private, so fInstance is the only instance and callers go through getInstance.
	 */
	private InGameState() {
		// do nothing
	}
	
	public boolean isGameFinishedState() {
		return false;
	}

	public boolean isGameStartedState() {
		return true;
	}

	public boolean isWaitingPlayerState() {
		return false;
	}

	public boolean isWaitingState() {
		return false;
	}

}
