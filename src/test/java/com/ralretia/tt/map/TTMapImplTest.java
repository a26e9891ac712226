/*
 * Reads maps through TTMapImpl.newMap, either a shipped map by name or text in the
 * [global]/[city]/[route]/[ticket] form, and checks what a game reads from them. The checks cover
 * the same description for the shipped us map from JSON and from us.map, ticket scoring over a
 * player's routes (country tickets included), the longest trail, and the face-up discard rule. The
 * tests take city and route ids to follow the order of MAP's lines: city 0 is A, 2 is C, 6 is Fr;
 * route 0 and 1 are the two A-B, 2 B-C, 3 C-D, 4 B-E, 5 E-C, 6 C-F, 7 D-Fr, 8 F-It.
 */
package com.ralretia.tt.map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.tt.TTCardUnicityManager;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.Train;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class TTMapImplTest {

	/** A small map: A-B is a double route, B-E-C a loop beside B-C; Fr and It are countries. */
	private static final String MAP = String.join("\n",
		"[global]", "guid=test", "stations=3",
		"[city]", "A,0,0", "B,10,0", "C,20,0", "D,30,0", "E,15,5", "F,20,10", "Fr,40,0", "It,20,20",
		"[route]",
		"A,B,2,red", "A,B,2,white", "B,C,3,blue", "C,D,4,gray,t", "B,E,1,green", "E,C,1,yellow", "C,F,5,black,f1",
		"D,Fr,2,orange,m:0", "F,It,1,purple",
		"[ticket]", "A,C,5", "A,D,10", "A,,0,Fr,8,It,12", "");

	private static TTMap map(String text) throws Exception {
		// The text is encoded as UTF-8 before parsing.
		return TTMapImpl.newMap(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static List<TTRoute> routes(TTMap map, int... ids) {
		List<TTRoute> routes = new ArrayList<TTRoute>();
		for (int id : ids)
			routes.add(map.getRouteById(id));
		return routes;
	}

	/** Everything a game reads from a map, as text. */
	private static String describe(TTMap map) {
		// Everything goes into one string, so an assertEquals between two maps points at the first
		// field that differs.
		StringBuilder s = new StringBuilder(map.getGUID() + map.getBonusMap() + map.hasStations() + map.hasTunnelCards() + map.hasLongTickets()
			+ map.getChooseTicketsShort() + map.getChooseTicketsLong() + map.getChooseMinTicketsAtStart() + map.getChooseMinTickets()
			+ map.getDealTicketsInGame() + map.getMaxNbPlayers() + map.getMaxPlayersForMonoRoutes() + map.topTicketsString() + "\n");
		// Cities are read by id until the first null, so any city after a gap in the ids is left
		// out.
		for (int i = 0; map.getCityById(i) != null; i++)
			s.append(map.getCityById(i)).append(map.getCityById(i).getX()).append(',').append(map.getCityById(i).getY()).append(';');
		for (TTRoute route : map.getRoutes()) {
			// A route that is not double writes -1 in place of its twin's id.
			s.append('\n').append(route.getID()).append(route).append(route.isDouble() ? route.getDouble().getID() : -1).append(route.nbrMountainX());
			for (Train train : route.getSubTrains())
				s.append(' ').append(train.getX()).append(',').append(train.getY()).append(',').append(train.getOrientation());
		}
		for (TTTicketCard ticket : map.getShortTickets())
			s.append('\n').append(ticket.getID()).append(ticket);
		for (TTTicketCard ticket : map.getLongTickets())
			s.append("\nlong ").append(ticket.getID()).append(ticket);
		for (TTTrainCarCard card : map.getBaseDeck())
			s.append(' ').append(card.getUniqueID());
		return s.toString();
	}

	@Test
	void theShippedMapReadsTheSameFromJsonAndFromText() throws Exception {
		TTMap json = TTMapImpl.newMap("us");
		TTMap text;
		try (InputStream in = getClass().getResourceAsStream("/us.map")) {
			text = TTMapImpl.newMap(in);
		}
		assertEquals(describe(json), describe(text));
		// The counts pin the shipped us map: 70 routes, 30 short tickets and a base deck of 110
		// cards.
		assertEquals(70, json.getRoutes().size());
		assertEquals(30, json.getShortTickets().length);
		assertEquals(8 * 12 + 14, json.getBaseDeck().length);
		// Routes 0 and 1 of the shipped map are each other's double, and the same object comes
		// back both ways.
		assertSame(json.getRouteById(1), json.getRouteById(0).getDouble());
		assertSame(json.getBaseDeck()[0], json.getFromUniqueID(json.getBaseDeck()[0].getUniqueID()));
	}

	@Test
	void ticketsScoreWhenTheirCitiesAreJoinedAndLoseOtherwise() throws Exception {
		TTMap map = map(MAP);
		List<TTTicketCard> tickets = Arrays.asList(map.getTicketById(0), map.getTicketById(1));
		List<TTRoute> mine = routes(map, 0, 2);
		// With A-B and B-C, ticket A-C (5) is joined and A-D (10) is not; the first element is the
		// total, 5 - 10 = -5, followed by each ticket's result.
		assertArrayEquals(new int[] { -5, 5, -10 }, map.verifyTickets(tickets, mine));
		// C-D, passed in the third list, also joins A-D, so both tickets score: 5 + 10 = 15.
		assertArrayEquals(new int[] { 15, 5, 10 }, map.verifyTickets(tickets, mine, routes(map, 3), false));
		// verifyRoutes gives 0 for A-D, which routes 0 and 2 don't reach.
		assertEquals(0, map.verifyRoutes(map.getTicketById(1), mine));
		assertTrue(map.explore(map.getCityById(0), map.getCityById(2), null, new Vector<Object>(), mine));
	}

	@Test
	void aCountryTicketScoresItsBestReachedCountry() throws Exception {
		TTMap map = map(MAP);
		List<TTTicketCard> country = Arrays.asList(map.getTicketById(2));
		assertTrue(map.getCityById(6).isCountry());
		// No country is reached from A over A-B and B-C, so the ticket loses 8.
		assertEquals(-8, map.verifyTickets(country, routes(map, 0, 2))[0]);
		// Adding C-D and D-Fr reaches Fr, worth 8.
		assertEquals(8, map.verifyTickets(country, routes(map, 0, 2, 3, 7))[0]);
		// Adding C-F and F-It also reaches It, and the ticket takes the best country, 12.
		assertEquals(12, map.verifyTickets(country, routes(map, 0, 2, 3, 7, 6, 8))[0]);
	}

	@Test
	void theLongestPathIsTheLongestTrailThroughTheLoop() throws Exception {
		TTMap map = map(MAP);
		// A-B 2, B-C 3, C-D 4, B-E 1, E-C 1, C-F 5: the best trail F-C-B-E-C-D (14) goes round the loop and leaves A-B out
		List<TTRoute> path = new ArrayList<TTRoute>();
		// F-C 5 + C-B 3 + B-E 1 + E-C 1 + C-D 4 = 14 over 5 routes; the trail passes C twice but
		// uses no route twice.
		assertEquals(14, map.pathLength(routes(map, 0, 2, 3, 4, 5, 6), path));
		assertEquals(5, path.size());
		assertFalse(path.contains(map.getRouteById(0)));
		TTRoute first = path.get(0);
		// The walk starts at the end of the first route that the second route doesn't touch; each
		// route must then touch the current city, and the walk moves to its other end.
		TTCity at = path.get(1).endsAt(first.getCity1()) ? first.getCity2() : first.getCity1();
		for (TTRoute route : path) {
			assertTrue(route.endsAt(at), "a trail: " + path);
			at = route.getOther(at);
		}
	}

	@Test
	void threeFaceUpLocosAreDiscarded() throws Exception {
		TTMap map = map(MAP);
		TTTrainCarCard loco = TTCardUnicityManager.card(TTTrainCarCard.LOCO, 0), red = TTCardUnicityManager.card(7, 0);
		// The two rows differ only in their last slot: card(9, 2) makes shouldDiscard true where a
		// second red card doesn't, and a null slot is accepted in the row.
		assertTrue(map.shouldDiscard(new TTTrainCarCard[] { loco, red, TTCardUnicityManager.card(9, 1), null, TTCardUnicityManager.card(9, 2) }));
		assertFalse(map.shouldDiscard(new TTTrainCarCard[] { loco, red, TTCardUnicityManager.card(9, 1), null, red }));
	}
}
