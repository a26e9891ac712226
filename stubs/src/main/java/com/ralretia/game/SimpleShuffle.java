/*
 * Stand-in for the framework's SimpleShuffle: an even shuffle of the cards in place.
 */
package com.ralretia.game;

import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class SimpleShuffle implements Deck.Shuffler {

	public void shuffle(Object[] cards, Random rnd) throws Deck.ShuffleException {
		if (cards == null)
			throw new Deck.ShuffleException("no cards to shuffle");
		Collections.shuffle(Arrays.asList(cards), rnd);
	}
}
