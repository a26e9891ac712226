package com.ralretia.tt;

/**
 * What a player did on his last turn, as the other players see it: the cards he drew (hidden when drawn blind),
 * the tickets he kept, or the route, station or tunnel he claimed.
 */
public class TTLastPlayerAction {

	public enum Type {
		FIRSTCARD, SECONDCARD, CLAIM, STATION, TICKETS_KEPT, TUNNEL_CLAIMED, TUNNEL_REFUSED, TUNNEL_FAILED
	}

	private		final Type				fType;
	/**
	 * 1 or 2 for a draw, the number given with the two-argument constructor, 0 otherwise.
	 */
	private		final int				fCardNumber;
	private		final TTTrainCarCard	fFirstCard, fSecondCard;
	private		final boolean			fFirstHidden, fSecondHidden;

	/** A claim, a station or a tunnel's outcome. */
	public TTLastPlayerAction(Type type) {
		// No cards and a count of 0.
		this(type, 0, null, false, null, false);
	}

	/** The tickets kept. */
	public TTLastPlayerAction(Type type, int cardNumber) {
		this(type, cardNumber, null, false, null, false);
	}

	/** The first card drawn. */
	public TTLastPlayerAction(TTTrainCarCard first, boolean hidden) {
		this(Type.FIRSTCARD, 1, first, hidden, null, false);
	}

	/** The second card drawn after the first one of this action. */
	public TTLastPlayerAction(TTLastPlayerAction first, TTTrainCarCard second, boolean hidden) {
		// The first action's card and hidden flag are kept, so the second draw carries both cards.
		this(Type.SECONDCARD, 2, first.fFirstCard, first.fFirstHidden, second, hidden);
	}

	private TTLastPlayerAction(Type type, int cardNumber, TTTrainCarCard first, boolean firstHidden, TTTrainCarCard second, boolean secondHidden) {
		fType = type;
		fCardNumber = cardNumber;
		fFirstCard = first;
		fFirstHidden = firstHidden;
		fSecondCard = second;
		fSecondHidden = secondHidden;
	}

	public Type getType() {
		return fType;
	}

	/** The cards drawn, or the tickets kept. */
	public int getCardNumber() {
		return fCardNumber;
	}

	public TTTrainCarCard getFirstTrainCard() {
		return fFirstCard;
	}

	public TTTrainCarCard getSecondTrainCard() {
		return fSecondCard;
	}

	public boolean getFirstTrainCardHidden() {
		return fFirstHidden;
	}

	public boolean getSecondTrainCardHidden() {
		return fSecondHidden;
	}

	@Override
	public String toString() {
		// A hidden card prints as "hidden", so the text never shows a blind draw:
		// SECONDCARD(2,hidden,hidden) for two blind cards.
		return fType + "(" + fCardNumber + (fFirstCard != null ? "," + (fFirstHidden ? "hidden" : fFirstCard) : "")
			+ (fSecondCard != null ? "," + (fSecondHidden ? "hidden" : fSecondCard) : "") + ")";
	}
}
