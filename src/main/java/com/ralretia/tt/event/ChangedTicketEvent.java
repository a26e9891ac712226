package com.ralretia.tt.event;

import com.ralretia.tt.TTTicketCard;

/**
 * The ticket on top of the player's pile changed (rotated, drawn or completed).
 */
public class ChangedTicketEvent extends TTGameEvent {

	private final TTTicketCard fTicket;

	/**
	 * The ticket is kept as given, and no check is made on null.
	 */
	public ChangedTicketEvent(TTTicketCard ticket) {
		fTicket = ticket;
	}

	public TTTicketCard getTicket() {
		return fTicket;
	}
}
