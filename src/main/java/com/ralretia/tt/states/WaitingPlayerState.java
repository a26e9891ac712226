/*
 * A single shared state for a table waiting for players: not started, waiting, and waiting for a
 * player. All other queries come from AbstractBaseState.
 */
package com.ralretia.tt.states;

import com.ralretia.game.states.AbstractBaseState;
import com.ralretia.game.states.BaseState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitingPlayerState extends AbstractBaseState {

	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(WaitingPlayerState.class);
	
	private static final WaitingPlayerState fInstance = new WaitingPlayerState();

	public static BaseState getInstance() {
		return fInstance;
	}
	
	/**
	 * Private, so fInstance is the only instance and callers go through getInstance.
	 */
	private WaitingPlayerState() {
		// do nothing
	}
	
	@Override
	public boolean isGameStartedState() {
		return false;
	}

	@Override
	public boolean isWaitingPlayerState() {
		return true;
	}

	@Override
	public boolean isWaitingState() {
		return true;
	}

	

}
