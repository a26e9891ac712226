/*
 * Holds an ordered list of train car cards for one bucket of a hand display, with index access and
 * a size.
 */
package com.ralretia.tt.appcore;

import com.ralretia.tt.TTTrainCarCard;
import com.google.common.collect.Lists;

import java.util.ArrayList;

public class CardsBucket {
    public CardsBucket() {
        fCards = Lists.newArrayList();
    }

    /**
     * Copies the other bucket's card references into a new list, so a later add or clear on either
     * bucket leaves the other unchanged.
     */
    public CardsBucket(CardsBucket toCopy) {
        fCards = Lists.newArrayList();
        fCards.addAll(toCopy.fCards);
    }

    public ArrayList<TTTrainCarCard> fCards;

    public void clear() {
        fCards.clear();
    }

    public void add(TTTrainCarCard c) {
        fCards.add(c);
    }

    public int size() {
        return fCards.size();
    }

    public TTTrainCarCard getCard(int card) {
        return fCards.get(card);
    }

    public int getWidth(float scaleFactor) {
        return 0;
    }
    public int getHeight(float scaleFactor) {
        return 0;
    }
}
