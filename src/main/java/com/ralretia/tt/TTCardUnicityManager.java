package com.ralretia.tt;

import com.ralretia.game.AbstractCard;
import com.ralretia.game.Card;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds a train car card by its unique id. The k-th card of a colour is one object with the id colour * 100 + k,
 * the same in every map, on the server and in every client, so that a card's id means the same card everywhere.
 */
public class TTCardUnicityManager implements AbstractCard.UnicityManager {

	/**
	 * k must stay in 0..99: card(2, 100) would get the id 300, the same as card(3, 0).
	 */
	private static final int	COLOR_BLOCK = 100;
	private static final Map<Integer, TTTrainCarCard> fCards = new HashMap<Integer, TTTrainCarCard>();

	/** The k-th card of the colour. */
	public static synchronized TTTrainCarCard card(int color, int k) {
		int id = color * COLOR_BLOCK + k;
		TTTrainCarCard card = fCards.get(id);
		if (card == null) {
			card = new TTTrainCarCard(color, id);
			fCards.put(id, card);
		}
		return card;
	}

	public Card getFromUniqueID(int id) {
		int color = id / COLOR_BLOCK;
		// Colour 0 and colours past TUNNEL give null; id 305 gives card(3, 5).
		if (id < 0 || color < 1 || color > TTTrainCarCard.TUNNEL)
			return null;
		return card(color, id % COLOR_BLOCK);
	}
}
