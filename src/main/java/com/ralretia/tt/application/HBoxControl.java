/*
 * Lays out a set of cards horizontally inside left and right margins, drawing each card's image
 * list through a shadow painter. The constructor can add a separate horizontal scrollbar control
 * below this one. That scrollbar's adjustments feed offsetX, which paintComponent uses to shift
 * the drawing, and TouchAction turns finger drags into scrollbar moves. setCards, updateScroll and
 * setBounds resize the scrollbar's range from the card sizes. Card sizes come from the first image
 * of the first card list, scaled by the view's scale ratio. Without a scrollbar, the cards are
 * centred in the zone.
 */
package com.ralretia.tt.application;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.AdjustmentEvent;
import com.ralretia.gamelib.event.AdjustmentListener;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.HorizontalScrollbarControl;
import com.ralretia.ui.controls.ScrollbarControl;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

import java.util.List;
import java.util.Set;
import java.util.Vector;

public class HBoxControl extends Control {
    /**
     * Background image drawn at the zone origin; its unscaled size is also the preferred size.
     */
    private Pixmap fBack;
    private Set<List<Pixmap>> fCards;
    /**
     * Lower and upper clamp for the gap between cards; the minimum also pads the scrollbar range.
     */
    private int fMinSpace;
    private int fMaxSpace;
    private int fCardWidth;
    private int fCardHeight;
    private int fMarginLeft;
    private int fMarginRight;

    /**
     * One flag per card, recreated all false by every setCards call; getSelectedCards reports the
     * indices set to true.
     */
    private boolean fSelectedCards[];
    /**
     * Fraction of the zone height used as the cards' top edge, for example 0.2 with a height of
     * 100 gives y 20.
     */
    private float fOffsetRatioY;
    private ShadowPainter shadowPainter;

    private ScrollbarControl horizontalScroll;
    /**
     * Horizontal scroll position in pixels, written only by the scrollbar listener and read when
     * painting.
     */
    private int offsetX;

    /**
     * Drag-to-scroll gesture: the content follows the finger by moving the scrollbar value against
     * the drag distance.
     */
    public class TouchAction implements View.MouseAction {

        private ScrollbarControl scrollbar;
        private int initialValue;

        @Override
        public boolean begin(MouseEvent e, Point p) {
            // Returning false when there is no scrollbar declines the gesture; drag dereferences
            // scrollbar and so depends on begin having succeeded.
            scrollbar = getHorizontalScrollbar();
            if (scrollbar != null) {
                initialValue = scrollbar.getValue();
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        public boolean drag(MouseEvent e, Point first, Point old, Point cur) {
            // For example, with a start value of 50 and a drag from x 100 to x 130, the value
            // becomes 20. fireAdjustments reaches the listener that updates offsetX, and
            // computeThumbRect moves the thumb to match.
            scrollbar.setValue(initialValue - (cur.x - first.x));
            scrollbar.fireAdjustments(1, 1);
            scrollbar.computeThumbRect();
            return true;
        }

        @Override
        public boolean end(MouseEvent e, Point p) {
            return true;
        }

        @Override
        public void done(MouseEvent e) {
        }

        @Override
        public void display(GraphicDevice g, MouseEvent e, Point first,
                Point old, Point cur, int display) {
        }

    }

    /**
     * Settings are read under the control's name and type, with defaults of 25 for max space, 10
     * for min space and 0 for each margin.
     */
    public HBoxControl(View father, String name, UIProperties ui,
            UIProperties text) {
        super(father, name, ui, text);
        fBack = father.loadImage(ui.getProperty(name + ".back"));
        fMaxSpace = ui.getInt("maxspace", name, getType(), 25);
        fMinSpace = ui.getInt("minspace", name, getType(), 10);
        fMarginLeft = ui.getInt("margin.left", name, getType(), 0);
        fMarginRight = ui.getInt("margin.right", name, getType(), 0);
        fOffsetRatioY = fView.getProperties().getFloat("offset.ratio.y", name,
                getType(), 0.0f);
        shadowPainter = ShadowUtilities
                .newShadowPainter(7, 7);

        // The orientation is looked up under "<name>.scrollbar", falling back to "hbox.scrollbar";
        // a missing value or "none" means no scrollbar, and displayCards then centres the cards.
        String scrollbar = getName() + ".scrollbar";

        String scrollbarOrientation = fView.getProperties().getPropertyOrDefault("orientation", scrollbar, "hbox.scrollbar");
        if (scrollbarOrientation != null && !"none".equals(scrollbarOrientation)) {
            horizontalScroll = new HorizontalScrollbarControl(fView, scrollbar, ui, text);
            // The range stays zero until setCards or updateScroll supplies real card widths.
            horizontalScroll.setMaximum(0);
            horizontalScroll.setVisibleAmount(0);
            horizontalScroll.setUnitIncrement(10);
            horizontalScroll.setOrientation(1);

            fView.addControl(horizontalScroll);
            // The scrollbar is pinned under this control and inset by the same margins; the right
            // inset is negative because it is measured from the right edge.
            fView.addControlConstraint(horizontalScroll, AttributeType.left, String.format("left, %d, %s", fMarginLeft, getName()));
            fView.addControlConstraint(horizontalScroll, AttributeType.right, String.format("right, %d, %s", -fMarginRight, getName()));
            fView.addControlConstraint(horizontalScroll, AttributeType.top, "bottom,0,"+getName());
            horizontalScroll.addAdjustmentListener(new AdjustmentListener() {
                @Override
                public void adjustmentValueChanged(AdjustmentEvent e) {
                    // Only copies the value into offsetX; this listener does not trigger a
                    // repaint.
                    setOffset(horizontalScroll.getValue());
                }
            });
        }

    }

    @Override
    public void paint(GraphicContext g) {
        if (fVisible) {
            if (fBack != null) {
                g.drawImage(fBack, fZone.x, fZone.y);
            }

            // Create clipped graphic context
            GraphicContext gg = g.create(
                    fZone.x + (int) (fMarginLeft * fView.getScaleRatio())
                    ,fZone.y
                    , getZoneWidth()
                    , fZone.height);
            try {
                paintComponent(gg);
            }
            finally {
                gg.dispose();
            }
            drawDebug(g);
        }
     }

    /**
     * Translates by the negative offset so that scrolled content moves left, then translates back
     * so the caller's context is left unchanged.
     */
    public void paintComponent(GraphicContext g) {
        Rectangle r = new Rectangle();
        r.width = getZoneWidth();
        r.height = fZone.height;
        g.translate(-getOffsetX(), 0);
        if (fCards != null)
            displayCards(g);
        g.translate(getOffsetX(), 0);
    }

    /**
     * fCards must be non-null here because its size is read. The scrollbar maximum is the total
     * card width plus one min space per card, for example 5 cards of 60 with min space 10 gives
     * 350.
     */
    public void setCards(Set<List<Pixmap>> cardImages) {
        fCards = cardImages;
        fSelectedCards = new boolean[fCards.size()];
        if (getHorizontalScrollbar() != null) {
            computeCardDimensions();
            getHorizontalScrollbar().setValues( getOffsetX(), getZoneWidth(), 0, getCardsTotalWidth() + fMinSpace * fCards.size());
        }
    }

    /**
     * Width between the margins after scaling, for example a width of 400 with margins 10 and 10
     * at scale 1.5 gives 400 - 30 = 370.
     */
    protected int getZoneWidth() {
        return fZone.width - (int) ((fMarginLeft + fMarginRight) * fView.getScaleRatio());
    }

    @Override
    public String getType() {
        return "hbox";
    }

    public void displayCards(GraphicContext g) {
        
        drawDebug(g, fZone, Color.CYAN);
        
        int x, y, dx, used;
        x = 0;
        y = (int) (fZone.height * getOffsetRatioY());

        // The spacing branch runs only with two or more cards, so getCardsSpacing never divides by
        // zero from here.
        if (fCards.size() > 1) {
            computeCardDimensions();
            used = getCardsTotalWidth();
            dx = getCardsSpacing();
            if (getHorizontalScrollbar() == null) {
                // Example: zone 370 and 4 cards of 60 give used 240 and dx 25 (130/3 = 43
                // clamped), so x = 65 - 2*25 = 15 and the cards start at 15, 100, 185 and 270.
                x += ((getZoneWidth() - used) / 2) - ((fCards.size() / 2) * dx);
            }
        }
        else {
            // With one card, the card is centred and no gap is needed; with zero cards, the loop
            // draws nothing.
            computeCardDimensions();
            dx = 0;
            x = (getZoneWidth() - fCardWidth) / 2;
        }
        // Display all carts
        for (List<Pixmap> images : fCards) {
            drawCard(g, x, y, fCardWidth, fCardHeight, images);
            x += dx + fCardWidth;
        }
    }

    /**
     * Splits the free width over the n-1 gaps and clamps the result to [fMinSpace, fMaxSpace]; a
     * negative remainder ends at fMinSpace.
     */
    protected int getCardsSpacing() {
        int dx;
        int remaining = getZoneWidth() - getCardsTotalWidth();
        dx = remaining / (fCards.size() - 1);
        if (dx < fMinSpace)
            dx = fMinSpace;
        if (dx > fMaxSpace)
            dx = fMaxSpace;
        return dx;
    }

    protected int getCardsTotalWidth() {
        return fCards.size() * fCardWidth;
    }

    /**
     * Every card is given the size of the first list's first image. An empty set keeps the
     * previous size, and an empty first list would throw.
     */
    protected void computeCardDimensions() {
        if (fCards.size() > 0) {
            Pixmap img = fCards.iterator().next().get(0);
            int w = getCardWidth(img);
            int h = getCardHeight(img);
            fCardWidth = w;
            fCardHeight = h;
        }
    }
        
    private float getOffsetRatioY() {
        return fOffsetRatioY;
    }

    protected void drawCard(GraphicContext g, int x, int y, int w, int h, List<Pixmap> card) {

        // The scale is refreshed on each draw so that shadows follow the current view scale; the
        // cast requires the owning view to be a TTSoloGameView.
        shadowPainter.setScaleRatio(fView.getScaleRatio());
        shadowPainter.paint(g, card, ((TTSoloGameView) fView).getTrainCardShadow(), x, y);

    }
    
    protected int getCardHeight(Pixmap img) {
        return (int) (img.getHeight() * fView.getScaleRatio());
    }
    
    protected int getCardWidth(Pixmap img) {
        return (int) (img.getWidth() * fView.getScaleRatio());
    }
    
    /**
     * Returns ascending indices of flagged cards, or an empty vector before any cards are set.
     */
    public Vector<Integer> getSelectedCards() {
        Vector<Integer> kept = new Vector<Integer>();
        if (fSelectedCards != null) {
            for (int i = 0; i < fSelectedCards.length; i++)
                if (fSelectedCards[i])
                    kept.addElement(i);
        }
        return kept;
    }

    private int selected() {
        int selected = 0;
        if (fSelectedCards != null) {
            for (int i = 0; i < fSelectedCards.length; i++)
                if (fSelectedCards[i])
                    selected++;
        }
        return selected;
    }

    private Rectangle contentRect = new Rectangle();

    private int getContentHeight() {
        return contentRect.height;
    }

    private int getOffsetX() {
        return offsetX;
    }

    protected void setOffset(int value) {
        offsetX = value;
    }

    @Override
    public boolean mouseWheelMoved(MouseWheelEvent e) {
        // Wheel input scrolls through the scrollbar, so offsetX is updated through its listener.
        if (getHorizontalScrollbar() != null) {
            return getHorizontalScrollbar().mouseWheelMoved(e);
        }
        else {
            return super.mouseWheelMoved(e);
        }
    }

    private ScrollbarControl getHorizontalScrollbar() {
        return horizontalScroll;
    }

    /**
     * Does nothing until cards exist; otherwise it recomputes the range exactly as setCards does.
     */
    public void updateScroll() {
        if (getHorizontalScrollbar() != null && fCards != null) {
            computeCardDimensions();
            getHorizontalScrollbar().setValues(getOffsetX(), getZoneWidth(), 0, getCardsTotalWidth() + fMinSpace * fCards.size());
        }
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // A new width changes the visible amount, so the scrollbar range is recomputed after the
        // bounds change.
        updateScroll();
    }

    @Override
    public void setVisible(boolean visible) {
        // The scrollbar is a separate control added to the view, so its visibility has to be kept
        // in step by hand.
        super.setVisible(visible);
        if (getHorizontalScrollbar() != null) {
            getHorizontalScrollbar().setVisible(visible);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        if (fBack != null)
            return new Dimension(fBack.getWidth(),fBack.getHeight());
        return super.getPreferredSize();
    }

    @Override
    public boolean mousePressed(MouseEvent e) {
        // Each press registers a fresh TouchAction, so scroll state is never carried over between
        // gestures.
        return fView.registerMouseAction(new TouchAction(), e);
    }

}
