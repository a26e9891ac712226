package com.ralretia.tt;

import com.ralretia.game.AbstractCard;
import com.ralretia.game.Deck;
import com.ralretia.game.SimpleShuffle;
import com.ralretia.tt.map.TTMap;
import com.ralretia.util.Log;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * The train car cards to draw from: the map's whole deck at the start, the shuffled discard pile once it is used up.
 */
public class TTTrainCardDeck extends Deck {

	/**
	 * Static, so every deck shares it, and setup replaces it for all of them.
	 */
	private static AbstractCard.UnicityManager fUnicityManager = new TTCardUnicityManager();

	private		TTTrainCarCard[]	fBaseCards;
	private		TTTrainCarCard[]	fDeck = new TTTrainCarCard[0];
	private		Shuffler			fShuffler = new SimpleShuffle();

	/** Sets what finds the cards by their unique id where no map is at hand. */
	public static void setup(AbstractCard.UnicityManager manager) {
		fUnicityManager = manager;
	}

	public static AbstractCard.UnicityManager getUnicityManager() {
		return fUnicityManager;
	}

	public void setBaseDeck(TTTrainCarCard[] cards, TTMap map) {
		fBaseCards = cards;
	}

	/** The map's whole deck, in its order. */
	public void reset() {
		if (fBaseCards != null)
			fDeck = fBaseCards.clone();
	}

	/** The deck rebuilt from these cards. */
	public void reset(List<TTTrainCarCard> cards) {
		// The list is copied into a new array, so later changes to it don't reach the deck.
		fDeck = cards.toArray(new TTTrainCarCard[cards.size()]);
	}

	public void shuffle(Random rnd) {
		try {
			// A failed shuffle is logged, not thrown; the deck goes on as the shuffler left it.
			fShuffler.shuffle(fDeck, rnd);
		}
		catch (ShuffleException se) {
			Log.logError("Could not shuffle: " + se.getMessage());
			Log.logDebug(se);
		}
	}

	public void write(DataOutput out) throws IOException {
		// The size is read back unsigned, so at most 255 cards survive the round trip. Unique ids
		// are read back signed and must fit 0 to 32767.
		out.writeByte(fDeck.length);
		for (TTTrainCarCard card : fDeck)
			out.writeShort(card.getUniqueID());
	}

	public void read(DataInput in) throws IOException {
		int size = in.readUnsignedByte();
		fDeck = new TTTrainCarCard[size];
		for (int i = 0; i < size; i++)
			fDeck[i] = (TTTrainCarCard) fUnicityManager.getFromUniqueID(in.readShort());
	}

	public interface DeckIterator {

		boolean hasNext();

		/** The next card, null when none is left. */
		TTTrainCarCard next();

		int left();

		int size();

		int context();
	}

	private class TTTrainCardDeckIterator implements DeckIterator {

		private		int		fContext;

		TTTrainCardDeckIterator(int context) {
			fContext = context;
		}

		public boolean hasNext() {
			// Iterators read fDeck live. After reset or read, an iterator walks the new array from
			// its old position.
			return fContext < fDeck.length;
		}

		public TTTrainCarCard next() {
			return hasNext() ? fDeck[fContext++] : null;
		}

		public int left() {
			return fDeck.length - fContext;
		}

		public int size() {
			return fDeck.length;
		}

		public int context() {
			return fContext;
		}
	}

	public DeckIterator iterator() {
		return new TTTrainCardDeckIterator(0);
	}

	public DeckIterator iterator(int context) {
		return new TTTrainCardDeckIterator(context);
	}
}
