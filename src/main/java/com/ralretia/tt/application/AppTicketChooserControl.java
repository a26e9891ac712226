/*
 * Shows the tickets on offer side by side, centred in the zone, each with a shadow and with a
 * highlight overlay when selected. Clicks toggle a ticket in fSelectedCards, which is indexed in
 * step with fCards. The board's selected cities are then rebuilt from every selected ticket.
 * Hovering highlights a ticket's cities on the board on top of the selected ones. Showing or
 * hiding the control starts or stops the board's city glow and clears the tickets' marks from the
 * board.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.appcore.AbstractTicketChooser;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;
import com.google.common.collect.Maps;

import java.util.HashMap;

public class AppTicketChooserControl extends AbstractTicketChooser {
    /**
     * Fallback spacing in pixels, passed to ui.getInt for this control.
     */
    private static final int DEFAULT_SPACING = 20;
    
    private int fSpacing;
    
    private final ShadowPainter shadowPainter;
    
    private Pixmap highlight;
    
    public AppTicketChooserControl(final View father, final String name, final UIProperties ui, final UIProperties text) {
        super(father, name, ui, text);
        fSpacing = ui.getInt("spacing", name, "ticketchooser", DEFAULT_SPACING);
        shadowPainter = ShadowUtilities.newShadowPainter(7, 7);
        highlight = father.loadImage("img/T2R_card_highlight.png");
    }
    
    public void displayCards(final GraphicContext g) {
        fCardsRect = fZone;
        // The shadow scale must follow the view's current scale before anything is painted.
        shadowPainter.setScaleRatio(fView.getScaleRatio());
        int i = 0;
        final HashMap<TTTicketCard, Rectangle> positions = getBucketsPositions(fZone);
        // i counts alongside the loop so the selection flag and the image match the card being
        // drawn.
        for (final TTTicketCard card : fCards) {
            final Rectangle position = positions.get(card);
            final int x = position.x;
            final int y = position.y;
            
            final Pixmap img = getGame().getTicketImage(fCards.get(i).getID());
            shadowPainter.paint(g, img, ((TTSoloGameView) fView).getTrainCardShadow(), x, y);
            if (fSelectedCards[i]) {
                // The highlight is stretched to the ticket image's size and drawn on top of the
                // shadowed card.
                g.drawImage(highlight, x, y, img.getWidth(), img.getHeight());
            }
            i++;
        }
    }
    
    protected void showInstructions(final GraphicContext g) {
    }
    
    protected void showStatistics(final GraphicContext g) {
    }
    
    public boolean wobble(final int f) {
        return false;
    }
    
    public HashMap<TTTicketCard, Rectangle> getBucketsPositions(final Rectangle zone) {
        final HashMap<TTTicketCard, Rectangle> positions = Maps.newHashMapWithExpectedSize(fCards.size());
        // Compute bucket x start of first bucket.
        final int bucketWidth = getCardWidth();
        final int availableWidth = zone.width;
        final int bucketsCount = fCards.size();
        // Centres the row. With a 500-pixel zone, 100-pixel tickets, 3 tickets and spacing 20, the
        // row is 3*100 + 2*20 = 340 wide, so the first ticket starts 80 pixels in and the others
        // at 200 and 320. A row wider than the zone gives a negative offset and spills past both
        // edges.
        final int firstCardX = (availableWidth - (bucketWidth * bucketsCount + fSpacing * (bucketsCount - 1))) / 2;
        int nbBucketsSoFar = 0;
        for (final TTTicketCard card : fCards) {
            final int x = zone.x + firstCardX + nbBucketsSoFar * (bucketWidth + fSpacing);
            final int y = zone.y;
            // Each bucket spans the full zone height, so hit tests ignore the vertical position
            // inside the zone.
            positions.put(card, new Rectangle(x, y, bucketWidth, zone.height));
            nbBucketsSoFar++;
        }
        return positions;
    }
    
    public int hitCard(final Point p) {
        final HashMap<TTTicketCard, Rectangle> positions = getBucketsPositions(fZone);
        int i = 0;
        for (final TTTicketCard card : fCards) {
            final Rectangle rectangle = positions.get(card);
            if (rectangle.contains(p)) {
                return i;
            }
            i++;
        }
        // Returns -1 when the point is in no ticket, including the gaps between tickets.
        return -1;
    }
    
    public boolean selectCard(final MouseEvent e) {
        final int cardIndex = hitCard(e.getPoint());        
        final boolean eventConsumed = selectCard(cardIndex);
        // selectCard returns false for -1, so the index is used only for a real ticket. After a
        // mouse deselects a ticket, that ticket is re-highlighted as hovered, since the pointer is
        // still over it.
        if (eventConsumed && !e.isTouch() && !fSelectedCards[cardIndex]) {
            mouseMoved(cardIndex);
        }
        return eventConsumed;
    }
    
    protected boolean selectCard(final int cardIndex) {
        if (cardIndex != -1) {
            fSelectedCards[cardIndex] = !fSelectedCards[cardIndex];
            final BoardControl board = getBoard();
            
            // The selected cities are rebuilt from scratch so that a deselected ticket's cities
            // disappear.
            board.resetSelectedCities();
            for (int i = 0; i < fCards.size(); i++) {
                if (fSelectedCards[i]) {
                    board.addSelectedCities(fCards.get(i));
                }
            }
            return true;
        }
        return false;
    }
    
    public BoardControl getBoard() {
        final BoardControl board = (BoardControl) fGameView.getControlByName("board");
        return board;
    }
    
    @Override
    public void setVisible(final boolean o) {
        // Acting only on a real change keeps repeated calls from restarting the glow or clearing
        // the board twice.
        if (o != isVisible()) {
            super.setVisible(o);
            final BoardControl board = getBoard();
            if (o) {
                board.startCityGlow();
            } else if (fCards!=null) {
                board.stopCityGlow();
                for (final TTTicketCard card : fCards) {
                    board.unhighlight(card);
                    board.removeSelectedCities(card);
                }
            }
        }
    }
    
    @Override
    public void mouseMoved(final MouseEvent e) {
        final int cardIndex = hitCard(e.getPoint());
        mouseMoved(cardIndex);
        super.mouseMoved(e);
    }
    
    public void mouseMoved(final int cardIndex) {
        // Resetting to the selected tickets first removes the highlight of a ticket the pointer
        // has just left.
        highlightSelectedTickets();        
        final BoardControl board = getBoard();
        if (cardIndex != -1 && fCards != null) {
            final TTTicketCard card = fCards.get(cardIndex);
            board.highlight(card);
        }
    }
    
    public void highlightSelectedTickets() {
        if (fCards == null) return;
        final BoardControl board = getBoard();
        // Clears the board highlights, which are then rebuilt from fSelectedCards in card order.
        board.resetHighlitedCities();
        int i = 0;
        for (final TTTicketCard card : fCards) {
            if (fSelectedCards[i++]) {
                board.highlight(card);
            }
        }
    }
    
    @Override
    public void mouseExit(MouseEvent e) {
        // Leaving the control drops the hover highlight but keeps the selected tickets lit.
        highlightSelectedTickets();
        super.mouseExit(e);
    }
}
