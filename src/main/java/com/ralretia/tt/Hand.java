package com.ralretia.tt;

import com.ralretia.game.AbstractCard;
import com.ralretia.game.Card;
import com.ralretia.game.pb.TTPB;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Train car cards held or played together. Cards are compared by identity.
 */
public class Hand implements Iterable<Card> {

	/**
	 * The order the cards were added is kept; getSoloCard, the ids and the stream form follow it.
	 */
	private		final List<Card>	fCards = new ArrayList<Card>();

	public Hand() {
	}

	/** Adds the card; no card (a draw from an exhausted deck) adds nothing. */
	public void add(Card card) {
		if (card != null)
			fCards.add(card);
	}

	public void add(Hand hand) {
		fCards.addAll(hand.fCards);
	}

	public Card get(int index) {
		return fCards.get(index);
	}

	public int size() {
		return fCards.size();
	}

	public boolean isEmpty() {
		return fCards.isEmpty();
	}

	/**
	 * The list itself, not a copy: clearing it empties the hand.
	 */
	public List<Card> getCards() {
		return fCards;
	}

	public Iterator<Card> iterator() {
		return fCards.iterator();
	}

	/**
	 * By identity: each id is one card object, so two cards of one colour are never mistaken for
	 * each other.
	 */
	public boolean containsByIdentity(Card card) {
		for (Card c : fCards)
			if (c == card)
				return true;
		return false;
	}

	public boolean removeByIdentity(Card card) {
		for (Iterator<Card> it = fCards.iterator(); it.hasNext();)
			if (it.next() == card) {
				it.remove();
				return true;
			}
		return false;
	}

	/**
	 * Every card must be a TTTrainCarCard, or the cast throws ClassCastException.
	 */
	public int getNbLoco() {
		int n = 0;
		for (Card c : fCards)
			if (((TTTrainCarCard) c).isLoco())
				n++;
		return n;
	}

	public int getNbTunnel() {
		int n = 0;
		for (Card c : fCards)
			if (((TTTrainCarCard) c).isTunnel())
				n++;
		return n;
	}

	/**
	 * The card that gives the hand its colour: its first coloured card, else its first tunnel card, else its first
	 * locomotive; null when it is empty.
	 */
	public TTTrainCarCard getSoloCard() {
		TTTrainCarCard tunnel = null, loco = null;
		for (Card c : fCards) {
			TTTrainCarCard card = (TTTrainCarCard) c;
			if (card.isTunnel()) {
				if (tunnel == null) tunnel = card;
			}
			else if (card.isLoco()) {
				if (loco == null) loco = card;
			}
			else
				return card;
		}
		return tunnel != null ? tunnel : loco;
	}

	/** The cards' unique ids, for logs. */
	public String toID() {
		StringBuilder buf = new StringBuilder("[");
		for (Card c : fCards) {
			// A comma before every id but the first; until then buf holds only "[".
			if (buf.length() > 1) buf.append(',');
			buf.append(c.getUniqueID());
		}
		return buf.append(']').toString();
	}

	public TTPB.Hand toPBHand() {
		TTPB.Hand.Builder builder = TTPB.Hand.newBuilder();
		for (Card c : fCards)
			builder.addCardId(c.getUniqueID());
		return builder.build();
	}

	/** The hand of these card ids, found through the map, or through the cards' unicity manager when map is null. */
	public static Hand fromPB(TTPB.Hand pbHand, AbstractCard.UnicityManager map) {
		AbstractCard.UnicityManager manager = map != null ? map : TTTrainCardDeck.getUnicityManager();
		Hand hand = new Hand();
		// An id the manager returns null for is dropped by add, so the hand can be shorter than
		// the id list.
		for (int id : pbHand.getCardIdList())
			hand.add(manager.getFromUniqueID(id));
		return hand;
	}

	public void write(DataOutput out) throws IOException {
		// The count is written as one byte, then each id as a short; read expects this layout.
		out.writeByte(fCards.size());
		for (Card c : fCards)
			out.writeShort(c.getUniqueID());
	}

	public void read(DataInput in) throws IOException {
		fCards.clear();
		int size = in.readByte();
		for (int i = 0; i < size; i++)
			fCards.add(TTTrainCardDeck.getUnicityManager().getFromUniqueID(in.readShort()));
	}

	@Override
	public String toString() {
		return fCards.toString();
	}
}
