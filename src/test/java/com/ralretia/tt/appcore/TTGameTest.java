/*
 * Drives the client's TTGame with requests built by the server-side request classes, each written
 * to bytes and read back through RequestFactory, and checks the players, table, turn state and
 * posted events that follow. setUp builds a server map with two players holding cards, a client
 * game on a separate copy of the map, and an EventBus whose events this class collects. start then
 * sends the opening GameState and alice's turn, which each test needs first.
 */
package com.ralretia.tt.appcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.game.Player;
import com.ralretia.game.pb.TTPB;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Point;
import com.ralretia.req.GameRequest;
import com.ralretia.req.RequestFactory;
import com.ralretia.req.ServerYourTurnRequest;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.event.PlayerState;
import com.ralretia.tt.event.PlayerStateChangedEvent;
import com.ralretia.tt.event.RouteClaimedEvent;
import com.ralretia.tt.event.StartGameEvent;
import com.ralretia.tt.event.TTGameEvent;
import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.map.TTMapImpl;
import com.ralretia.tt.req.ClaimedRoute;
import com.ralretia.tt.req.GameState;
import com.ralretia.tt.req.Table;
import com.ralretia.util.UIProperties;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The client's game follows the requests the table's rules engine sends: the game state, whose turn it is, claims.
 */
class TTGameTest {

	private static final int RED = 7, GREEN = 8, BLUE = 3;

	/** Red routes A-B (id 0, 1 car) and B-C (id 1, 2 cars), a grey A-C (id 2, 3 cars). */
	private static final String MAP = String.join("\n",
		"[global]", "guid=game-test", "trains=45", "stations=3",
		"[city]", "A", "B", "C",
		"[route]", "A,B,1,red", "B,C,2,red", "A,C,3,gray",
		"[ticket]", "A,C,5", "");

	private TTMap fServerMap;
	private TTPlayer fAlice;
	private TTPlayer fBob;
	private TTGame fGame;
	/**
	 * Every TTGameEvent the game posts, in order; cleared before the steps whose events are
	 * checked.
	 */
	private final List<TTGameEvent> fEvents = new ArrayList<TTGameEvent>();

	@BeforeAll
	static void types() {
		// Registers the request types once for the class, so makeRequest can turn a raw
		// GameRequest into ClaimedRoute, GameState, Table and the others.
		RequestFactory.addRequests("ttrequest.properties");
	}

	/**
	 * Each call parses the map anew, so the server and client maps hold distinct route objects and
	 * claims match them by id.
	 */
	private static TTMap newMap() throws IOException {
		return TTMapImpl.newMap(new ByteArrayInputStream(MAP.getBytes(StandardCharsets.UTF_8)));
	}

	/** The request as the client reads it off the wire. */
	private static GameRequest wire(GameRequest sent) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sent.writeToStream(out);
		GameRequest read = new GameRequest();
		read.readFromStream(new ByteArrayInputStream(out.toByteArray()));
		// makeRequest builds the typed request from the raw one, as the client would on receipt.
		return (GameRequest) RequestFactory.makeRequest(read);
	}

	/** n cards of the colour from the server map's deck, given to the player; the hand of them. */
	private Hand give(TTPlayer player, int color, int n) {
		Hand hand = new Hand();
		// Cards already held by either player are skipped, so the two never share one; fewer than
		// n come back if the deck runs short.
		for (TTTrainCarCard card : fServerMap.getBaseDeck()) {
			if (hand.size() == n)
				break;
			if (card.getColor() == color && !fAlice.contains(card) && !fBob.contains(card)) {
				player.add(card);
				hand.add(card);
			}
		}
		return hand;
	}

	@BeforeEach
	void setUp() throws Exception {
		fServerMap = newMap();
		fAlice = new TTPlayer("alice");
		fAlice.setID(1);
		fAlice.setColor(2);
		fAlice.setMapDefaults(fServerMap);
		fBob = new TTPlayer("bob");
		fBob.setID(2);
		fBob.setColor(4);
		fBob.setMapDefaults(fServerMap);
		// Alice holds 3 red cards and bob 4 green.
		give(fAlice, RED, 3);
		give(fBob, GREEN, 4);

		fGame = new TTGame();
		fGame.setMap(newMap());
		fGame.fakeCreateTable("alice", 7, 1, 2);
		EventBus bus = new EventBus("test");
		bus.register(this);
		// The test registers itself first, so event receives each TTGameEvent the game posts.
		fGame.setEventBus(bus);
	}

	@Subscribe
	public void event(TTGameEvent event) {
		fEvents.add(event);
	}

	/** The state the server sends alice as the game starts, her tickets chosen, then her turn. */
	private void start() throws IOException {
		TTTrainCarCard[] table = new TTTrainCarCard[5];
		// Slots 0-3 are blue and slot 4 is a locomotive.
		for (int i = 0; i < table.length; i++)
			table[i] = TTTrainCarCard.createCardByColor(i < 4 ? BLUE : TTTrainCarCard.LOCO);
		List<Player> players = Arrays.<Player> asList(fAlice, fBob);
		// Alice is both receiver and first player, with 90 cards to draw from a deck of 110, not
		// exhausted, 30 tickets left, and firstTickets false, after which the game is in its play
		// phase.
		assertTrue(fGame.handleRequest(wire(new GameState(fAlice, fAlice, players, fAlice.getID(), new int[] { 1, 2 }, table,
			90, 110, false, 30, false))));
		assertTrue(fGame.handleRequest(wire(new ServerYourTurnRequest(fAlice))));
	}

	@Test
	void gameStateSeatsThePlayersAndDealsTheTable() throws IOException {
		start();
		assertEquals(2, fGame.getNbPlayers());
		TTPlayer me = fGame.getTTMe();
		assertNotNull(me);
		assertEquals(1, me.getID());
		assertEquals(0, fGame.getMeIndex());
		// Only her own hand is sent; bob arrives as a count of 4.
		assertEquals(3, me.getHand().size());
		assertEquals(45, me.getNbTrainCar());
		TTPlayer bob = (TTPlayer) fGame.getPlayerByIndex(1);
		assertEquals("bob", bob.getName());
		assertEquals(4, bob.nbCards());
		assertEquals(4, fGame.getPlayerColorByIndex(1));
		assertEquals(BLUE, fGame.getDrawnCards()[0].getColor());
		assertTrue(fGame.getDrawnCards()[4].isLoco());
		// The remaining cards and tickets come straight from the game state.
		assertEquals(90, fGame.getRemainingCards());
		assertEquals(30, fGame.getRemainingTickets());
		assertSame(me, fGame.getCurrentPlayer());
		assertTrue(fGame.isMyTurn());
		assertTrue(fGame.isPlayPhase());
		assertEquals(TTPB.GameState.WAITING_ACTION_STATE, fGame.getState());
		assertEquals(PlayerState.kStartOfTurnState, fGame.getMyPlayerState());
		assertTrue(fEvents.stream().anyMatch(e -> e instanceof StartGameEvent));

		// the deck is offered with an empty draw pile the discard pile refills (TTCoreTable.broadcastTable), not once both are empty
		UIProperties ui = new UIProperties();
		// Sets the deck control's bounds, so the point (5,5) falls on it.
		ui.setProperty("deck.deck.r", "0,0,10,10");
		AnimationEngine.getInstance().setGame(fGame);
		AbstractDeckControl deck = new AbstractDeckControl(null, "deck", ui, null) {};
		assertTrue(fGame.handleRequest(wire(new Table(fGame.getDrawnCards(), false, false, 0, 110))));
		assertSame(TTTrainCarCard.BACKCARD, deck.getObject(new Point(5, 5)));
		assertTrue(fGame.handleRequest(wire(new Table(fGame.getDrawnCards(), false, true, 0, 110))));
		assertNull(deck.getObject(new Point(5, 5)));
	}

	@Test
	void claimedRouteScoresAndIsPosted() throws IOException {
		start();
		// The route comes from the server map; the client resolves it by id on its own map.
		TTRoute route = fServerMap.getRouteById(1);
		Hand hand = new Hand();
		// Her first two red cards pay the two-car red route B-C.
		hand.add(fAlice.getHand().get(0));
		hand.add(fAlice.getHand().get(1));
		assertTrue(fGame.canClaim(fGame.getMap().getRouteById(1)));
		fEvents.clear();

		// TTCoreTable.broadcastClaimedRoute, then the next player's turn
		assertTrue(fGame.handleRequest(wire(new ClaimedRoute(fAlice.toPBPlayer(), hand.toPBHand(), route.toPB()))));
		TTPlayer me = fGame.getTTMe();
		TTRoute claimed = fGame.getMap().getRouteById(1);
		assertTrue(me.hasClaimedRoute(claimed));
		// 3 cards less 2 leaves 1, 45 cars less 2 leaves 43, and the score equals what a two-car
		// route earns.
		assertEquals(1, me.getHand().size());
		assertEquals(43, me.getNbTrainCar());
		assertEquals(fGame.getRouteScore(2), me.getScore());
		assertFalse(fGame.canClaim(claimed));
		// A second claim is refused, with the reason naming her own claim.
		assertEquals(RouteClaimRule.YOU_ALREADY_CLAIMED_THIS_ROUTE, fGame.getCannotClaimReason(claimed).reason);
		RouteClaimedEvent event = (RouteClaimedEvent) fEvents.stream().filter(e -> e instanceof RouteClaimedEvent).findFirst().get();
		assertSame(claimed, event.getRoute());
		assertSame(me, event.getPlayer());

		assertTrue(fGame.handleRequest(wire(new ServerYourTurnRequest(fBob))));
		assertFalse(fGame.isMyTurn());
		assertTrue(fGame.isPlayerTurn((TTPlayer) fGame.getPlayerByIndex(1)));
		assertTrue(fEvents.stream().anyMatch(e -> e instanceof PlayerStateChangedEvent
				&& ((PlayerStateChangedEvent) e).getState() == PlayerState.kNotMyTurnState));

		// an opponent's claim: cards he holds unseen, and not posted as the player's (the tutorial's) claim
		Hand bobs = new Hand();
		// Three of bob's four green cards pay the three-car grey A-C route.
		bobs.add(fBob.getHand().get(0));
		bobs.add(fBob.getHand().get(1));
		bobs.add(fBob.getHand().get(2));
		fEvents.clear();
		assertTrue(fGame.handleRequest(wire(new ClaimedRoute(fBob.toPBPlayer(), bobs.toPBHand(), fServerMap.getRouteById(2).toPB()))));
		assertFalse(fEvents.stream().anyMatch(e -> e instanceof RouteClaimedEvent));
		TTPlayer bob = (TTPlayer) fGame.getPlayerByIndex(1);
		// 4 cards less 3 leaves 1, though the client never saw which cards he held.
		assertEquals(1, bob.nbCards());
		assertEquals(fGame.getRouteScore(3), bob.getScore());
		// A route bob holds is refused to alice with the other-player reason.
		assertEquals(RouteClaimRule.ANOTHER_PLAYER_ALREADY_CLAIMED_THIS_ROUTE,
			fGame.getCannotClaimReason(fGame.getMap().getRouteById(2)).reason);
	}
}
