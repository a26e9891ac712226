package com.ralretia.tt.event;

import com.ralretia.game.pb.TTPB;

/**
 * The game entered another state as this client sees it (first tickets, waiting for an action, second card...).
 */
public class ClientStateChangedEvent extends TTGameEvent {

	private final TTPB.GameState fState;

	/**
	 * The state is kept as passed, and no check is made on null.
	 */
	public ClientStateChangedEvent(TTPB.GameState state) {
		fState = state;
	}

	public TTPB.GameState getState() {
		return fState;
	}
}
