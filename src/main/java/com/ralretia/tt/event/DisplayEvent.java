package com.ralretia.tt.event;

/**
 * The end of game screen shows another phase of the scoring.
 */
public class DisplayEvent extends TTGameEvent {

	/**
	 * The scoring phases an end of game screen may be asked to show.
	 */
	public enum Phase {
		CLEAR, LONGEST_ROUTE
	}

	public DisplayEvent(Phase phase) {
	}
}
