/*
 * Displays the player's tickets with shadows, scaled to the view, and lays a completed-ticket
 * image over finished ones. getPart maps a ticket, or the topmost one when no part is given, to
 * its rectangle in canonical coordinates, and falls back to the whole control. Mouse-wheel
 * scrolling is handled by the parent class, after which the board rotates to the new topmost
 * ticket.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.appcore.AbstractTicketsControl;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.tt.event.ChangedTicketEvent;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.MultiplePartsControl;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class AppTicketsControl extends AbstractTicketsControl implements
        MultiplePartsControl {
    
    private ShadowPainter shadowPainter;
    private Pixmap fTicketCompletedImage;
    
    public AppTicketsControl(final View father, final String name, final UIProperties ui, final UIProperties text) {
        super(father, name, ui, text);
        shadowPainter = ShadowUtilities.newShadowPainter(7, 7);
        final String completed = ui.getString(name + ".completed");
        fTicketCompletedImage = GameHelper.loadImage(completed);
    }
    
    protected void drawTicketsPile(final GraphicContext g) {
    }
    
    public Rectangle getTicketsRect() {
        return getBounds();
    }
    
    protected void drawTicket(final GraphicContext g, final Rectangle ticketsRect, final int y, final TTTicketCard t, final boolean isCompleted) {
        // The completed overlay comes second in the list so it is painted over the ticket image.
        final List<Pixmap> images = isCompleted ? ImmutableList.of(getGame().getTicketImage(t.getID()), fTicketCompletedImage)
                : ImmutableList.of(getGame().getTicketImage(t.getID()));
        shadowPainter.setScaleRatio(fView.getScaleRatio());
        shadowPainter.paint(g, images, ((TTSoloGameView) fView).getTrainCardShadow(), ticketsRect.x, y);
    }
    
    protected int getCardHeight() {
        // Scales the configured height to the view: 200 at a scale ratio of 0.75 gives 150, and
        // the cast truncates any fraction.
        return (int) (fCardHeight * fView.getScaleRatio());
    }
    
    public Rectangle getDeckRect() {
        final Control ticketsPile = fView.getControlByName("tickets.pile");
        // Without a "tickets.pile" control, the deck is an empty rectangle rather than null.
        return ticketsPile != null ? ticketsPile.getBounds() : new Rectangle();
    }
    
    public boolean wobble(final int f) {
        return false;
    }
    
    public Rectangle getPart(final Object part) {
        // Ticket rectangles are given only when the player exists, the first ticket choice is over
        // and cards are displayed; otherwise the whole control is returned.
        if (getGame().getTTMe() != null
                && !getGame().isFirstTicketChoosing()
                && getGame().displayCards()) {
            
            final List<TTTicketCard> tickets = getGame().getTTMe().getTickets();
            if (tickets != null) {
                if (part == null) {
                    final Rectangle r = getTicketRectangle(tickets, getTopmostTicket());
                    if (r != null) {
                        // Make the rectangle relative to the zone before converting it to
                        // canonical coordinates.
                        r.x -= fZone.x;
                        r.y -= fZone.y;
                        return fView.toRelativeCanonical(r);
                    }
                } else if (part.getClass() == TTTicketCard.class) {
                    final TTTicketCard card = (TTTicketCard) part;
                    final Rectangle r = getTicketRectangle(tickets, card);
                    if (r != null) {
                        r.x -= fZone.x;
                        r.y -= fZone.y;
                        return fView.toRelativeCanonical(r);
                    }
                }
            }
        }
        // Covers the whole control, in coordinates relative to its zone.
        return new Rectangle(0, 0, fZone.width, fZone.height);
    }
    
    @Override
    public boolean mouseWheelMoved(final MouseWheelEvent e) {
        final boolean handled = super.mouseWheelMoved(e);
        // Called after the parent has scrolled, so the topmost ticket is already the new one.
        highlightTopMostTicket();
        return handled;
    }
    
    public void highlightTopMostTicket() {
        final BoardControl board = (BoardControl) fView.getControlByName("board");
        final TTTicketCard ticket = getTopmostTicket();
        
        // With no tickets, the board is left unchanged.
        if (ticket != null) {
            board.ticketRotate(new ChangedTicketEvent(ticket));
        }
    }
}
