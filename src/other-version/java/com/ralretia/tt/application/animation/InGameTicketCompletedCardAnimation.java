/*
 * Plays the check-ticket animation for a ticket the local player has just completed. The card
 * starts and ends at its spot in the tickets control and, at the midpoint, grows to 2.5 times its
 * size at the centre of the board. When the animation ends, the pile may rotate away from the
 * completed ticket, and the board's city highlights are then refreshed for whichever ticket is on
 * top.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.application.AppTicketsControl;
import com.ralretia.tt.application.BoardControl;
import com.ralretia.tt.event.ChangedTicketEvent;
import com.google.common.collect.Lists;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InGameTicketCompletedCardAnimation extends CheckTicketAnimation  {

	private AppTicketsControl	fTickets;
	private Point				fTicketLocation;

	public InGameTicketCompletedCardAnimation(final AbstractGameView view,
			final TTTicketCard card, final long duration,
			final TimeUnit unit) {
		super(view, card, true, duration, unit);
		fTickets = (AppTicketsControl)view.getControlByName("tickets");
		// The location is read once here, so the card returns to where its part was at
		// construction even if the tickets control is later laid out again.
		fTicketLocation = fTickets.getPart(card).getLocation();
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.CheckTicketAnimation#getInitialPosition()
	 */
	@Override
	protected Point getInitialPosition() {
		return fTicketLocation;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.CheckTicketAnimation#getMidPosition()
	 */
	@Override
	protected Point getMidPosition() {
		final Control boardControl = view.getControlByName("board");
		final Rectangle boardArea = boardControl.getBounds();
		// The centre is truncated to whole pixels: a board at x=100 with width 301 has centre x
		// 250.5, which gives 250.
		final Point center = new Point((int) boardArea.getCenterX(),
				(int) boardArea.getCenterY());
		return center;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.CheckTicketAnimation#getFinalPosition()
	 */
	@Override
	protected Point getFinalPosition() {
		return fTicketLocation;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.CheckTicketAnimation#getInitialScale()
	 */
	@Override
	protected double getInitialScale() {
		return 1.0;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.CheckTicketAnimation#getMidScale()
	 */
	@Override
	protected double getMidScale() {
		return 2.5;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.CheckTicketAnimation#getFinalScale()
	 */
	@Override
	protected double getFinalScale() {
		return 1.0;
	}

	@Override
	public void end(final GraphicDevice g) {
		// Compared by identity. The pile only rotates when the just-completed card is still the
		// one showing.
		if( fTickets.getTopmostTicket() == ticket ) {
			final List<TTTicketCard> completedTickets = view.getGame().getTTMe().getCompletedTickets();
			final List<TTTicketCard> allTickets = view.getGame().getTTMe().getTickets();
			// Works on a copy, so removing the completed tickets leaves the player's own ticket
			// list untouched.
			final ArrayList<TTTicketCard> incompleteTickets = Lists.newArrayList(allTickets);
			incompleteTickets.removeAll(completedTickets);
			// When every ticket is completed, the list is empty and the pile is left where it is.
			if( incompleteTickets.size() > 0 )
				fTickets.rotateTicketsTo(incompleteTickets.get(0));
		}
		// Runs whether or not the pile rotated, so the board always matches the current top
		// ticket.
		updateCititesHighlights();
	}

	public void updateCititesHighlights() {
		final BoardControl board = (BoardControl) view.getControlByName("board");
		board.ticketRotate(new ChangedTicketEvent(fTickets.getTopmostTicket()));
	}
}
