package com.ralretia.tt.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ProtobufRequest;

/**
 * A player's move: draw a card (from a slot 0-4 of the face-up cards, or -1 from the deck), claim a route or build a
 * station in a city with a hand of cards, or ask for tickets.
 */
public class GameAction extends ProtobufRequest {

	public GameAction() {
	}

	/** Asks for tickets. */
	public GameAction(PBGame.Player player) {
		// Without a hand or an id, the type alone asks for tickets.
		this(player, TTPBRequest.TTRequestGameAction.newBuilder().setType(TTPBRequest.TTRequestGameAction.Type.GET_TICKETS));
	}

	/** Draws the card in the slot, -1 for the deck. */
	public GameAction(PBGame.Player player, int slot) {
		this(player, TTPBRequest.TTRequestGameAction.newBuilder().setType(TTPBRequest.TTRequestGameAction.Type.DRAW_CARDS).setDrawnCard(slot));
	}

	public GameAction(PBGame.Player player, TTPB.Hand hand, TTPB.Route route) {
		this(player, TTPBRequest.TTRequestGameAction.newBuilder().setType(TTPBRequest.TTRequestGameAction.Type.CLAIM_ROUTE)
			.setHand(hand).setRouteId(route.getId()));
	}

	/** Builds a station in the city. */
	public GameAction(PBGame.Player player, TTPB.Hand hand, TTPB.City city) {
		this(player, TTPBRequest.TTRequestGameAction.newBuilder().setType(TTPBRequest.TTRequestGameAction.Type.CLAIM_CITY)
			.setHand(hand).setCityId(city.getId()));
	}

	private GameAction(PBGame.Player player, TTPBRequest.TTRequestGameAction.Builder action) {
		// Every form sets the player on the request and the action type in the payload.
		setPlayerID(player.getId());
		setPayload(TTPBRequest.TTRequestGameAction.payload, action.build());
	}

	public TTPBRequest.TTRequestGameAction getDetails() {
		return getPayload(TTPBRequest.TTRequestGameAction.payload);
	}

	public TTPBRequest.TTRequestGameAction.Type getActionType() {
		return getDetails().getType();
	}
}
