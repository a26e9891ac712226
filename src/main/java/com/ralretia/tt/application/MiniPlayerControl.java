/*
 * Draws, during the ticket-choice phase only, a compact row of the local player's train car cards
 * with a count drawn over each card image. The counts are built lazily on the first paint that
 * finds the count map empty, by tallying the hand per color, and are cleared each time visibility
 * changes so the next paint recounts. Card height is half the zone and width keeps the image's
 * aspect ratio.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiniPlayerControl extends HBoxControl {
    private static Logger log = LoggerFactory.getLogger(MiniPlayerControl.class);

    private GameView fGameView;
    /**
     * Card image to its count; empty means the hand has not been counted for the current display.
     */
    private HashMap<Pixmap, Integer> fCardsNb = new HashMap<Pixmap, Integer>(11);
    /**
     * Digit images handed to displayCenteredNumber; the constructor loads 0 to 9.
     */
    private final Pixmap numbers[] = new Pixmap[11];

    public MiniPlayerControl(View father, String name, UIProperties ui, UIProperties text) {
        super(father, name, ui, text);
        fGameView = (GameView) father;

        for (int i = 0; i < 10; i++) {
            // The "numbers" property is a format pattern whose placeholder is filled with the
            // digit.
            numbers[i] = fGameView.loadImage(String.format(ui.getPropertyOrDefault("numbers", name, "player"), Integer.toString(i)));
        }
    }

    protected TTGame getGame() {
        return fGameView.getGame();
    }

    protected TTPlayer getPlayer() {

        return getGame().getTTMe();
    }

    // ---------------------------------------------------------------------

    @Override
    protected int getCardHeight(Pixmap img) {
        return fZone.height / 2;
    }

    @Override
    protected int getCardWidth(Pixmap img) {
        int cardHeight = getCardHeight(img);
        // Scales width by the same ratio as height, e.g. a zone 100 high gives height 50, and an
        // 80×120 image then gets width 80×50/120 = 33.
        return (int) ((float) img.getWidth() * (float) cardHeight / (float) img.getHeight());
    }

    // ---------------------------------------------------------------------

    /**
     * paint only if visible
     */
    @Override
    public synchronized void paint(GraphicContext g) {
        if (fVisible) {
            if (getPlayer() == null)
                return;
            if (getGame().isChooseTicketPhase()) {
                // Builds the card list once, on the first paint with no counts; each distinct
                // image becomes a one-image entry.
                if (fCardsNb.size() == 0) {
                    Hand h = getPlayer().getHand();
                    countCards(h);
                    // Load images in cache
                    Set<Pixmap> cards = fCardsNb.keySet();
                    Set<List<Pixmap>> images = Sets.newLinkedHashSetWithExpectedSize(cards.size());

                    for (Pixmap card : cards) {
                        images.add(ImmutableList.of(card));
                    }

                    super.setCards(images);
                }
                // Outside the ticket phase nothing is painted.
                super.paint(g);
            }
        }
    }

    @Override
    protected void drawCard(GraphicContext g, int x, int y, int w, int h, List<Pixmap> images) {
        Pixmap img = images.get(0);

        // We draw the card
        g.drawImage(img, x, y, w, h);

        String.format("%d", fCardsNb.get(img));

        Rectangle zone = new Rectangle(x, y, w, h);
        try {
            // A failure drawing the count is logged with the game state instead of aborting the
            // paint.
            GraphicUtilities.displayCenteredNumber(g, fCardsNb.get(img).intValue(), zone, null, numbers, fGameView.getScaleRatio());
        } catch (Exception e) {
            log.error("Exception caught", e);
            log.error("fGame : {}", getGame());
            log.error("fCardsNb : {}", fCardsNb);
            log.error("fGameView : {}", fGameView);
        }

        drawDebug(g, zone, Color.GREEN);
    }

    private void countCards(Hand h) {
        resetCounters();
        int counters[] = new int[11];
        for (int i = 0; i < h.size(); i++) {
            // Cards of one color are tallied together; the value stored for an image is that
            // color's running total, so after the loop it holds the full count, e.g. three red
            // cards give 3. counters has 11 slots, so color values must be 0 to 10.
            TTTrainCarCard c = (TTTrainCarCard) h.get(i);

            Pixmap image = fGameView.getTrainCardImage(c.getImageID());
            counters[c.getColor()]++;
            fCardsNb.put(image, counters[c.getColor()]);
        }
    }

    private void resetCounters() {
        fCardsNb.clear();
    }

    @Override
    public String getType() {
        return ("MiniPlayerControl");
    }

    @Override
    public boolean mousePressed(MouseEvent e) {
        return (false);
    }

    public boolean trackMouseMovement() {
        return (false);
    }

    @Override
    public void setVisible(boolean visible) {
        // Clearing here makes the next paint recount from the current hand.
        resetCounters();
        super.setVisible(visible);
    }
}
