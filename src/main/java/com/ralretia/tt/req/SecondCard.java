package com.ralretia.tt.req;

import com.ralretia.game.AbstractCard;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.TTTrainCardDeck;

/**
 * The player who drew a first card is to draw his second; the first is null when the exhausted deck gave none.
 */
public class SecondCard extends ProtobufRequest {

	public SecondCard() {
	}

	public SecondCard(TTPlayer player, TTTrainCarCard firstCard) {
		setPlayerID(player.getID());
		// With no first card, 0 goes in its place; getFirstCard looks it up like any other ID.
		setPayload(TTPBRequest.TTRequestSecondCard.payload, TTPBRequest.TTRequestSecondCard.newBuilder()
			.setPlayerId(player.getID())
			.setFirstCardId(firstCard != null ? firstCard.getUniqueID() : 0)
			.build());
	}

	public TTTrainCarCard getFirstCard() {
		// Uses the deck's shared unicity manager when this request has none of its own.
		AbstractCard.UnicityManager cards = getUnicityManager() != null ? getUnicityManager() : TTTrainCardDeck.getUnicityManager();
		return (TTTrainCarCard) cards.getFromUniqueID(getPayload(TTPBRequest.TTRequestSecondCard.payload).getFirstCardId());
	}
}
