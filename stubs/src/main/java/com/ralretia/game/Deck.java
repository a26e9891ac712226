/*
 * Stand-in for the framework's Deck: a deck of cards that a Shuffler mixes.
 */
package com.ralretia.game;

import java.util.Random;

public abstract class Deck {

	public interface Shuffler {

		void shuffle(Object[] cards, Random rnd) throws ShuffleException;
	}

	public static class ShuffleException extends Exception {

		private static final long serialVersionUID = 1L;

		public ShuffleException(String message) {
			super(message);
		}
	}

	public abstract void reset();

	public abstract void shuffle(Random rnd);
}
