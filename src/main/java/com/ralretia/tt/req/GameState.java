package com.ralretia.tt.req;

import com.ralretia.game.Player;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;

import java.util.List;

/**
 * The whole game as one player sees it: every player's score, cars, stations, routes and cities, his own cards and
 * tickets and the others' numbers of them, the face-up cards, the decks, whose turn it is; sent at the start (while
 * the first tickets are chosen) and whenever a client has to catch up.
 */
public class GameState extends ProtobufRequest {

	public GameState() {
	}

	public GameState(TTPlayer to, TTPlayer first, List<? extends Player> players, int currentPlayerId, int[] orderedIDs,
			TTTrainCarCard[] table, int remainingCards, int deckSize, boolean exhausted, int remainingTickets, boolean firstTickets) {
		TTPBRequest.TTRequestGameState.Builder state = TTPBRequest.TTRequestGameState.newBuilder()
			.setCurrentPlayerId(currentPlayerId)
			.setRemainingCards(remainingCards)
			.setDeckSize(deckSize)
			.setExhausted(exhausted)
			.setRemainingTickets(remainingTickets)
			.setFirstTickets(firstTickets);
		// The first player and the order are optional and are left out when null.
		if (first != null)
			state.setFirstPlayerId(first.getID());
		if (orderedIDs != null)
			for (int id : orderedIDs)
				state.addOrderedId(id);
		for (TTTrainCarCard card : table)
			state.addDrawnCard(card != null ? card.getColor() : 0);
		for (Player p : players)
			state.addPlayer(playerState((TTPlayer) p, p == to));
		// With no recipient, no player id is set and no hand is revealed.
		if (to != null)
			setPlayerID(to.getID());
		setPayload(TTPBRequest.TTRequestGameState.payload, state.build());
	}

	private static TTPBRequest.TTRequestGameState.PlayerState playerState(TTPlayer p, boolean own) {
		TTPBRequest.TTRequestGameState.PlayerState.Builder state = TTPBRequest.TTRequestGameState.PlayerState.newBuilder()
			.setPlayer(p.toPBPlayer())
			.setScore(p.getScore())
			.setColor(p.getColor())
			.setNbCards(p.nbCards())
			.setNbTickets(p.getNbTickets())
			.setNbTrainCar(p.getNbTrainCar())
			.setNbStations(p.getNbStations())
			.setGotFirstTickets(p.gotFirstTickets());
		for (TTRoute route : p.getRoutes())
			state.addRoute(route.toPB());
		for (TTCity city : p.getStations())
			state.addStation(city.toPB());
		if (own) {
			state.setHand(p.getHand().toPBHand());
			for (TTTicketCard ticket : p.getTickets())
				state.addTicket(TTPB.Ticket.newBuilder().setId(ticket.getID()));
		}
		return state.build();
	}

	public TTPBRequest.TTRequestGameState getDetails() {
		return getPayload(TTPBRequest.TTRequestGameState.payload);
	}
}
