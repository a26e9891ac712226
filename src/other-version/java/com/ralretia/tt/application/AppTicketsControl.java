/*
 * Draws the local player's tickets with a drop shadow, overlaying a completed marker on completed
 * ones. It reports a ticket's rectangle, relative to the zone and in canonical coordinates, as a
 * part of this control. After a mouse-wheel scroll it tells the board which ticket is now topmost.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.GameHelper;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.applet.AbstractTicketsControl;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.tt.event.ChangedTicketEvent;
import com.ralretia.ui.controls.MultiplePartsControl;
import com.ralretia.util.UIProperties;
import com.google.common.collect.ImmutableList;

import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.util.List;

public class AppTicketsControl extends AbstractTicketsControl implements MultiplePartsControl
{
	private ShadowPainter			shadowPainter	= ShadowUtilities.newShadowPainter(7, 7);
	private Pixmap					fTicketCompletedImage;

	/**
	 * Constructs a TicketsControl
	 */
	public AppTicketsControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
		// The completed overlay image path is read from the "<name>.completed" UI property.
		String completed = ui.getString(name + ".completed");
		fTicketCompletedImage = GameHelper.loadImage(completed);
	}

	@Override
	protected void drawTicketsPile(GraphicContext g)
	{
		// nop
	}

	@Override
	public Rectangle getTicketsRect()
	{
		return getBounds();
	}

	@Override
	protected void drawTicket(GraphicContext g, Rectangle ticketsRect, int y, TTTicketCard t, boolean completed)
	{
		// A completed ticket is painted as two layers, the ticket image and then the completed
		// marker over it. Other tickets are painted as one layer.
		List<Pixmap> images = completed ? ImmutableList.of(fGame.getTicketImage(t.getID()), fTicketCompletedImage) : ImmutableList.of(fGame.getTicketImage(t.getID()));
		shadowPainter.setScaleRatio(fView.getScaleRatio());
		shadowPainter.paint(g, images, ((TTSoloGameView) fView).getTrainCardShadow(), ticketsRect.x, y);
	}

	@Override
	protected int getCardHeight()
	{
		// The configured card height is scaled by the view ratio and truncated to int.
		return (int) (fCardHeight * fView.getScaleRatio());
	}

	@Override
	public Rectangle getDeckRect()
	{
		Control ticketsPile = fView.getControlByName("tickets.pile");
		// When no "tickets.pile" control exists, an empty rectangle is returned instead of null.
		return ticketsPile != null ? ticketsPile.getBounds() : new Rectangle();
	}

	@Override
	public boolean wobble(int frame)
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.MultiplePartsControl#getPart(java.lang.Object)
	 */
	@Override
	public Rectangle getPart(Object part)
	{
		// With no local player, during the first ticket choice, or when cards are not displayed,
		// the whole zone (0, 0, width, height) is returned.
		if (fGame.getTTMe() == null || fGame.isFirstTicketChoosing() || !fGame.displayCards())
		{
			// No local player. No valid ticket to display
			return new Rectangle(0, 0, fZone.width, fZone.height);
		}
		List<TTTicketCard> tickets = fGame.getTTMe().getTickets();
		if (tickets != null)
		{
			if (part == null)
			{
				// Return the location of the top most ticket
				Rectangle r = getTicketRectangle(tickets, getTopmostTicket());
				if (r != null)
				{
					// The rectangle is shifted by the zone origin so it is relative to this
					// control before being converted to canonical coordinates.
					r.x -= fZone.x;
					r.y -= fZone.y;
					return fView.toRelativeCanonical(r);
				}
			}
			else if (part.getClass() == TTTicketCard.class)
			{
				// Return the location of the given ticket
				TTTicketCard card = (TTTicketCard) part;
				Rectangle r = getTicketRectangle(tickets, card);
				if (r != null)
				{
					r.x -= fZone.x;
					r.y -= fZone.y;
					return fView.toRelativeCanonical(r);
				}
			}
		}
		return new Rectangle(0, 0, fZone.width, fZone.height);
	}

	@Override
	public boolean mouseWheelMoved(MouseWheelEvent e)
	{
		// The board is notified after the superclass has handled the wheel, so it receives
		// whichever ticket is topmost then. The superclass's handled flag is returned unchanged.
		boolean handled = super.mouseWheelMoved(e);
		BoardControl board = (BoardControl) fView.getControlByName("board");
		board.ticketRotate(new ChangedTicketEvent(getTopmostTicket()));
		return handled;
	}

}
