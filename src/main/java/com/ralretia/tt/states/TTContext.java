/*
 * Links a table's current state, starting at the waiting-for-player singleton, with the core table
 * and the table it was built for. The state changes by replacement through setState.
 */
package com.ralretia.tt.states;

import com.ralretia.game.states.BaseState;
import com.ralretia.game.states.Context;
import com.ralretia.tt.server.TTCoreTable;
import com.ralretia.tt.server.TTTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTContext implements Context {

	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(TTContext.class);
	
	private BaseState fState = WaitingPlayerState.getInstance();
	private final TTCoreTable fCoreTable;
	private final TTTable fTable;
	
	public TTContext(TTCoreTable coretbl, TTTable tbl) {
		fTable = tbl;
		fCoreTable = coretbl;
	}
	
	public TTCoreTable getTable() {
		return fCoreTable;
	}
	
	public TTTable getRoom() {
		return fTable;
	}

	public synchronized BaseState getState() {
		return fState;
	}

	/**
	 * Logs the old and new state class names before replacing the state, so state must not be
	 * null.
	 */
	public void setState(BaseState state) {
		log.info("Changing state from {} to {}", fState.getClass().getSimpleName(), state.getClass().getSimpleName());
		fState = state;
	}

	@Override
	public BaseState getWaitingPlayerState() {
		return WaitingPlayerState.getInstance();
	}
	
	

}
