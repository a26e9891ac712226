package com.ralretia.tt.req;

import com.ralretia.game.AbstractCard;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.TTTrainCardDeck;

/**
 * A player drew a card, from a slot of the face-up cards or from the deck (-1); the card that took its place in the
 * slot, and what is left to draw. A draw from an exhausted deck gives no card (getDrawnCard() is null).
 */
public class DrawnCard extends ProtobufRequest {

	public DrawnCard() {
	}

	public DrawnCard(PBGame.Player player, TTTrainCarCard card, int position, TTTrainCarCard newCard, boolean exhausted,
			int remainingCards, int deckSize) {
		setPlayerID(player.getId());
		setPayload(TTPBRequest.TTRequestDrawnCard.payload, TTPBRequest.TTRequestDrawnCard.newBuilder()
			.setPlayerId(player.getId())
			.setCardId(card != null ? card.getUniqueID() : 0)
			.setPosition(position)
			.setNewCardId(newCard != null ? newCard.getColor() : 0)
			.setExhausted(exhausted)
			.setRemainingCards(remainingCards)
			.setDeckSize(deckSize)
			.build());
	}

	public TTPBRequest.TTRequestDrawnCard getDetails() {
		return getPayload(TTPBRequest.TTRequestDrawnCard.payload);
	}

	public TTTrainCarCard getDrawnCard() {
		// Uses the request's own manager when it has one, else the shared one of the train car
		// deck.
		AbstractCard.UnicityManager cards = getUnicityManager() != null ? getUnicityManager() : TTTrainCardDeck.getUnicityManager();
		return (TTTrainCarCard) cards.getFromUniqueID(getDetails().getCardId());
	}

	/** The slot it was drawn from; -1 for the deck. */
	public int getPosition() {
		return getDetails().getPosition();
	}
}
