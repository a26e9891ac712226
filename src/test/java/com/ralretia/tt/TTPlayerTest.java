/*
 * Exercises TTPlayer against a nine-city map read from text. The tests cover route claims and
 * their scores, the checks canPlay and buildHand make before a claim, station costs, checkpoint
 * and restore, and access rights by map. Each test starts from a fresh player given the map's
 * defaults. Cards reach the player through give, which numbers each new card so that no two are
 * the same card.
 */
package com.ralretia.tt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.UserAgent;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.map.TTMapImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TTPlayerTest {

	/**
	 * LOCO is the locomotive colour; the other three match the red, blue and green routes of the
	 * map below.
	 */
	private static final int RED = 7, BLUE = 3, GREEN = 8, LOCO = TTTrainCarCard.LOCO;

	/** Red routes of 1 to 8 cars from A to I (ids 0-7), a grey route, a grey ferry, a green tunnel, a blue mountain route. */
	private static final String MAP = String.join("\n",
		"[global]", "guid=player-test", "trains=45", "stations=3",
		"[city]", "A", "B", "C", "D", "E", "F", "G", "H", "I",
		"[route]", "A,B,1,red", "B,C,2,red", "C,D,3,red", "D,E,4,red", "E,F,5,red", "F,G,6,red", "G,H,7,red", "H,I,8,red",
		"A,C,3,gray", "C,E,2,gray,f1", "E,G,2,green,t", "B,D,2,blue,m:0",
		"[ticket]", "A,I,20", "A,C,5", "");

	private TTMap fMap;
	private TTPlayer fPlayer;
	/**
	 * The next unique number for a made card; JUnit makes a new instance per test, so it restarts
	 * at 0.
	 */
	private int fNext;

	@BeforeEach
	void setUp() throws Exception {
		// Route ids follow the order of the route lines: 0-7 are the red routes of length 1-8, 8
		// the grey A-C, 9 the ferry, 10 the tunnel and 11 the mountain route.
		fMap = TTMapImpl.newMap(new ByteArrayInputStream(MAP.getBytes(StandardCharsets.UTF_8)));
		fPlayer = new TTPlayer("alice");
		// The player starts with the map's 45 cars and 3 stations.
		fPlayer.setMapDefaults(fMap);
	}

	/** New cards of the colours, given to the player; the hand of them. */
	private Hand give(int... colors) {
		// Each card goes both into his hand and into the returned one, so the returned hand names
		// only cards he holds.
		Hand hand = new Hand();
		for (int color : colors) {
			TTTrainCarCard card = TTCardUnicityManager.card(color, fNext++);
			fPlayer.add(card);
			hand.add(card);
		}
		return hand;
	}

	private static int[] times(int n, int color) {
		int[] colors = new int[n];
		Arrays.fill(colors, color);
		return colors;
	}

	@Test
	void routesScoreByLengthAndMountainCrossings() {
		// Points for routes of 1 to 8 cars; they sum to 78.
		int[] expected = { 1, 2, 4, 7, 10, 15, 18, 21 };
		List<TTTrainCarCard> discard = new ArrayList<TTTrainCarCard>();
		for (int length = 1; length <= 8; length++) {
			TTRoute route = fMap.getRouteById(length - 1);
			Hand hand = give(times(length, RED));
			assertTrue(fPlayer.canPlay(hand, route));
			int before = fPlayer.getScore();
			fPlayer.play(hand, route, discard);
			assertEquals(expected[length - 1], fPlayer.getScore() - before, "length " + length);
		}
		Hand blue = give(BLUE, BLUE);
		fPlayer.play(blue, fMap.getRouteById(11), discard);
		// The two-car mountain route adds 4, where a plain two-car route scores 2.
		assertEquals(78 + 4, fPlayer.getScore());
		// 45 cars, less 36 for the red routes and 3 for the mountain route, leaves 6.
		assertEquals(45 - 36 - 3, fPlayer.getNbTrainCar());
		assertEquals(fPlayer.getScore(), fPlayer.getScoreWithoutTickets());
		// Each card played lands in discard: 36 red and 2 blue.
		assertEquals(38, discard.size());
		assertEquals(0, fPlayer.nbCards());
	}

	@Test
	void illegalClaimsAreRefused() {
		TTRoute red2 = fMap.getRouteById(1), red3 = fMap.getRouteById(2), grey3 = fMap.getRouteById(8);
		TTRoute ferry = fMap.getRouteById(9), tunnel = fMap.getRouteById(10);
		Hand blues = give(BLUE, BLUE);
		Hand reds = give(RED, RED);
		assertFalse(fPlayer.canPlay(blues, red2), "wrong colour");
		assertTrue(fPlayer.canPlay(reds, red2));
		assertFalse(fPlayer.canPlay(reds, red3), "too few cards");
		// Two red cards and no locomotive cannot make the three-card hand.
		assertNull(fPlayer.buildHand(red3, RED));
		assertTrue(fPlayer.canPlay(red3, RED), "with the red card he is dropping");
		assertFalse(fPlayer.canPlay(red3, BLUE));

		Hand mixed = new Hand();
		mixed.add(reds.get(0));
		mixed.add(reds.get(1));
		mixed.add(blues.get(0));
		// A grey route refuses a mix of colours.
		assertFalse(fPlayer.canPlay(mixed, grey3), "two colours on a grey route");
		assertFalse(fPlayer.canPlay(reds, ferry), "ferry without its locomotive");
		Hand loco = give(LOCO);
		Hand ferryHand = new Hand();
		ferryHand.add(reds.get(0));
		ferryHand.add(loco.get(0));
		// The ferry is paid once a locomotive is among its cards.
		assertTrue(fPlayer.canPlay(ferryHand, ferry));
		assertEquals(1, fPlayer.buildHand(ferry, BLUE).getNbLoco());

		Hand notHeld = new Hand();
		notHeld.add(TTCardUnicityManager.card(RED, 99));
		notHeld.add(reds.get(0));
		// A card of the right colour is refused unless it is the very card he holds: number 99 was
		// never given to him.
		assertFalse(fPlayer.canPlay(notHeld, red2), "cards he doesn't hold");

		// a tunnel: two green cards claim it, but a third green card and the locomotive can't pay three extra cards
		Hand greens = give(GREEN, GREEN, GREEN);
		assertTrue(fPlayer.canPlay(fPlayer.buildHand(tunnel, GREEN), tunnel));
		fPlayer.removeExact(fPlayer.buildHand(tunnel, GREEN));
		// After the two greens are removed he holds one green and a locomotive, so three extra
		// green cards can't be found but two can, with the colour card placed before the
		// locomotive.
		assertNull(fPlayer.buildHand(3, GREEN));
		Hand extra = fPlayer.buildHand(2, GREEN);
		assertNotNull(extra);
		assertSame(greens.get(2), extra.get(0));
		assertSame(loco.get(0), extra.get(1));
	}

	@Test
	void aStationCostsFourLessTheStationsLeft() {
		// With 3 stations the cost is 4 less those left: 1 card, then 2, then 3, so 6 are
		// discarded; refused plays discard nothing.
		List<TTTrainCarCard> discard = new ArrayList<TTTrainCarCard>();
		TTCity a = fMap.getCityById(0), b = fMap.getCityById(1), c = fMap.getCityById(2);
		assertTrue(fPlayer.play(give(RED), a, discard));
		assertEquals(2, fPlayer.getNbStations());
		assertFalse(fPlayer.play(give(BLUE), b, discard), "one card for the second station");
		assertFalse(fPlayer.play(give(RED, LOCO), a, discard), "twice in the same city");
		assertTrue(fPlayer.play(give(BLUE, LOCO), b, discard));
		Hand mixed = give(RED, BLUE, GREEN);
		assertFalse(fPlayer.canPlay(mixed));
		assertFalse(fPlayer.play(mixed, c, discard), "three colours");
		assertTrue(fPlayer.play(give(GREEN, GREEN, LOCO), c, discard));
		assertEquals(0, fPlayer.getNbStations());
		assertEquals(Arrays.asList(a, b, c), fPlayer.getStations());
		assertEquals(6, discard.size());
	}

	@Test
	void checkpointRestoresTheWholeGame() throws Exception {
		fPlayer.setID(3);
		fPlayer.add(fMap.getTicketById(1));
		// A null discard list is accepted here.
		fPlayer.play(give(RED, RED, LOCO), fMap.getRouteById(8), null);
		fPlayer.play(give(RED), fMap.getCityById(4), null);
		give(GREEN, LOCO);
		fPlayer.setStationRoutes(Arrays.asList(fMap.getRouteById(3)));
		fPlayer.addTicketsScore(new int[] { 5, 5 });
		fPlayer.wonLonguestPath(10);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		fPlayer.checkpoint(new DataOutputStream(bytes));
		TTPlayer restored = new TTPlayer();
		restored.setMap(fMap);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		restored.restore(in);
		// Nothing is left unread: restore takes exactly what checkpoint wrote.
		assertEquals(0, in.available());
		assertEquals(fPlayer.toFullString(), restored.toFullString());
		// The restored hand holds the very card object, not an equal copy.
		assertSame(fPlayer.getHand().get(1), restored.getHand().get(1));
		assertEquals(1, restored.getNbDoneTickets());

		TTPlayer joining = new TTPlayer("alice");
		joining.setID(3);
		// Restoring from a player copies his whole state into one of the same name and id.
		joining.restore(restored);
		assertEquals(fPlayer.toFullString(), joining.toFullString());
	}

	@Test
	void accessRightsGrantOnlyTheMapsTheyHold() {
		// Rights built for US allow the us map but not eu; a player with default rights allows
		// none.
		PBGame.AccessRights us = TTAccessRights.build(Arrays.asList("US"));
		assertTrue(TTAccessRights.isAllowed(us, UserAgentImpl.Downloadable, "us"));
		assertFalse(TTAccessRights.isAllowed(us, UserAgentImpl.Downloadable, "eu"));
		assertFalse(TTAccessRights.anyAllowed(PBGame.Player.getDefaultInstance()));
		assertTrue(TTAccessRights.anyAllowed(PBGame.Player.newBuilder().setRights(us).build()));

		final TTPlayer player = new TTPlayer("bob");
		player.setAccessRights(us);
		GameClient client = new GameClient() {
			public Player getPlayer() {
				return player;
			}

			public UserAgent getUserAgent() {
				return UserAgentImpl.Steam;
			}
		};
		assertTrue(TTAccessRights.isAllowed(client, "us"));
		assertFalse(TTAccessRights.isAllowed(client, "as"));
		assertTrue(TTAccessRights.isAllowed(TTAccessRights.getAllGameAccessRights(), UserAgentImpl.Applet, "as"));
	}
}
