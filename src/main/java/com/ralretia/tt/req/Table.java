package com.ralretia.tt.req;

import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.tt.TTTrainCarCard;

/**
 * The five face-up cards, dealt again after three locomotives were discarded, or once the deck was refilled; and
 * what is left to draw.
 */
public class Table extends ProtobufRequest {

	public Table() {
	}

	public Table(TTTrainCarCard[] faceUp, boolean threeLocos, boolean exhausted, int remainingCards, int deckSize) {
		TTPBRequest.TTRequestTable.Builder table = TTPBRequest.TTRequestTable.newBuilder()
			.setThreeLocos(threeLocos)
			.setExhausted(exhausted)
			.setRemainingCards(remainingCards)
			.setDeckSize(deckSize);
		// An empty slot is sent as color 0, so the list keeps one entry per slot, in slot order,
		// and positions still match the draw positions.
		for (TTTrainCarCard card : faceUp)
			table.addDrawnCard(card != null ? card.getColor() : 0);
		setPayload(TTPBRequest.TTRequestTable.payload, table.build());
	}

	public TTPBRequest.TTRequestTable getDetails() {
		return getPayload(TTPBRequest.TTRequestTable.payload);
	}
}
