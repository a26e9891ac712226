package com.ralretia.tt;

import com.ralretia.game.Card;
import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.map.TTMapImpl;
import com.ralretia.tt.req.GameState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Ticket to Ride player: his train car cards, tickets, cars and stations left, the routes and cities he claimed,
 * and his score. He checks his own claims against the rules: a route takes cards of its colour (any one colour on a
 * grey route), locomotives being wild, tunnel cards wild on tunnels only, and a ferry wants its locomotives.
 * An opponent seen from a client holds unknown cards (TTTrainCarCard.BACKCARD).
 */
public class TTPlayer extends Player {

	private static final Logger log = LoggerFactory.getLogger(TTPlayer.class);

	/** Points of a route by its length in cars. */
	private static final int[]	ROUTE_SCORES = { 0, 1, 2, 4, 7, 10, 15, 18, 21 };
	/** Points of each mountain crossing of a route. */
	private static final int	MOUNTAIN_X_SCORE = 2;
	/** A station costs this less the stations left. */
	private static final int	STATION_COST = 4;
	/**
	 * His cars until setMapDefaults gives him the map's own number.
	 */
	private static final int	DEFAULT_TRAINS = 45;

	private		TTMap				fMap;
	private		Hand				fHand = new Hand();
	private		List<TTTicketCard>	fTickets = new ArrayList<TTTicketCard>();
	private		List<TTRoute>		fRoutes = new ArrayList<TTRoute>();
	private		List<TTCity>		fStations = new ArrayList<TTCity>();
	private		List<TTRoute>		fStationRoutes = new ArrayList<TTRoute>();
	private		List<TTTicketCard>	fCompletedTickets = new ArrayList<TTTicketCard>();
	/**
	 * Tickets known only by their number, for an opponent whose tickets one doesn't see.
	 */
	private		int					fNbTickets;
	private		int					fNbTrainCar = DEFAULT_TRAINS;
	private		int					fNbStations;
	/**
	 * -1 until setOrderID.
	 */
	private		int					fOrderID = -1;
	private		boolean				fGotFirstTickets;
	private		int					fLongestPathLength;
	/**
	 * Null until addTicketsScore; checkpoint writes -1 for null.
	 */
	private		int[]				fTicketsScores;
	private		boolean				fWonLonguestPath, fMaxCompletedTickets, fWonAsianExplorer;
	private		int					fLonguestPathBonus, fMaxCompletedTicketsBonus, fAsianExplorerBonus;
	private		TTLastPlayerAction	fLastPlayerAction;

	public TTPlayer() {
	}

	public TTPlayer(String name) {
		super(name);
	}

	public TTPlayer(PBGame.Player pb) {
		super(pb);
	}

	/** The player who logged in; the password and the free-login flag stay with the login. */
	public TTPlayer(String user, String pass, GameClient client, boolean freelogin, int id, float rank, String tz, int lang, int nbgames, int karma) {
		super(user);
		fClient = client;
		fWebsiteID = id;
		fRankscore = rank;
		fTimeZone = tz;
		fLanguage = lang;
		fNbGames = nbgames;
		fKarma = karma;
	}

	/** A player known by his website id only. */
	public TTPlayer(int id, float rankscore, int nbgames, String tz, int lang, int karma) {
		fWebsiteID = id;
		fRankscore = rankscore;
		fNbGames = nbgames;
		fTimeZone = tz;
		fLanguage = lang;
		fKarma = karma;
	}

	/** The player, playing on through another client: see below, without deep copy. */
	public TTPlayer(Player p, GameClient client) {
		this(p, p.getName(), client, false);
	}

	/**
	 * The player under another name and client, taking over his seat and game; with deepcopy his cards, tickets and
	 * routes are copied, otherwise both hold the same lists of them.
	 */
	public TTPlayer(Player p, String name, GameClient client, boolean deepcopy) {
		// He starts from the other's protobuf form; name, score, colour and client are then set
		// from the arguments.
		super(p.toPBPlayer());
		fName = name;
		fScore = p.getScore();
		fColor = p.getColor();
		fClient = client;
		// A plain Player has no game to copy, so the game fields keep their defaults.
		if (p instanceof TTPlayer)
			copyGame((TTPlayer) p, deepcopy);
	}

	/**
	 * Without deep, both players share one hand and the same lists, so a card one of them plays
	 * leaves the other's hand too. The counters, bonuses and last action are copied either way.
	 */
	private void copyGame(TTPlayer other, boolean deep) {
		fMap = other.fMap;
		if (deep) {
			fHand = new Hand();
			fHand.add(other.fHand);
			fTickets = new ArrayList<TTTicketCard>(other.fTickets);
			fRoutes = new ArrayList<TTRoute>(other.fRoutes);
			fStations = new ArrayList<TTCity>(other.fStations);
			fStationRoutes = new ArrayList<TTRoute>(other.fStationRoutes);
			fCompletedTickets = new ArrayList<TTTicketCard>(other.fCompletedTickets);
			// The array is cloned, so the scores aren't shared either.
			fTicketsScores = other.fTicketsScores != null ? other.fTicketsScores.clone() : null;
		}
		else {
			fHand = other.fHand;
			fTickets = other.fTickets;
			fRoutes = other.fRoutes;
			fStations = other.fStations;
			fStationRoutes = other.fStationRoutes;
			fCompletedTickets = other.fCompletedTickets;
			fTicketsScores = other.fTicketsScores;
		}
		fNbTickets = other.fNbTickets;
		fNbTrainCar = other.fNbTrainCar;
		fNbStations = other.fNbStations;
		fGotFirstTickets = other.fGotFirstTickets;
		fLongestPathLength = other.fLongestPathLength;
		fWonLonguestPath = other.fWonLonguestPath;
		fLonguestPathBonus = other.fLonguestPathBonus;
		fMaxCompletedTickets = other.fMaxCompletedTickets;
		fMaxCompletedTicketsBonus = other.fMaxCompletedTicketsBonus;
		fWonAsianExplorer = other.fWonAsianExplorer;
		fAsianExplorerBonus = other.fAsianExplorerBonus;
		fLastPlayerAction = other.fLastPlayerAction;
	}

	/* ---------------------------------------------------------------- setup */

	public void setMap(TTMap map) {
		fMap = map;
	}

	/**
	 * A new game on the map: the cars and stations it gives each player, and no cards, tickets, routes, stations or
	 * points of a game before.
	 */
	public void setMapDefaults(TTMap map) {
		// Copying a fresh player deeply gives him new empty lists, leaving any lists shared with
		// another player untouched. It also clears the map, which is set again below.
		copyGame(new TTPlayer(), true);
		fScore = 0;
		setMap(map);
		fNbTrainCar = map.getNbTrains();
		// A map without stations gives none.
		fNbStations = map.hasStations() ? map.getNbStations() : 0;
	}

	/**
	 * Takes his seat and game from the state the server sent: score, colour (when it gives one), cars and stations left, routes and
	 * cities; his cards and tickets when the state was sent to him, as many unknown cards otherwise.
	 */
	public void set(TTMap map, GameState state) {
		setMap(map);
		for (TTPBRequest.TTRequestGameState.PlayerState ps : state.getDetails().getPlayerList()) {
			// Only his own entry is read; the loop returns once it is found.
			if (ps.getPlayer().getId() != fID)
				continue;
			fScore = ps.getScore();
			// A negative colour leaves his colour as it is.
			if (ps.getColor() >= 0)
				fColor = ps.getColor();
			fNbTrainCar = ps.getNbTrainCar();
			fNbStations = ps.getNbStations();
			fGotFirstTickets = ps.getGotFirstTickets();
			fHand = ps.hasHand() ? Hand.fromPB(ps.getHand(), map) : new Hand();
			// Without his cards he holds as many BACKCARDs as the state counts.
			if (!ps.hasHand())
				fill(ps.getNbCards());
			fTickets = new ArrayList<TTTicketCard>(map.deserializeTickets(ps.getTicketList()));
			fNbTickets = state.getDetails().getFirstTickets() && !fGotFirstTickets ? 0 : ps.getNbTickets(); // in the first choice, the count holds the tickets offered him until he keeps his
			fRoutes = new ArrayList<TTRoute>();
			for (TTPB.Route route : ps.getRouteList())
				fRoutes.add(map.deserializeRoute(route));
			fStations = new ArrayList<TTCity>();
			for (TTPB.City city : ps.getStationList())
				fStations.add(map.deserializeCity(city.getId()));
			// Done tickets are found again from the new tickets and routes; the station routes
			// stay those set before.
			computeNumberDoneTickets();
			return;
		}
		log.warn(this + " is not in " + state);
	}

	public void setOrderID(int orderID) {
		fOrderID = orderID;
	}

	public boolean gotFirstTickets() {
		return fGotFirstTickets;
	}

	public void setGotFirstTickets(boolean got) {
		fGotFirstTickets = got;
	}

	public TTLastPlayerAction getLastPlayerAction() {
		return fLastPlayerAction;
	}

	public void setLastPlayerAction(TTLastPlayerAction action) {
		fLastPlayerAction = action;
	}

	/* ---------------------------------------------------------------- cards */

	public void add(TTTrainCarCard card) {
		fHand.add(card);
	}

	public void add(TTTicketCard ticket) {
		fTickets.add(ticket);
		computeNumberDoneTickets();
	}

	public Hand getHand() {
		return fHand;
	}

	public boolean contains(TTTrainCarCard card) {
		return fHand.containsByIdentity(card);
	}

	public void removeExact(TTTrainCarCard card) {
		fHand.removeByIdentity(card);
	}

	public void removeExact(Hand hand) {
		for (Card card : hand)
			fHand.removeByIdentity(card);
	}

	public void resetHand() {
		// This clears the list itself, so a player sharing this hand through a shallow copy loses
		// his cards too.
		fHand.getCards().clear();
	}

	/** Gives an opponent n cards one doesn't see. */
	public void fill(int n) {
		// An n of 0 or less adds nothing.
		for (int i = 0; i < n; i++)
			fHand.add(TTTrainCarCard.BACKCARD);
	}

	/** Adds the cards of each colour to counts, indexed by colour. */
	public void colorOccurence(int[] counts) {
		for (Card c : fHand) {
			int color = ((TTTrainCarCard) c).getColor();
			// Colours outside counts are skipped, so a short array counts only the low colours.
			if (color >= 0 && color < counts.length)
				counts[color]++;
		}
	}

	public int getNbLoco() {
		return fHand.getNbLoco();
	}

	public int getNbTunnel() {
		return fHand.getNbTunnel();
	}

	public int getNbWagonCards() {
		return fHand.size();
	}

	@Override
	public int nbCards() {
		return fHand.size();
	}

	/* ---------------------------------------------------------------- claims */

	/** Whether he holds the cards, each card once. */
	private boolean holds(Hand hand) {
		// He must hold the hand on a copy of his cards. A card object asked for twice must be held
		// twice, so a hand naming one held card twice fails.
		List<Card> left = new ArrayList<Card>(fHand.getCards());
		for (Card card : hand)
			if (!removeIdentical(left, card))
				return false;
		return true;
	}

	private static boolean removeIdentical(List<Card> cards, Card card) {
		for (Iterator<Card> it = cards.iterator(); it.hasNext();)
			if (it.next() == card) {
				it.remove();
				return true;
			}
		return false;
	}

	/** Whether a card of the colour may be played on the route: its colour, any colour on grey, locos, tunnel cards on tunnels. */
	private static boolean colorFits(TTRoute route, int color) {
		if (color == TTTrainCarCard.LOCO)
			return true;
		if (color == TTTrainCarCard.TUNNEL)
			return route.isTunnel();
		// Only colours 1 to LOCO - 1 are plain; any other value, 0 included, fits no route.
		return color >= 1 && color < TTTrainCarCard.LOCO && (route.getColor() == TTRoute.GRAY || route.getColor() == color);
	}

	/** The colours that may claim the route. */
	private static List<Integer> routeColors(TTRoute route) {
		List<Integer> colors = new ArrayList<Integer>();
		for (int color = 1; color < TTTrainCarCard.LOCO; color++)
			if (colorFits(route, color))
				colors.add(color);
		return colors;
	}

	/** Whether the cards may claim the route: one colour that fits it, wild cards, and the ferry's locomotives. */
	private static boolean fits(Hand hand, TTRoute route) {
		// 0 means no colour is seen yet; the first coloured card fixes it.
		int color = 0;
		int locos = 0;
		for (Card c : hand) {
			TTTrainCarCard card = (TTTrainCarCard) c;
			if (card == null)
				return false;
			if (card.isLoco())
				locos++;
			else if (card.isTunnel()) {
				if (!route.isTunnel())
					return false;
			}
			else if (!colorFits(route, card.getColor()) || (color != 0 && card.getColor() != color))
				return false;
			else
				color = card.getColor();
		}
		// A ferry wants at least getNbFerryLocos locomotives among the cards: with 2 asked, 1
		// locomotive fails even when the colours fit.
		return locos >= route.getNbFerryLocos();
	}

	/** Whether the cards are of one colour, locomotives being wild. */
	private static boolean isOneColor(Hand hand) {
		int color = 0;
		for (Card c : hand) {
			TTTrainCarCard card = (TTTrainCarCard) c;
			if (card == null)
				return false;
			if (card.isLoco())
				continue;
			// Any card that isn't a locomotive and whose colour is outside 1 to LOCO - 1 makes the
			// hand fail; so does a second colour.
			if (card.getColor() < 1 || card.getColor() >= TTTrainCarCard.LOCO || (color != 0 && card.getColor() != color))
				return false;
			color = card.getColor();
		}
		return true;
	}

	private boolean hasCarsFor(TTRoute route) {
		// Mountain crossings cost cars on top of the route's length: a 4-car route with 2
		// crossings needs 6 cars.
		return fNbTrainCar >= route.getPoints() + route.nbrMountainX();
	}

	/** Whether he may pay a station with these cards: he holds them, all of one colour, locomotives being wild. */
	public boolean canPlay(Hand hand) {
		// The number of cards a station costs is checked by play(Hand, TTCity, List).
		return !hand.isEmpty() && holds(hand) && isOneColor(hand);
	}

	/** Whether he may claim the route with exactly these cards, and has the cars for it. */
	public boolean canPlay(Hand hand, TTRoute route) {
		// It must be exactly the route's length in cards, not more.
		return hand.size() == route.getPoints() && hasCarsFor(route) && holds(hand) && fits(hand, route);
	}

	/**
	 * Whether he could claim the route with his cards and the card of the colour he is dropping on it (taken out of
	 * his hand while he drags it); a locomotive or a tunnel card goes with any colour that fits.
	 */
	public boolean canPlay(TTRoute route, int color) {
		if (!colorFits(route, color))
			return false;
		List<Card> cards = new ArrayList<Card>(fHand.getCards());
		// A card of the dragged colour is added to a copy of his cards, since the dragged one is
		// out of his hand.
		cards.add(TTTrainCarCard.createCardByColor(color));
		if (color >= 1 && color < TTTrainCarCard.LOCO)
			return buildHand(cards, route, color, 0) != null;
		// A locomotive or tunnel card tries each colour the route takes, then a hand in its own
		// colour.
		for (int c : routeColors(route))
			if (buildHand(cards, route, c, 0) != null)
				return true;
		return buildHand(cards, route, color, 0) != null;
	}

	/** The cards to claim the route in the colour, those of the colour first, then wild ones; null when he can't. */
	public Hand buildHand(TTRoute route, int color) {
		return buildHand(route, color, 0);
	}

	/**
	 * The cards to claim the route in the colour: the ferry's locomotives, the colour's cards, then tunnel cards on a
	 * tunnel and locomotives; null when he can't, or when fewer than minColorCards cards of the colour (as far as the
	 * ferry leaves room for them) would go in.
	 */
	public Hand buildHand(TTRoute route, int color, int minColorCards) {
		return buildHand(fHand.getCards(), route, color, minColorCards);
	}

	private Hand buildHand(List<Card> cards, TTRoute route, int color, int minColorCards) {
		int points = route.getPoints();
		if (!hasCarsFor(route) || !colorFits(route, color))
			return null;
		List<Card> locos = cardsOf(cards, TTTrainCarCard.LOCO);
		// In locomotives, the colour's cards would be the locos list itself, so an empty list
		// keeps them from being counted twice; locomotives fill in below.
		List<Card> colored = color == TTTrainCarCard.LOCO ? new ArrayList<Card>() : cardsOf(cards, color);
		// Tunnel cards join only on a tunnel, and not when the colour is TUNNEL, whose cards are
		// then already the colour's list.
		List<Card> tunnels = route.isTunnel() && color != TTTrainCarCard.TUNNEL ? cardsOf(cards, TTTrainCarCard.TUNNEL) : new ArrayList<Card>();
		int ferry = Math.min(route.getNbFerryLocos(), points);
		Hand hand = new Hand();
		// The ferry's locomotives go in first, so cards of the colour can't take their places.
		if (take(hand, locos, ferry) < ferry)
			return null;
		// With minColorCards set, at least that many cards of the colour must go in, within what
		// the ferry leaves. For a route of 4 with 1 ferry locomotive and minColorCards 5, min(5,
		// 3) = 3 coloured cards are needed.
		if (take(hand, colored, points - hand.size()) < Math.min(minColorCards, points - ferry))
			return null;
		// Tunnel cards go before locomotives, so locomotives are kept whenever tunnel cards can
		// pay.
		take(hand, tunnels, points - hand.size());
		take(hand, locos, points - hand.size());
		// Fewer cards than the route's length means he can't claim it.
		return hand.size() == points ? hand : null;
	}

	/** The extra cards a tunnel asks: n cards of the colour, then locomotives; null when he hasn't enough. */
	public Hand buildHand(int n, int color) {
		Hand hand = new Hand();
		// In locomotives, locomotives alone pay.
		if (color != TTTrainCarCard.LOCO)
			take(hand, cardsOf(fHand.getCards(), color), n);
		take(hand, cardsOf(fHand.getCards(), TTTrainCarCard.LOCO), n - hand.size());
		// An n of 0 or less gives an empty hand.
		return hand.size() >= n ? hand : null;
	}

	/** A hand of loco locomotives and points - loco cards of the colour; null when he hasn't them. */
	public Hand getComposedHand(int color, int loco, int points) {
		// loco must lie in 0..points.
		if (loco < 0 || loco > points)
			return null;
		List<Card> locos = cardsOf(fHand.getCards(), TTTrainCarCard.LOCO);
		Hand hand = new Hand();
		if (take(hand, locos, loco) < loco)
			return null;
		// In locomotives, the colour's cards are the locomotives left after the first take.
		List<Card> colored = color == TTTrainCarCard.LOCO ? locos : cardsOf(fHand.getCards(), color);
		if (take(hand, colored, points - loco) < points - loco)
			return null;
		return hand;
	}

	private static List<Card> cardsOf(List<Card> cards, int color) {
		List<Card> result = new ArrayList<Card>();
		for (Card c : cards)
			if (((TTTrainCarCard) c).getColor() == color)
				result.add(c);
		return result;
	}

	/** Moves up to n cards from the list into the hand; how many it moved. */
	private static int take(Hand hand, List<Card> cards, int n) {
		int taken = 0;
		// Each card taken also leaves the list, so a later take on the same list can't pick it
		// again.
		for (Iterator<Card> it = cards.iterator(); it.hasNext() && taken < n; taken++) {
			hand.add(it.next());
			it.remove();
		}
		return taken;
	}

	/** His cards leave his hand into the discard pile (when there is one); an unknown card goes for a card one doesn't hold. */
	private void discard(Hand hand, List<TTTrainCarCard> discard) {
		for (Card card : hand) {
			// For an opponent seen from a client, a card he isn't seen holding as that object
			// takes away one of his BACKCARDs instead.
			if (!fHand.removeByIdentity(card))
				fHand.removeByIdentity(TTTrainCarCard.BACKCARD);
			// A null pile, as in fakeplay, drops the cards nowhere.
			if (discard != null)
				discard.add((TTTrainCarCard) card);
		}
	}

	private static int routeScore(TTRoute route) {
		// The length is clamped into the table, so 6 cars score 15 and anything over 8 cars scores
		// 21. Each mountain crossing adds 2, so 4 cars with one crossing score 7 + 2 = 9.
		int length = Math.max(0, Math.min(route.getPoints(), ROUTE_SCORES.length - 1));
		return ROUTE_SCORES[length] + MOUNTAIN_X_SCORE * route.nbrMountainX();
	}

	/** Claims the route with the cards (a tunnel's extra cards included): they go to the discard pile, his cars onto the route. */
	public void play(Hand hand, TTRoute route, List<TTTrainCarCard> discard) {
		// Nothing here checks the claim; canPlay does. The cards go first, then the cars, the
		// route and the points.
		discard(hand, discard);
		fNbTrainCar -= route.getPoints() + route.nbrMountainX();
		fRoutes.add(route);
		fScore += routeScore(route);
		// The new route may complete tickets.
		computeNumberDoneTickets();
	}

	/** An opponent's claim as a client sees it: the cards leave his hand, unknown ones for those one doesn't see. */
	public void fakeplay(Hand hand, TTRoute route) {
		play(hand, route, null);
	}

	/**
	 * Builds a station in the city, paying 4 less the stations left in cards of one colour (locomotives wild);
	 * false, and nothing done, when he has no station left, has one there already or the cards don't pay.
	 */
	public boolean play(Hand hand, TTCity city, List<TTTrainCarCard> discard) {
		// The price rises as stations go: with 3 left he pays 1 card, with 2 left 2 cards, with 1
		// left 3 cards.
		if (fNbStations <= 0 || hasClaimedCity(city) || hand.size() != STATION_COST - fNbStations || !isOneColor(hand)) {
			log.warn(this + " can't build a station in " + city + " with " + hand + " (" + fNbStations + " stations left)");
			return false;
		}
		discard(hand, discard);
		fStations.add(city);
		fNbStations--;
		return true;
	}

	/* ---------------------------------------------------------------- board */

	public List<TTRoute> getRoutes() {
		return fRoutes;
	}

	public List<TTCity> getStations() {
		return fStations;
	}

	/** The stations left. */
	public int getNbStations() {
		return fNbStations;
	}

	/** The cars left. */
	public int getNbTrainCar() {
		return fNbTrainCar;
	}

	public boolean hasClaimedRoute(TTRoute route) {
		return fRoutes.contains(route);
	}

	/** Whether he claimed the route, or its double in a game of few players, where only one lane of a double route is used. */
	public boolean hasClaimedRoute(TTRoute route, int nbPlayers) {
		if (fRoutes.contains(route))
			return true;
		// Without a map, a game of 3 players or fewer uses one lane.
		int mono = fMap != null ? fMap.getMaxPlayersForMonoRoutes() : 3;
		return route.isDouble() && nbPlayers <= mono && fRoutes.contains(route.getDouble());
	}

	public boolean hasClaimedCity(TTCity city) {
		return fStations.contains(city);
	}

	/** The routes of other players that his stations let him use for his tickets. */
	public List<TTRoute> getStationRoutes() {
		return fStationRoutes;
	}

	public void setStationRoutes(List<TTRoute> routes) {
		// Null means none; the list given is kept, not copied.
		fStationRoutes = routes != null ? routes : new ArrayList<TTRoute>();
		computeNumberDoneTickets();
	}

	/** The cars he laid on mountain crossings. */
	public int nbrMountainCrossingCars() {
		int cars = 0;
		for (TTRoute route : fRoutes)
			cars += route.nbrMountainX();
		return cars;
	}

	/** The cities of his network that joins the most cities (the Asian explorer's count). */
	public int getNbConnectedCities() {
		return TTMapImpl.asianExplorerCities(fRoutes).size();
	}

	/* ---------------------------------------------------------------- tickets and score */

	/** His tickets; the list itself. */
	public List<TTTicketCard> getTickets() {
		return fTickets;
	}

	/** His tickets, counting those one knows only by number. */
	public int getNbTickets() {
		return Math.max(fTickets.size(), fNbTickets);
	}

	/** An opponent keeps n tickets one doesn't see. */
	public void keepTickets(int n) {
		// Counting from the larger of the two keeps seen tickets from being counted twice.
		fNbTickets = getNbTickets() + n;
	}

	public int getNbDoneTickets() {
		return fCompletedTickets.size();
	}

	public List<TTTicketCard> getCompletedTickets() {
		return fCompletedTickets;
	}

	/** Finds again which of his tickets his routes (and stations) complete; how many they are. */
	public int computeNumberDoneTickets() {
		List<TTTicketCard> done = new ArrayList<TTTicketCard>();
		if (fMap != null) {
			// verifyTickets gives [total, ticket 1, ticket 2...]; a ticket is done when its entry
			// is positive.
			int[] scores = fMap.verifyTickets(fTickets, fRoutes, fStationRoutes, false);
			for (int i = 0; i < fTickets.size(); i++)
				if (scores[i + 1] > 0)
					done.add(fTickets.get(i));
		}
		fCompletedTickets = done;
		return done.size();
	}

	/** Each ticket's points: positive when completed, negative otherwise. */
	public HashMap<TTTicketCard, Integer> computeTicketsScores() {
		// A LinkedHashMap keeps the tickets in their order, though the type returned is HashMap.
		LinkedHashMap<TTTicketCard, Integer> result = new LinkedHashMap<TTTicketCard, Integer>();
		if (fMap == null)
			return result;
		int[] scores = fMap.verifyTickets(fTickets, fRoutes, fStationRoutes, false);
		for (int i = 0; i < fTickets.size(); i++)
			result.put(fTickets.get(i), scores[i + 1]);
		return result;
	}

	public void addScore(int points) {
		fScore += points;
	}

	/** Keeps each ticket's points from the map's [total, ticket 1, ticket 2...]; the total is added by addScore. */
	public void addTicketsScore(int[] score) {
		// Only the tickets' entries are kept: {12, 8, -4} keeps {8, -4}.
		fTicketsScores = new int[Math.max(0, score.length - 1)];
		System.arraycopy(score, 1, fTicketsScores, 0, fTicketsScores.length);
	}

	/** Each ticket's points once scored; null before. */
	public int[] getTicketsScores() {
		return fTicketsScores;
	}

	/** The points of his routes. */
	public int getScoreWithoutTickets() {
		int score = 0;
		for (TTRoute route : fRoutes)
			score += routeScore(route);
		return score;
	}

	public void setLongestPathLength(int length) {
		fLongestPathLength = length;
	}

	/** He has the longest path; the points are added by addScore. */
	public void wonLonguestPath(int bonus) {
		fWonLonguestPath = true;
		fLonguestPathBonus = bonus;
	}

	public boolean hasWonLonguestPath() {
		return fWonLonguestPath;
	}

	/** He completed the most tickets; the points are added by addScore. */
	public void wonMaxCompletedTickets(int bonus) {
		fMaxCompletedTickets = true;
		fMaxCompletedTicketsBonus = bonus;
	}

	public boolean hasMaxCompletedTickets() {
		return fMaxCompletedTickets;
	}

	/** He joined the most cities; the points are added by addScore. */
	public void wonAsianExplorer(int bonus) {
		fWonAsianExplorer = true;
		fAsianExplorerBonus = bonus;
	}

	public boolean hasWonAsianExplorer() {
		return fWonAsianExplorer;
	}

	/* ---------------------------------------------------------------- checkpoint */

	/** Writes his seat and game; restore(DataInput) reads them back over the same map. */
	public void checkpoint(DataOutput out) throws IOException {
		// The write order is the format: restore reads the fields in exactly this order, so the
		// two change together.
		out.writeInt(fID);
		out.writeInt(fWebsiteID);
		// A null name is written as empty and comes back empty.
		out.writeUTF(fName != null ? fName : "");
		out.writeInt(fColor);
		out.writeInt(fScore);
		out.writeInt(fNbTrainCar);
		out.writeInt(fNbStations);
		out.writeBoolean(fGotFirstTickets);
		fHand.write(out);
		out.writeShort(fTickets.size());
		for (TTTicketCard ticket : fTickets)
			out.writeShort(ticket.getID());
		writeRoutes(out, fRoutes);
		out.writeShort(fStations.size());
		for (TTCity city : fStations)
			out.writeShort(city.getID());
		writeRoutes(out, fStationRoutes);
		out.writeInt(fLongestPathLength);
		// -1 marks no scores yet, so restore gives back null rather than an empty array.
		out.writeShort(fTicketsScores != null ? fTicketsScores.length : -1);
		if (fTicketsScores != null)
			for (int score : fTicketsScores)
				out.writeInt(score);
		out.writeBoolean(fWonLonguestPath);
		out.writeInt(fLonguestPathBonus);
		out.writeBoolean(fMaxCompletedTickets);
		out.writeInt(fMaxCompletedTicketsBonus);
		out.writeBoolean(fWonAsianExplorer);
		out.writeInt(fAsianExplorerBonus);
	}

	private static void writeRoutes(DataOutput out, List<TTRoute> routes) throws IOException {
		out.writeShort(routes.size());
		for (TTRoute route : routes)
			out.writeShort(route.getID());
	}

	/** Reads what checkpoint wrote; the map must be set first. */
	public void restore(DataInput in) throws IOException {
		// Tickets, routes and cities are looked up by id in the map.
		if (fMap == null)
			throw new IOException("no map to restore " + this + " over");
		fID = in.readInt();
		fWebsiteID = in.readInt();
		fName = in.readUTF();
		fColor = in.readInt();
		fScore = in.readInt();
		fNbTrainCar = in.readInt();
		fNbStations = in.readInt();
		fGotFirstTickets = in.readBoolean();
		// A new hand, so a hand shared with another player is left alone.
		fHand = new Hand();
		fHand.read(in);
		fTickets = new ArrayList<TTTicketCard>();
		for (int i = in.readShort(); i > 0; i--)
			fTickets.add(fMap.getTicketById(in.readShort()));
		fRoutes = readRoutes(in);
		fStations = new ArrayList<TTCity>();
		for (int i = in.readShort(); i > 0; i--)
			fStations.add(fMap.getCityById(in.readShort()));
		fStationRoutes = readRoutes(in);
		fLongestPathLength = in.readInt();
		int nbScores = in.readShort();
		fTicketsScores = nbScores < 0 ? null : new int[nbScores];
		for (int i = 0; i < nbScores; i++)
			fTicketsScores[i] = in.readInt();
		fWonLonguestPath = in.readBoolean();
		fLonguestPathBonus = in.readInt();
		fMaxCompletedTickets = in.readBoolean();
		fMaxCompletedTicketsBonus = in.readInt();
		fWonAsianExplorer = in.readBoolean();
		fAsianExplorerBonus = in.readInt();
		// Completed tickets aren't written; they are found again from what was read.
		computeNumberDoneTickets();
	}

	private List<TTRoute> readRoutes(DataInput in) throws IOException {
		List<TTRoute> routes = new ArrayList<TTRoute>();
		for (int i = in.readShort(); i > 0; i--)
			routes.add(fMap.getRouteById(in.readShort()));
		return routes;
	}

	/** Takes over the game of the player restored from a checkpoint, keeping his own account and client. */
	public void restore(Player p) {
		if (!(p instanceof TTPlayer)) {
			log.warn("Can't restore " + this + " from " + p);
			return;
		}
		TTPlayer other = (TTPlayer) p;
		// A deep copy, so he shares no list with the restored player.
		copyGame(other, true);
		// copyGame leaves the score, so it is taken here.
		fScore = other.fScore;
		// -1 means no colour, in which case he keeps his own.
		if (other.fColor != -1)
			fColor = other.fColor;
		computeNumberDoneTickets();
	}

	/** Everything about him, for the logs. */
	public String toFullString() {
		return toString() + "[www=" + fWebsiteID + ",order=" + fOrderID + ",score=" + fScore + ",color=" + fColor
			+ ",cars=" + fNbTrainCar + ",stations=" + fNbStations + ",firstTickets=" + fGotFirstTickets
			+ ",hand=" + fHand.toID() + ",tickets=" + fTickets + ",done=" + fCompletedTickets + ",routes=" + fRoutes
			+ ",cities=" + fStations + ",stationRoutes=" + fStationRoutes + ",longest=" + fLongestPathLength
			+ (fTicketsScores != null ? ",ticketScores=" + Arrays.toString(fTicketsScores) : "")
			+ (fWonLonguestPath ? ",longestBonus=" + fLonguestPathBonus : "")
			+ (fMaxCompletedTickets ? ",ticketsBonus=" + fMaxCompletedTicketsBonus : "")
			+ (fWonAsianExplorer ? ",explorerBonus=" + fAsianExplorerBonus : "") + "]";
	}
}
