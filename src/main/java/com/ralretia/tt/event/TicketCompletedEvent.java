package com.ralretia.tt.event;

import com.ralretia.tt.TTTicketCard;

/**
 * A route the local player claimed completed one of his tickets.
 */
public class TicketCompletedEvent extends TTGameEvent {

	private final TTTicketCard fTicket;

	/**
	 * Posted only for the local player's tickets, once the completing route is claimed.
	 */
	public TicketCompletedEvent(TTTicketCard ticket) {
		fTicket = ticket;
	}

	public TTTicketCard getTicket() {
		return fTicket;
	}
}
