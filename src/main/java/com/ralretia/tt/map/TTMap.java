package com.ralretia.tt.map;

import com.ralretia.game.AbstractCard;
import com.ralretia.game.Card;
import com.ralretia.game.pb.TTPB;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A Ticket to Ride map: its cities, routes, tickets and deck, the rules it plays by, and the scoring over it.
 * Routes, cities and tickets are known by their index; cards by their unique id.
 */
public interface TTMap extends AbstractCard.UnicityManager {

	String getGUID();

	Vector<TTRoute> getRoutes();

	TTRoute getRouteById(int id);

	TTCity getCityById(int id);

	TTTicketCard getTicketById(int id);

	TTRoute deserializeRoute(int id);

	TTRoute deserializeRoute(TTPB.Route route);

	TTCity deserializeCity(int id);

	List<TTTicketCard> deserializeTickets(List<TTPB.Ticket> tickets);

	/** The routes of the list that join the two cities, either way. */
	Vector<TTRoute> getAllRoutesByEndPoints(List<TTRoute> routes, TTCity city1, TTCity city2);

	/** Every train car card of the game once; their unique ids follow each other from the first's. */
	TTTrainCarCard[] getBaseDeck();

	/**
	 * The id a card is known by. The ids of the base deck follow each other from the first card's.
	 */
	int getUniqueID(TTTrainCarCard card);

	Card getFromUniqueID(int id);

	/** Whether the five face-up cards must be discarded: three locomotives or more. */
	boolean shouldDiscard(TTTrainCarCard[] table);

	TTTicketCard[] getShortTickets();

	TTTicketCard[] getLongTickets();

	boolean hasLongTickets();

	int getChooseTicketsShort();

	int getChooseTicketsLong();

	int getChooseMinTicketsAtStart();

	int getChooseMinTickets();

	int getDealTicketsInGame();

	boolean hasRecycleTickets();

	boolean hasRecycleStartTickets();

	boolean topTicketsString();

	boolean hasStations();

	/** The cars each player starts with. */
	int getNbTrains();

	/** The stations each player starts with. */
	int getNbStations();

	boolean hasTunnelCards();

	int getMaxNbPlayers();

	/** Up to this many players, only one route of a double route may be claimed. */
	int getMaxPlayersForMonoRoutes();

	/** Bonus name ("longest", "tickets", "explorer") to its points. */
	Map<String, Integer> getBonusMap();

	/** [total, points of each ticket]: a ticket's points when its cities are joined by the routes, less them otherwise. */
	int[] verifyTickets(List<TTTicketCard> tickets, List<TTRoute> routes);

	int[] verifyTickets(List<TTTicketCard> tickets, List<TTRoute> routes, boolean log);

	int[] verifyTickets(List<TTTicketCard> tickets, List<TTRoute> routes, List<TTRoute> stationRoutes, boolean log);

	/** As above, the routes borrowed through stations counting as the player's own. */
	int[] verifyTickets(List<TTTicketCard> tickets, List<TTRoute> routes, List<TTRoute> stationRoutes, boolean log, String logPrefix);

	/** The ticket's points when the routes join its cities, 0 otherwise. */
	int verifyRoutes(TTTicketCard ticket, List<TTRoute> routes);

	/** The length in cars of the longest trail through the routes, each used once; the trail goes into path. */
	int pathLength(List<TTRoute> routes, List<TTRoute> path);

	/** Whether the routes lead from one city to the other, without going back through prev or the visited ones. */
	boolean explore(TTCity from, TTCity to, TTCity prev, Vector<Object> visited, List<TTRoute> routes);
}
