/*
 * Sorts the cards of a hand into a fixed array of buckets by card color and reports where a bucket
 * lies on screen, while subclasses supply drawing, hit testing and card layout. createBuckets
 * clears every bucket and refills it from the hand. getBucketPosition depends on that grouping,
 * because it checks only the first card of each bucket.
 */
package com.ralretia.tt.appcore;

import com.ralretia.game.Card;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.util.UIProperties;

public abstract class CardsBuckets {
	protected GameView fView;

    public CardsBuckets(GameView view, String name, UIProperties ui, UIProperties text, int nbBucketsMax) {
        fView = view;

        fBuckets = new CardsBucket[nbBucketsMax];

        for (int i=0; i<fBuckets.length;i++)
            fBuckets[i] = createCardsBucket();
    }
    /**
     * Called from the constructor before a subclass's own field initializers have run, so an
     * override can't rely on them.
     */
    protected CardsBucket createCardsBucket() {
        return new CardsBucket();
    }

    protected CardsBucket[] fBuckets;

    /**
     * Prepare buckets to display the hand.
     */
    public synchronized void createBuckets(Hand hand) {
        clearBuckets();
        if (hand != null && hand.size() > 0)
        {
            for (int i=0; i<hand.size(); i++) {
                TTTrainCarCard c = (TTTrainCarCard) hand.get(i);
                // A card of color c goes to index length minus c, so colors must run from 1 to the
                // bucket count; with 9 buckets, color 1 lands in the last slot and color 9 in the
                // first.
                fBuckets[fBuckets.length-c.getColor()].add(c);
            }

        }
    }
    /**
     * Empty all buckets
     */
    public void clearBuckets() {
        for (CardsBucket b : fBuckets) {
            b.clear();
        }
    }
    /**
     * Returns the position of the bucket containing cards of the given color.
     */
    public Rectangle getBucketPosition(int cardColor, Rectangle zone) {
        for (CardsBucket b : fBuckets) {
            if (b.size() > 0) {
                TTTrainCarCard c = b.getCard(0);
                if (c.getColor() == cardColor)
                    return getCardPosition(c, zone);
            }
        }
        return null;
    }
    public abstract int getCardWidth();
    public abstract int getCardHeight();
    public CardsBucket[] getBuckets() {
        return fBuckets;
    }

    public abstract void paint(GraphicContext g, Rectangle pos);
    public abstract CardsBucket hit(Point p, Rectangle zone);
    public abstract Rectangle getCardPosition(Card tc, Rectangle zone);
    public abstract Rectangle simulateNewCardPosition(TTTrainCarCard tc, Rectangle zone);
}
