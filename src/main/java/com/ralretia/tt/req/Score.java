/*
 * Gathers the end-of-game results into one TTRequestScore payload. The constructor writes a
 * PlayerScore for each player through playerScore, then adds the longest paths, the bonus winners
 * and the Asian explorer, and getDetails reads the payload back. No player id is set on this
 * request, unlike the requests made for one player.
 */
package com.ralretia.tt.req;

import com.ralretia.game.Player;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;

import java.util.List;
import java.util.Map;

/**
 * The end of the game's scores: each player's score, tickets and their points, the routes his stations borrowed and
 * the stations left; the longest paths; the bonuses' winners; the Asian explorers.
 */
public class Score extends ProtobufRequest {

	public Score() {
	}

	/**
	 * Each player is cast to TTPlayer, so the list must hold only those; the other three arguments
	 * may be null, and each is then left out of the payload.
	 */
	public Score(List<? extends Player> players, List<List<TTRoute>> longestPaths, Map<String, List<TTPlayer>> bonusWinners,
			TTPBRequest.TTRequestScore.AsianExplorer asianExplorer) {
		TTPBRequest.TTRequestScore.Builder score = TTPBRequest.TTRequestScore.newBuilder();
		for (Player p : players)
			score.addPlayer(playerScore((TTPlayer) p));
		if (longestPaths != null)
			for (List<TTRoute> path : longestPaths) {
				TTPBRequest.TTRequestScore.Path.Builder routes = score.addLongestPathBuilder();
				for (TTRoute route : path)
					routes.addRoute(route.toPB());
			}
		if (bonusWinners != null)
			for (Map.Entry<String, List<TTPlayer>> bonus : bonusWinners.entrySet()) {
				// One entry per bonus name with its winners by id, so a tie lists several ids.
				TTPBRequest.TTRequestScore.BonusWinners.Builder winners = score.addBonusWinnersBuilder().setName(bonus.getKey());
				for (TTPlayer p : bonus.getValue())
					winners.addPlayerId(p.getID());
			}
		if (asianExplorer != null)
			score.setAsianExplorer(asianExplorer);
		setPayload(TTPBRequest.TTRequestScore.payload, score.build());
	}

	private static TTPBRequest.TTRequestScore.PlayerScore playerScore(TTPlayer p) {
		TTPBRequest.TTRequestScore.PlayerScore.Builder score = TTPBRequest.TTRequestScore.PlayerScore.newBuilder()
			.setPlayerId(p.getID())
			.setScore(p.getScore())
			.setNbStations(p.getNbStations());
		for (TTTicketCard ticket : p.getTickets())
			score.addTicket(TTPB.Ticket.newBuilder().setId(ticket.getID()));
		// Ticket points are written only when the player has a score array; until then the list
		// stays empty.
		if (p.getTicketsScores() != null)
			for (int points : p.getTicketsScores())
				score.addTicketScore(points);
		for (TTRoute route : p.getStationRoutes())
			score.addStationRoute(route.toPB());
		return score.build();
	}

	public TTPBRequest.TTRequestScore getDetails() {
		return getPayload(TTPBRequest.TTRequestScore.payload);
	}
}
