package com.ralretia.tt.event;

import com.ralretia.tt.TTPlayer;

/**
 * A player kept his first tickets.
 */
public class FirstTicketsChosenEvent extends TTGameEvent {

	private final TTPlayer fPlayer;

	public FirstTicketsChosenEvent(TTPlayer player) {
		fPlayer = player;
	}

	/**
	 * The player who kept his tickets, who may not be the local one.
	 */
	public TTPlayer getPlayer() {
		return fPlayer;
	}
}
