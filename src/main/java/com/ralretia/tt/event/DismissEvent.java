package com.ralretia.tt.event;

/**
 * The player dismissed the message or the tutorial balloon shown, by a click in it or elsewhere.
 */
public class DismissEvent extends TTGameEvent {

	private final boolean fClickInBalloon;

	/**
	 * Without an argument, the click counts as made outside the balloon.
	 */
	public DismissEvent() {
		this(false);
	}

	public DismissEvent(boolean clickInBalloon) {
		fClickInBalloon = clickInBalloon;
	}

	public boolean isClickInBalloon() {
		return fClickInBalloon;
	}
}
