package com.ralretia.tt.appcore;

import com.ralretia.client.ChatClient;
import com.ralretia.client.ConnectedUser;
import com.ralretia.client.LobbyClient;
import com.ralretia.client.OnlineClient;
import com.ralretia.client.PlayerListChangeListener;
import com.ralretia.client.ShutdowningException;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientDisconnectRequest;
import com.ralretia.req.ClientLeaveGameRequest;
import com.ralretia.req.ClientPlayerInfoChangedRequest;
import com.ralretia.req.ClientStartGameRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ServerEndMatch;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.req.ServerNewPlayerRequest;
import com.ralretia.req.ServerYourTurnRequest;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTLastPlayerAction;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.event.ClientStateChangedEvent;
import com.ralretia.tt.event.DrawnCardEvent;
import com.ralretia.tt.event.FirstTicketsChosenEvent;
import com.ralretia.tt.event.PlayerState;
import com.ralretia.tt.event.PlayerStateChangedEvent;
import com.ralretia.tt.event.RouteClaimedEvent;
import com.ralretia.tt.event.StartGameEvent;
import com.ralretia.tt.event.TTGameEvent;
import com.ralretia.tt.event.TableFlushedEvent;
import com.ralretia.tt.event.TicketCompletedEvent;
import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.map.TTMapImpl;
import com.ralretia.tt.req.ClaimedCity;
import com.ralretia.tt.req.ClaimedRoute;
import com.ralretia.tt.req.ClaimedTunnel;
import com.ralretia.tt.req.DrawnCard;
import com.ralretia.tt.req.GameAction;
import com.ralretia.tt.req.GameState;
import com.ralretia.tt.req.Score;
import com.ralretia.tt.req.SecondCard;
import com.ralretia.tt.req.Table;
import com.ralretia.tt.req.Ticket;
import com.ralretia.ui.animations.Animation;
import com.ralretia.ui.controls.Controller;
import com.ralretia.util.Log;

import com.google.common.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The game as one client plays it: follows the requests the table's rules engine (TTCoreTable) sends, keeps the
 * players, their cards, tickets, routes, stations and scores, the face-up cards and the decks, and whose turn it
 * is; sends the local player's actions; tells its controller what changed and posts the tt.event events.
 */
public class TTGame extends BaseGame {

	private static final Logger log = LoggerFactory.getLogger(TTGame.class);

	/** How the game is played: on a server, by several players at one screen, against local bots. */
	public enum GameKind {
		ONLINE, PASS_N_PLAY, SOLO
	}

	/** Points of a route by its length in cars (index 0 unused). */
	private static final int[]	ROUTE_SCORES = { 0, 1, 2, 4, 7, 10, 15, 18, 21 };
	/** Cars left that start the last turn. */
	private static final int	VICTORY_CONDITION = 2;
	private static final int	NB_FACE_UP = 5;
	private static final int	ANIMATION_FRAMES = 30;

	/* the controller's help and alert messages (TTController's HELP_ and ALERT_ numbers) */
	private static final int	HELP_YOUR_TURN = 1;
	private static final int	HELP_PLAYER_TURN = 2;
	private static final int	HELP_NEW_PLAYER = 3;
	private static final int	HELP_PLAYER_LEFT_GAME = 5;
	private static final int	HELP_PLAYER_WON_GAME = 6;
	private static final int	HELP_LURKER_TURN = 8;
	private static final int	HELP_3_LOCOS = 13;
	private static final int	HELP_YOU_DRAW = 14;
	private static final int	HELP_PLAYER_DRAW = 15;
	private static final int	HELP_PLAYER_CLAIMED = 17;
	private static final int	HELP_YOU_CLAIMED = 18;
	private static final int	HELP_RECEIVED_TICKETS = 19;
	private static final int	HELP_PLAYER_BLIND_DRAW = 22;
	private static final int	HELP_LAST_TURN = 23;
	private static final int	HELP_KEPT_TICKETS_LURKER = 24;
	private static final int	HELP_SECOND_CARD = 25;
	private static final int	HELP_LAST_TURN_FOR_YOU = 26;
	private static final int	HELP_PLAYER_CLAIMED_CITY = 30;
	private static final int	HELP_YOU_CLAIMED_CITY = 31;
	private static final int	HELP_PLAYER_CLAIMED_TUNNEL = 33;
	private static final int	HELP_PLAYER_CLAIMED_TUNNEL_FAILURE = 34;
	private static final int	HELP_YOU_CLAIMED_TUNNEL = 36;
	private static final int	HELP_YOU_CLAIMED_TUNNEL_FAILURE = 37;
	private static final int	HELP_PLAYER_CLAIMED_TUNNEL_REFUSED = 38;
	private static final int	HELP_YOU_CLAIMED_TUNNEL_REFUSED = 39;
	private static final int	ALERT_SERVER_BADPLAY = 2;
	private static final int	ALERT_LAST_TURN = 4;

	/* setup */
	private GameKind			fGameKind = GameKind.ONLINE;
	private PBGame.GameData		fGameData;
	private String				fMapName;
	private TTMap				fMap;
	private Hashtable<String, Object> fMapArchive;
	private SoundManager		fSoundManager;
	private AnimationFactory	fAnimationFactory;
	private Controller			fController;
	private EventBus			fEventBus;
	private OnlineClient		fClient;
	private LobbyClient			fLobbyClient;
	private ChatClient			fChatClient;
	/**
	 * Copy-on-write lists let the screen iterate while the game thread changes them, with no
	 * ConcurrentModificationException.
	 */
	private final List<PlayerListChangeListener> fPlayerListeners = new CopyOnWriteArrayList<PlayerListChangeListener>();
	private final Map<Integer, Pixmap> fTicketImages = new HashMap<Integer, Pixmap>();

	/* players */
	private final List<Player>	fPlayers = new CopyOnWriteArrayList<Player>();
	private TTPlayer			fMe;
	private int					fMyID = -1;
	private int					fTableID = -1;
	private TTPlayer			fCurrentPlayer;
	private TTPlayer			fLastPlayer;
	private PlayerState			fMyPlayerState = PlayerState.kUndefinitePlayerState;

	/* table */
	private final TTTrainCarCard[] fDrawnCards = new TTTrainCarCard[NB_FACE_UP];
	private final Object		fDrawnCardLock = new Object();
	private int					fRemainingCards;
	private boolean				fExhausted;
	private int					fDeckSize;
	private int					fRemainingTickets;

	/* turn */
	private TTPB.GameState		fState = TTPB.GameState.WAITING_GAME_STATE;
	private boolean				fStarted;
	private boolean				fLoadingMap;
	private boolean				fDecompressingMap;
	private boolean				fWaitingSecondCard;
	private boolean				fSecondCard;
	private int					fCardsDrawnThisTurn;
	private List<TTTicketCard>	fPresentedTickets;
	private int					fHowManyTickets;
	private boolean				fFirstTicketChoosing;
	private boolean				fLastTurnAlert;

	/* tunnels */
	private boolean				fTunnelPhase;
	private boolean				fTunnelWaitPhase;
	private boolean				fTunnelConfirmationWaitPhase;
	private Hand				fTunnelColor;
	private TTRoute				fColorRoute;

	/* end of game */
	private boolean				fStationsRoutesPath;
	private boolean				fLongestPath;
	private boolean				fScorePhase;
	private boolean				fEndGame;
	private final List<TTPlayer> fWinners = new ArrayList<TTPlayer>();
	private final List<List<TTRoute>> fLongestPaths = new ArrayList<List<TTRoute>>();

	/* life */
	private boolean				fAborted;
	private boolean				fShutdown;
	private boolean				fDontReset;
	private boolean				fUserActionPending;

	public TTGame() {
	}

	/* ================================================================ setup */

	public void setGameKind(GameKind kind) {
		fGameKind = kind;
	}

	public boolean isSoloGame() {
		return fGameKind == GameKind.SOLO;
	}

	public void setGameData(PBGame.GameData data) {
		fGameData = data;
		TTPB.TTGameData tt = getTTGameData();
		// The map name from the settings only fills in one not already set.
		if (fMapName == null && tt != null && tt.hasMap())
			fMapName = tt.getMap();
	}

	public PBGame.GameData getGameData() {
		return fGameData;
	}

	/** The game's settings (map, players...); the defaults when none were given. */
	public TTPB.TTGameData getTTGameData() {
		// Never returns null: without settings the protocol's defaults are used.
		if (fGameData == null || !fGameData.hasExtension(TTPB.TTGameData.ttGameData))
			return TTPB.TTGameData.getDefaultInstance();
		return fGameData.getExtension(TTPB.TTGameData.ttGameData);
	}

	public String getMapName() {
		return fMapName;
	}

	public void setMapName(String name) {
		fMapName = name;
	}

	public TTMap getMap() {
		return fMap;
	}

	/** The map played, when it is already loaded (play() loads it from the map name otherwise). */
	public void setMap(TTMap map) {
		fMap = map;
		// Only players already known get the map; later ones get it in newPlayer or gameState.
		for (Player p : fPlayers)
			((TTPlayer) p).setMap(map);
	}

	/** The animations the screen shows for what happens in the game (the desktop's or a test's). */
	public void setAnimationFactory(AnimationFactory animationFactory) {
		fAnimationFactory = animationFactory;
	}

	public void setSoundManager(SoundManager soundManager) {
		fSoundManager = soundManager;
	}

	public SoundManager getSoundManager() {
		return fSoundManager;
	}

	public void setController(Controller controller) {
		fController = controller;
	}

	public Controller getController() {
		return fController;
	}

	/** The bus the game's events are posted on. */
	public void setEventBus(EventBus bus) {
		fEventBus = bus;
	}

	public void setClient(OnlineClient client) {
		fClient = client;
	}

	public OnlineClient getClient() {
		return fClient;
	}

	/** The lobby of a server the user is connected to, its screen told through the controller. */
	public static LobbyClient createLobbyClient(OnlineClient client, ConnectedUser user, Controller controller) {
		return new LobbyClient(client, user, controller);
	}

	public void setLobbyClient(LobbyClient lobbyClient) {
		fLobbyClient = lobbyClient;
	}

	public LobbyClient getLobbyClient() {
		return fLobbyClient;
	}

	public void setChatClient(ChatClient chatClient) {
		fChatClient = chatClient;
	}

	public ChatClient getChatClient() {
		return fChatClient;
	}

	public void addPlayerListChangeListener(PlayerListChangeListener listener) {
		fPlayerListeners.add(listener);
	}

	/** The local player is the one of this id (pass and play: the players take turns at the screen). */
	public void setMyID(int id) {
		fMyID = id;
		// If no player has this id yet, fMe is left as it was; newPlayer and gameState pick the
		// local player up later through fMyID.
		TTPlayer me = findPlayerByID(id);
		if (me != null)
			fMe = me;
	}

	/**
	 * Seats the local player at a table the application created itself (solo and pass and play games), as the
	 * server's table request would.
	 */
	public void fakeCreateTable(String name, int tableID, int playerID, int color) {
		fTableID = tableID;
		fMyID = playerID;
		TTPlayer me = findPlayerByID(playerID);
		// A player already known under this id is reused and renamed rather than added twice.
		if (me == null) {
			me = new TTPlayer(name);
			me.setID(playerID);
			fPlayers.add(me);
		} else {
			me.setName(name);
		}
		me.setColor(color);
		fMe = me;
		firePlayerListChanged();
	}

	public int getTableID() {
		return fTableID;
	}

	/* ================================================================ life */

	/** Ready to play: a new game, nothing received yet. */
	public synchronized void start() {
		fAborted = false;
		fShutdown = false;
		fStarted = false;
		setState(TTPB.GameState.WAITING_GAME_STATE);
	}

	/** The next play() goes on with the state already there instead of starting afresh. */
	public void dontReset() {
		fDontReset = true;
	}

	/** Forgets the game played: players, cards, tickets, phases. */
	public synchronized void reset() {
		fPlayers.clear();
		fMe = null;
		fCurrentPlayer = null;
		fLastPlayer = null;
		synchronized (fDrawnCardLock) {
			for (int i = 0; i < NB_FACE_UP; i++)
				fDrawnCards[i] = null;
		}
		fRemainingCards = 0;
		fDeckSize = 0;
		fRemainingTickets = 0;
		fStarted = false;
		fWaitingSecondCard = false;
		fSecondCard = false;
		fPresentedTickets = null;
		fHowManyTickets = 0;
		fFirstTicketChoosing = false;
		fLastTurnAlert = false;
		clearTunnel();
		fTunnelColor = null;
		fColorRoute = null;
		fStationsRoutesPath = false;
		fLongestPath = false;
		fScorePhase = false;
		fEndGame = false;
		fWinners.clear();
		fLongestPaths.clear();
		fMyPlayerState = PlayerState.kUndefinitePlayerState;
		fState = TTPB.GameState.WAITING_GAME_STATE;
		fDontReset = false;
	}

	/** Leaves the game at once: play() returns. */
	public synchronized void abort() {
		fAborted = true;
		// After the game has ended, no leave request is sent. The release below lets a thread
		// blocked in waitUserAction see fAborted.
		if (fClient != null && fMe != null && !fEndGame)
			send(new ClientLeaveGameRequest(fMe.getID(), true));
		releaseFromUserAction();
	}

	public synchronized boolean isAborted() {
		return fAborted;
	}

	/**
	 * The game is over for this client: play() returns once the request it waits for comes or the user acts. Leaving,
	 * he leaves its table, its game ended or not: the server then has him back in the lobby.
	 */
	public synchronized void shutdown(boolean leave) {
		fShutdown = true;
		if (leave && fClient != null && fMe != null)
			send(new ClientLeaveGameRequest(fMe.getID(), true));
	}

	public synchronized boolean isShutdown() {
		return fShutdown;
	}

	/** The table leader starts the game. */
	public void askForStart() {
		send(new ClientStartGameRequest());
	}

	/** Blocks the game thread until the user answered (releaseFromUserAction). */
	public void waitUserAction() {
		synchronized (this) {
			fUserActionPending = true;
			// The loop guards against spurious wakeups. The 500 ms timeout rechecks fAborted even
			// when no notify comes.
			while (fUserActionPending && !fAborted) {
				try {
					wait(500);
				} catch (InterruptedException e) {
					// The interrupt flag is restored so that play()'s Thread.interrupted() check
					// still sees it.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public void releaseFromUserAction() {
		synchronized (this) {
			fUserActionPending = false;
			notifyAll();
		}
	}

	/**
	 * Plays the game: loads the map, then follows the requests the client receives until the game ends, the
	 * connection closes or the game is aborted.
	 */
	public void play() throws InterruptedException, ShutdowningException {
		// A game that already started is cleared unless dontReset() was called; that call only
		// covers this one play().
		if (!fDontReset && fStarted)
			reset();
		fDontReset = false;
		if (fMap == null)
			loadMap();
		while (!isAborted() && !isShutdown()) {
			if (Thread.interrupted())
				throw new InterruptedException();
			GameRequest r = fClient != null ? fClient.dequeue() : null;
			// A null request, or no client at all, ends the loop.
			if (r == null) {
				log.debug("no more requests: the game ends");
				break;
			}
			if (!handleRequest(r))
				break;
			// At the end of the game the loop waits for the user before returning, so the scores
			// stay on screen.
			if (fEndGame) {
				fireStateChange();
				waitUserAction();
				break;
			}
		}
	}

	/** Loads the map of the game's map name: the map archive when the application has one, else the map resource. */
	public void loadMap() {
		fLoadingMap = true;
		fireStateChange();
		try {
			GameHelper.Delegate helper = GameHelper.getDelegate();
			// The map archive is tried first; the first entry named *.map that holds bytes becomes
			// the map.
			if (helper != null && fMapName != null) {
				fDecompressingMap = true;
				fMapArchive = helper.loadJarArchive(TTGame.class, fMapName, ttController() != null
						? ttController().getLoadingMapCallback() : (n, max) -> { });
				fDecompressingMap = false;
				if (fMapArchive != null)
					for (Map.Entry<String, Object> entry : fMapArchive.entrySet())
						if (entry.getKey().endsWith(".map") && entry.getValue() instanceof byte[]) {
							setMap(TTMapImpl.newMap(new ByteArrayInputStream((byte[]) entry.getValue())));
							break;
						}
			}
			// Without an archive map, the map is loaded as a resource by its name.
			if (fMap == null && fMapName != null)
				setMap(TTMapImpl.newMap(fMapName));
			if (fMap != null && fMapArchive != null && ttController() != null)
				ttController().setBoard(fMap, false, true, fMapArchive, ttController().getLoadingMapCallback(), 0, 1);
		} catch (Exception e) {
			log.error("cannot load map " + fMapName, e);
		} finally {
			fDecompressingMap = false;
			fLoadingMap = false;
		}
		fireStateChange();
	}

	public boolean isLoadingMap() {
		return fLoadingMap;
	}

	public boolean isDecompressingMap() {
		return fDecompressingMap;
	}

	/* ================================================================ requests received */

	/**
	 * Takes in a request the server sent; false when the game is over for this client (the game loop stops).
	 */
	public boolean handleRequest(GameRequest r) {
		// The map is attached to every request before it is dispatched.
		if (fMap != null)
			r.setUnicityManager(fMap);
		if (r instanceof ServerNewPlayerRequest)
			newPlayer((ServerNewPlayerRequest) r);
		else if (r instanceof GameState)
			gameState((GameState) r);
		else if (r instanceof ServerYourTurnRequest)
			nextPlayer(findPlayerByID(r.getPlayerID()));
		else if (r instanceof DrawnCard)
			drawnCard((DrawnCard) r);
		else if (r instanceof SecondCard)
			secondCard((SecondCard) r);
		else if (r instanceof Table)
			table((Table) r);
		else if (r instanceof Ticket)
			ticket((Ticket) r);
		else if (r instanceof ClaimedTunnel)
			claimedTunnel((ClaimedTunnel) r);
		else if (r instanceof ClaimedRoute)
			claimedRoute((ClaimedRoute) r);
		else if (r instanceof ClaimedCity)
			claimedCity((ClaimedCity) r);
		else if (r instanceof Score)
			score((Score) r);
		else if (r instanceof ChatRequest)
			chat((ChatRequest) r);
		else if (r instanceof ServerErrorRequest) {
			log.warn("server error: " + ((ServerErrorRequest) r).getMessage());
			if (fController != null)
				fController.alert(ALERT_SERVER_BADPLAY, new Object[] { ((ServerErrorRequest) r).getMessage() });
		} else if (r instanceof ServerEndMatch) {
			log.debug("end of match");
			// This ends the loop unless the scores have already arrived.
			return fScorePhase;
		} else if (r instanceof ClientLeaveGameRequest) {
			playerLeft(findPlayerByID(r.getPlayerID()));
		} else if (r instanceof ClientPlayerInfoChangedRequest) {
			playerRenamed(findPlayerByID(r.getPlayerID()), ((ClientPlayerInfoChangedRequest) r).getName());
		} else if (r instanceof ClientDisconnectRequest) {
			log.debug("disconnected");
			return false;
		} else
			Log.logDebug("TTGame: ignored request " + r);
		return true;
	}

	private void newPlayer(ServerNewPlayerRequest r) {
		TTPlayer p = findPlayerByID(r.getPlayerID());
		// A repeated announcement adds no second player, but the help message is still shown.
		if (p == null) {
			p = new TTPlayer(r.getName());
			p.setID(r.getPlayerID());
			if (fMap != null)
				p.setMapDefaults(fMap);
			fPlayers.add(p);
			if (p.getID() == fMyID)
				fMe = p;
			firePlayerListChanged();
		}
		help(HELP_NEW_PLAYER, new Object[] { p.getName() });
	}

	private void playerLeft(TTPlayer p) {
		if (p != null)
			help(HELP_PLAYER_LEFT_GAME, new Object[] { p.getName() });
	}

	/** A player took another name (pass and play: the next player renamed himself). */
	private void playerRenamed(TTPlayer p, String name) {
		if (p != null)
			p.setName(name);
		firePlayerListChanged();
		fireStateChange();
	}

	private void gameState(GameState r) {
		TTPBRequest.TTRequestGameState state = r.getDetails();
		if (fMap == null)
			loadMap();
		// the players, in the order of play
		List<Player> players = new ArrayList<Player>();
		for (TTPBRequest.TTRequestGameState.PlayerState ps : state.getPlayerList()) {
			TTPlayer p = findPlayerByID(ps.getPlayer().getId());
			// Players already known keep their local objects, and with them the local player's
			// real hand.
			if (p == null) {
				p = new TTPlayer(ps.getPlayer());
				p.setID(ps.getPlayer().getId());
			}
			if (fMap != null)
				p.set(fMap, r);
			players.add(p);
		}
		// The server's order is only used when it names exactly as many ids as there are players
		// and each one matches. For example, 3 players with ordered ids 7, 2, 5 gives that order;
		// a missing or repeated id keeps the list's order.
		if (state.getOrderedIdCount() == players.size()) {
			List<Player> ordered = new ArrayList<Player>();
			for (int id : state.getOrderedIdList())
				for (Player p : players)
					if (p.getID() == id)
						ordered.add(p);
			if (ordered.size() == players.size())
				players = ordered;
		}
		fPlayers.clear();
		fPlayers.addAll(players);
		// The id from the request is only taken when the local id is not yet known.
		if (r.getPlayerID() >= 0 && fMyID < 0)
			fMyID = r.getPlayerID();
		fMe = findPlayerByID(fMyID);
		firePlayerListChanged();

		setFaceUpCards(state.getDrawnCardList());
		fRemainingCards = state.getRemainingCards();
		fExhausted = state.getExhausted();
		fDeckSize = state.getDeckSize();
		fRemainingTickets = state.getRemainingTickets();
		fCurrentPlayer = findPlayerByID(state.getCurrentPlayerId());

		boolean first = !fStarted;
		fStarted = true;
		// On the first state received, the routes players claimed before this client joined are
		// drawn on the board.
		if (first && ttController() != null) // a game joined in play (observed, or a seat taken back): its claimed routes
			for (Player p : fPlayers)
				for (TTRoute route : ((TTPlayer) p).getRoutes())
					ttController().claim(route, getPlayerIndex((TTPlayer) p));
		if (state.getFirstTickets() && fMe != null && !fMe.gotFirstTickets()) {
			// the first tickets are dealt in his hand: he keeps some of them
			fPresentedTickets = new ArrayList<TTTicketCard>(fMe.getTickets());
			fMe.getTickets().clear();
			fHowManyTickets = fMap != null ? Math.min(fMap.getChooseMinTicketsAtStart(), fPresentedTickets.size()) : 2;
			fFirstTicketChoosing = true;
			setState(TTPB.GameState.CHOOSE_1ST_TICKET_STATE);
			setMyPlayerState(PlayerState.kChooseTicketsState);
		} else if (fMe == null) {
			setState(TTPB.GameState.NOT_MY_TURN_STATE);
		} else if (first && !state.getFirstTickets()) {
			// A game joined in play starts at the turn it is on.
			nextPlayer(fCurrentPlayer); // a game joined in play: its turn as it stands
		}
		if (first)
			publish(new StartGameEvent());
		fireStateChange();
		repaint();
	}

	private void nextPlayer(TTPlayer p) {
		if (p == null)
			return;
		fCurrentPlayer = p;
		// These per-turn counters and flags must be reset before the state change below is
		// published.
		fCardsDrawnThisTurn = 0;
		fWaitingSecondCard = false;
		fSecondCard = false;
		fFirstTicketChoosing = false;
		if (p == fMe) {
			setState(TTPB.GameState.WAITING_ACTION_STATE);
			setMyPlayerState(PlayerState.kStartOfTurnState);
			playSound(SoundManager.MY_TURN);
			// Once someone has triggered the last turn, the local player is told this is his final
			// turn.
			help(fLastPlayer != null ? HELP_LAST_TURN_FOR_YOU : HELP_YOUR_TURN, new Object[] { p.getName() });
			if (fController != null)
				fController.setMyTurn();
		} else {
			// A lurker's game state is left as it is; only seated players go to NOT_MY_TURN.
			if (fMe != null)
				setState(TTPB.GameState.NOT_MY_TURN_STATE);
			fMyPlayerState = PlayerState.kNotMyTurnState;
			publish(new PlayerStateChangedEvent(p, PlayerState.kNotMyTurnState));
			playSound(SoundManager.OTHER_TURN);
			help(isLurking() ? HELP_LURKER_TURN : HELP_PLAYER_TURN, new Object[] { p.getName() });
		}
		fireStateChange();
	}

	private void drawnCard(DrawnCard r) {
		TTPlayer p = findPlayerByID(r.getPlayerID());
		TTPBRequest.TTRequestDrawnCard details = r.getDetails();
		TTTrainCarCard card = r.getDrawnCard();
		int position = details.getPosition();
		if (p == null)
			return;
		// Only the local player's hand holds the real cards; other players just count one more
		// card.
		if (p == fMe)
			fMe.add(card);
		else
			p.fill(1);
		// A negative position is a blind draw from the deck.
		boolean hidden = position < 0;
		TTLastPlayerAction last = p.getLastPlayerAction();
		// This is computed before the counter below is incremented. It counts as a second card
		// only when the current player already drew this turn and his last action was the first
		// card, and then both cards go into one action.
		boolean second = fCardsDrawnThisTurn > 0 && p == fCurrentPlayer && last != null && last.getType() == TTLastPlayerAction.Type.FIRSTCARD;
		if (p == fCurrentPlayer)
			fCardsDrawnThisTurn++;
		if (second)
			p.setLastPlayerAction(new TTLastPlayerAction(last, card, hidden));
		else
			p.setLastPlayerAction(new TTLastPlayerAction(card, hidden));
		synchronized (fDrawnCardLock) {
			if (position >= 0 && position < NB_FACE_UP)
				fDrawnCards[position] = cardOfColor(details.getNewCardId());
		}
		fRemainingCards = details.getRemainingCards();
		fExhausted = details.getExhausted();
		fDeckSize = details.getDeckSize();
		if (p == fMe) {
			playSound(SoundManager.CARD_TAKEN);
			setMyPlayerState(PlayerState.kDrawingCardState);
		}
		help(p == fMe ? HELP_YOU_DRAW : (hidden ? HELP_PLAYER_BLIND_DRAW : HELP_PLAYER_DRAW), new Object[] { p.getName() });
		// Other players' blind draws are published as the card's back, so their colour is never
		// revealed.
		publish(new DrawnCardEvent(p, p == fMe || !hidden ? card : TTTrainCarCard.BACKCARD));
		fireStateChange();
		repaint();
	}

	private void secondCard(SecondCard r) {
		TTPlayer p = findPlayerByID(r.getPlayerID());
		// An unknown sender falls back to the current player.
		if (p == null)
			p = fCurrentPlayer;
		fWaitingSecondCard = true;
		// Both flags are set whatever the player. isWaitingSecondCard() only reports them for the
		// local player.
		fSecondCard = true;
		if (p == fMe) {
			setState(TTPB.GameState.WAITING_SECOND_CARD_STATE);
			setMyPlayerState(PlayerState.kWaitingToDrawSecondCardState);
			help(HELP_SECOND_CARD, null);
		}
		fireStateChange();
	}

	private void table(Table r) {
		TTPBRequest.TTRequestTable details = r.getDetails();
		setFaceUpCards(details.getDrawnCardList());
		fRemainingCards = details.getRemainingCards();
		fExhausted = details.getExhausted();
		fDeckSize = details.getDeckSize();
		if (details.getThreeLocos()) {
			playSound(SoundManager.CARD_SHUFFLED);
			help(HELP_3_LOCOS, null);
		}
		publish(new TableFlushedEvent(details.getThreeLocos()));
		if (fController != null)
			fController.deckChanged();
		fireStateChange();
		repaint();
	}

	private void ticket(Ticket r) {
		TTPBRequest.TTRequestTicket details = r.getDetails();
		TTPlayer p = findPlayerByID(r.getPlayerID());
		// The count of tickets left is updated even when the player is unknown.
		if (details.hasRemainingTickets())
			fRemainingTickets = details.getRemainingTickets();
		if (p == null)
			return;
		// A kept count of -1 marks tickets being offered, not kept.
		if (details.getKeptTicketsCount() == -1) {
			// tickets offered
			if (p == fMe && fMap != null) {
				fPresentedTickets = new ArrayList<TTTicketCard>(fMap.deserializeTickets(details.getTicketList()));
				fHowManyTickets = Math.min(fMap.getChooseMinTickets(), fPresentedTickets.size());
				fFirstTicketChoosing = false;
				setState(TTPB.GameState.CHOOSE_TICKET_STATE);
				setMyPlayerState(PlayerState.kChooseTicketsState);
				help(HELP_RECEIVED_TICKETS, null);
			}
		} else {
			// tickets kept
			if (p == fMe) {
				List<TTTicketCard> original = fMap != null ? fMap.deserializeTickets(details.getTicketList()) : null;
				// Kept indices refer to the tickets sent in this request, or to those presented
				// when it sends none. Indices out of range are skipped.
				if (original == null || original.isEmpty())
					original = fPresentedTickets;
				if (original != null)
					for (int k : details.getKeptList())
						if (k >= 0 && k < original.size())
							fMe.add(original.get(k));
				fPresentedTickets = null;
				fHowManyTickets = 0;
				setMyPlayerState(PlayerState.kTicketsChosenState);
				if (fFirstTicketChoosing) {
					fFirstTicketChoosing = false;
					fMe.setGotFirstTickets(true);
					// After the first choice the local player waits for the server's next turn
					// request.
					setState(TTPB.GameState.WAITING_GAME_STATE);
					publish(new FirstTicketsChosenEvent(fMe));
				}
			} else {
				p.keepTickets(details.getKeptTicketsCount());
				p.setLastPlayerAction(new TTLastPlayerAction(TTLastPlayerAction.Type.TICKETS_KEPT, details.getKeptTicketsCount()));
				help(HELP_KEPT_TICKETS_LURKER, new Object[] { p.getName(), details.getKeptTicketsCount() });
			}
		}
		fireStateChange();
		repaint();
	}

	private void claimedRoute(ClaimedRoute r) {
		TTPBRequest.TTRequestClaimedRoute details = r.getDetails();
		TTPlayer p = findPlayerByID(r.getPlayerID());
		if (p == null || fMap == null)
			return;
		TTRoute route = fMap.deserializeRoute(details.getRoute());
		Hand hand = Hand.fromPB(details.getHand(), fMap);
		claimed(p, route, hand);
	}

	/** A player's claim of a route with these cards (a tunnel's extra cards included). */
	private void claimed(TTPlayer p, TTRoute route, Hand hand) {
		// This snapshot taken before the play lets only the tickets completed by this claim be
		// published.
		List<TTTicketCard> doneBefore = new ArrayList<TTTicketCard>(p.getCompletedTickets());
		if (p == fMe)
			p.play(hand, route, null);
		else
			p.fakeplay(hand, route);
		p.setLastPlayerAction(new TTLastPlayerAction(route.isTunnel() ? TTLastPlayerAction.Type.TUNNEL_CLAIMED : TTLastPlayerAction.Type.CLAIM));
		if (ttController() != null)
			ttController().claim(route, getPlayerIndex(p));
		if (p == fMe) {
			setMyPlayerState(PlayerState.kClaimingState);
			help(HELP_YOU_CLAIMED, new Object[] { route.getCity1().getName(), route.getCity2().getName() });
		} else
			help(HELP_PLAYER_CLAIMED, new Object[] { p.getName(), route.getCity1().getName(), route.getCity2().getName() });
		playSound(route.isTunnel() ? SoundManager.TUNNEL_CLAIMED : route.isFerry() ? SoundManager.FERRY_CLAIMED : SoundManager.ROUTE_CLAIMED);
		if (p == fMe)
			publish(new RouteClaimedEvent(p, route));
		if (p == fMe)
			for (TTTicketCard ticket : p.getCompletedTickets())
				if (!doneBefore.contains(ticket))
					publish(new TicketCompletedEvent(ticket));
		// Cars only drop on a claim, so the last-turn check is done here.
		checkLastTurn(p);
		fireStateChange();
		repaint();
	}

	private void claimedCity(ClaimedCity r) {
		TTPBRequest.TTRequestClaimedCity details = r.getDetails();
		TTPlayer p = findPlayerByID(r.getPlayerID());
		if (p == null || fMap == null)
			return;
		TTCity city = fMap.deserializeCity(details.getCity().getId());
		Hand hand = Hand.fromPB(details.getHand(), fMap);
		p.play(hand, city, null);
		p.setLastPlayerAction(new TTLastPlayerAction(TTLastPlayerAction.Type.STATION));
		if (ttController() != null)
			ttController().displayStation(p);
		playSound(SoundManager.STATION_BUILT);
		help(p == fMe ? HELP_YOU_CLAIMED_CITY : HELP_PLAYER_CLAIMED_CITY, new Object[] { p.getName(), city.getName() });
		fireStateChange();
		repaint();
	}

	private void claimedTunnel(ClaimedTunnel r) {
		TTPBRequest.TTRequestClaimedTunnel details = r.getDetails();
		TTPlayer p = findPlayerByID(r.getPlayerID());
		if (p == null || fMap == null)
			return;
		TTRoute route = fMap.deserializeRoute(details.getClaimedRoute());
		Hand hand = Hand.fromPB(details.getHand(), fMap);
		Hand removed = details.hasRemovedHand() ? Hand.fromPB(details.getRemovedHand(), fMap) : null;
		if (!details.getSuccess()) {
			// the player can't pay the extra cards: the turn is lost
			p.setLastPlayerAction(new TTLastPlayerAction(TTLastPlayerAction.Type.TUNNEL_FAILED));
			playSound(SoundManager.TUNNEL_FAILED);
			help(p == fMe ? HELP_YOU_CLAIMED_TUNNEL_FAILURE : HELP_PLAYER_CLAIMED_TUNNEL_FAILURE, new Object[] { p.getName() });
			clearTunnel();
		} else if (!details.getConfirmation() && removed != null && removed.size() > 0) {
			// the player must pay the extra cards or give up
			if (p == fMe) {
				fTunnelPhase = true;
				setState(TTPB.GameState.WAITING_TUNNEL_CONFIRMATION_STATE);
				setMyPlayerState(PlayerState.kChooseColorState);
			} else
				fTunnelWaitPhase = true;
			help(p == fMe ? HELP_YOU_CLAIMED_TUNNEL : HELP_PLAYER_CLAIMED_TUNNEL, new Object[] { p.getName(), removed.size() });
			fireStateChange();
			if (p == fMe && ttController() != null)
				ttController().askTunnel(route, hand, removed);
		} else if (!details.getConfirmation()) {
			// no extra card: the route is claimed at once
			clearTunnel();
			claimed(p, route, hand);
			// claimed() has already refreshed the screen, hence the early return.
			return;
		} else if (details.getAccepted() == 1 || details.getAccepted() == 2) {
			Hand paid = new Hand();
			paid.add(hand);
			if (details.hasExchangedHand()) {
				Hand exchanged = Hand.fromPB(details.getExchangedHand(), fMap);
				// The exchanged hand holds pairs: card i is taken out of the extra cards and card
				// i+1 goes in. Four cards make two swaps; an odd last card is ignored.
				for (int i = 0; i + 1 < exchanged.size(); i += 2) {
					removed.removeByIdentity(exchanged.get(i));
					removed.add(exchanged.get(i + 1));
				}
			}
			if (removed != null)
				paid.add(removed);
			clearTunnel();
			claimed(p, route, paid);
			return;
		} else {
			// refused
			p.setLastPlayerAction(new TTLastPlayerAction(TTLastPlayerAction.Type.TUNNEL_REFUSED));
			help(p == fMe ? HELP_YOU_CLAIMED_TUNNEL_REFUSED : HELP_PLAYER_CLAIMED_TUNNEL_REFUSED, new Object[] { p.getName() });
			clearTunnel();
		}
		fireStateChange();
		repaint();
	}

	private void clearTunnel() {
		fTunnelPhase = false;
		fTunnelWaitPhase = false;
		fTunnelConfirmationWaitPhase = false;
	}

	private void checkLastTurn(TTPlayer p) {
		// This triggers only once per game, for the first player to reach 2 cars or fewer.
		if (fLastPlayer == null && p.getNbTrainCar() <= VICTORY_CONDITION) {
			fLastPlayer = p;
			fLastTurnAlert = true;
			if (fController != null) {
				fController.setLastHand(true);
				fController.alert(ALERT_LAST_TURN, new Object[] { p.getName() });
			}
			help(HELP_LAST_TURN, new Object[] { p.getName() });
		}
	}

	private void score(Score r) {
		TTPBRequest.TTRequestScore details = r.getDetails();
		Map<String, Integer> bonus = fMap != null ? fMap.getBonusMap() : Collections.<String, Integer> emptyMap();
		for (TTPBRequest.TTRequestScore.PlayerScore ps : details.getPlayerList()) {
			TTPlayer p = findPlayerByID(ps.getPlayerId());
			if (p == null)
				continue;
			if (fMap != null) {
				List<TTTicketCard> tickets = fMap.deserializeTickets(ps.getTicketList());
				// The player's tickets are only replaced when the score lists some.
				if (!tickets.isEmpty()) {
					p.getTickets().clear();
					for (TTTicketCard ticket : tickets)
						p.add(ticket);
				}
				List<TTRoute> stationRoutes = new ArrayList<TTRoute>();
				for (TTPB.Route route : ps.getStationRouteList())
					stationRoutes.add(fMap.deserializeRoute(route));
				p.setStationRoutes(stationRoutes);
			}
			// Slot 0 holds the sum and slots 1 onwards each ticket's score: 5 and -8 give {-3, 5,
			// -8}.
			int[] ticketsScore = new int[ps.getTicketScoreCount() + 1];
			for (int i = 0; i < ps.getTicketScoreCount(); i++) {
				ticketsScore[i + 1] = ps.getTicketScore(i);
				ticketsScore[0] += ps.getTicketScore(i);
			}
			p.addTicketsScore(ticketsScore);
			// Adding the difference sets the total to the server's score.
			p.addScore(ps.getScore() - p.getScore());
		}
		fLongestPaths.clear();
		for (TTPBRequest.TTRequestScore.Path path : details.getLongestPathList()) {
			List<TTRoute> routes = new ArrayList<TTRoute>();
			if (fMap != null)
				for (TTPB.Route route : path.getRouteList())
					routes.add(fMap.deserializeRoute(route));
			fLongestPaths.add(routes);
		}
		for (TTPBRequest.TTRequestScore.BonusWinners winners : details.getBonusWinnersList()) {
			// The bonus is worth the map's points for that name, or 10 when the map gives none.
			int points = bonus.containsKey(winners.getName()) ? bonus.get(winners.getName()) : 10;
			for (int id : winners.getPlayerIdList()) {
				TTPlayer p = findPlayerByID(id);
				if (p == null)
					continue;
				if ("longest".equals(winners.getName()))
					p.wonLonguestPath(points);
				else if ("tickets".equals(winners.getName()))
					p.wonMaxCompletedTickets(points);
				else if ("explorer".equals(winners.getName()))
					p.wonAsianExplorer(points);
			}
		}
		fWinners.clear();
		// Starting at MIN_VALUE keeps all-negative scores working; every player on the best score
		// is a winner.
		int best = Integer.MIN_VALUE;
		for (Player p : fPlayers)
			best = Math.max(best, p.getScore());
		for (Player p : fPlayers)
			if (p.getScore() == best)
				fWinners.add((TTPlayer) p);
		fStationsRoutesPath = hasStations();
		fLongestPath = !fLongestPaths.isEmpty();
		fScorePhase = true;
		fEndGame = true;
		fLastTurnAlert = false;
		setState(TTPB.GameState.END_OF_GAME_STATE);
		if (fController != null)
			fController.setLastHand(false);
		// The help names the first winner, or an empty name when there are none.
		help(HELP_PLAYER_WON_GAME, new Object[] { fWinners.isEmpty() ? "" : fWinners.get(0).getName() });
		fireStateChange();
		repaint();
	}

	private void chat(ChatRequest r) {
		if (fController == null)
			return;
		if (r.getChatMsgString() != null && !r.getChatMsgString().isEmpty())
			fController.chat(r.getSender(), r.getChatMsgString());
		else
			fController.chat(r.getSender(), r.getChatMsg());
	}

	/* ================================================================ the local player's actions */

	/** The face-up slot this card lies in on this table, or -1 if it isn't face up here. */
	public int getSlot(TTTrainCarCard card) {
		synchronized (fDrawnCardLock) {
			for (int i = 0; i < NB_FACE_UP; i++)
				if (fDrawnCards[i] == card)
					return i;
		}
		return -1;
	}

	/** He draws a card: a face-up one or the deck's (its back). */
	public void drawCard(TTPlayer player, TTTrainCarCard card) {
		if (player != fMe || fMe == null || !isDrawingPhase())
			return;
		int slot = -1;
		synchronized (fDrawnCardLock) {
			for (int i = 0; i < NB_FACE_UP; i++)
				if (fDrawnCards[i] == card)
					slot = i;
		}
		// Slot -1 sends a draw from the deck; any other card must be face up.
		if (slot < 0 && card != TTTrainCarCard.BACKCARD)
			return;
		// A face-up locomotive can't be taken as the second card.
		if (slot >= 0 && fWaitingSecondCard && card.isLoco())
			return;
		setMyPlayerState(PlayerState.kDrawingCardState);
		send(new GameAction(fMe.toPBPlayer(), slot));
	}

	/** He asks for tickets. */
	public void askForTickets() {
		// Nothing is asked when no tickets are left.
		if (fMe == null || !isPlayPhase() || fRemainingTickets <= 0)
			return;
		setMyPlayerState(PlayerState.kQueryingTicketsState);
		send(new GameAction(fMe.toPBPlayer()));
	}

	/** He keeps the tickets of these indices among those presented. */
	public void sendKeptTickets(List<?> kept) {
		if (fPresentedTickets == null)
			return;
		List<Integer> indices = new ArrayList<Integer>();
		// Every element must be an Integer, or the cast throws.
		for (Object k : kept)
			indices.add((Integer) k);
		send(new Ticket(indices, 0));
	}

	/** He claims the route with these cards. */
	public void claimRoute(TTRoute route, Hand hand) {
		if (fMe == null || !isPlayPhase() || !canClaim(route))
			return;
		setMyPlayerState(PlayerState.kClaimingState);
		send(new GameAction(fMe.toPBPlayer(), hand.toPBHand(), route.toPB()));
	}

	/** He builds a station in the city with these cards. */
	public void claimCity(TTCity city, Hand hand) {
		if (fMe == null || !isPlayPhase())
			return;
		send(new GameAction(fMe.toPBPlayer(), hand.toPBHand(), city.toPB()));
	}

	/** He must choose the colour of the cards to claim the route with, among the cards of choices. */
	public void askTunnelColor(TTRoute route, Hand choices) {
		fColorRoute = route;
		fTunnelColor = choices;
		setMyPlayerState(PlayerState.kChooseColorState);
		fireStateChange();
	}

	/** He chose the colour to claim the route with. */
	public void claimTunnel(Integer color) {
		TTRoute route = fColorRoute;
		// The pending colour choice is cleared first, so the question ends even when no claim is
		// sent.
		fTunnelColor = null;
		fColorRoute = null;
		if (route == null || fMe == null || color == null)
			return;
		Hand hand = fMe.buildHand(route, color);
		if (hand != null)
			claimRoute(route, hand);
		fireStateChange();
	}

	/** His answer to the tunnel's extra cards: 0 gives up, 1 pays, 2 pays with tunnel cards first. */
	public void buildTunnel(int accepted) {
		// Only one answer is sent per tunnel phase.
		if (!fTunnelPhase)
			return;
		fTunnelPhase = false;
		fTunnelConfirmationWaitPhase = true;
		send(new ClaimedTunnel(accepted));
		fireStateChange();
	}

	private void send(GameRequest r) {
		if (fClient == null) {
			log.warn("no connection to send " + r);
			return;
		}
		fClient.send(r);
	}

	/* ================================================================ players */

	public List<Player> getPlayers() {
		return fPlayers;
	}

	public int getNbPlayers() {
		return fPlayers.size();
	}

	public Player getMe() {
		return fMe;
	}

	public TTPlayer getTTMe() {
		return fMe;
	}

	public int getMeIndex() {
		int index = fPlayers.indexOf(fMe);
		// An unseated player counts as index 0.
		return index < 0 ? 0 : index;
	}

	public TTPlayer getCurrentPlayer() {
		return fCurrentPlayer;
	}

	public Player getPlayerByIndex(int index) {
		return index >= 0 && index < fPlayers.size() ? fPlayers.get(index) : null;
	}

	public int getPlayerIndex(TTPlayer player) {
		return fPlayers.indexOf(player);
	}

	public boolean isPlayerTurn(TTPlayer player) {
		return player != null && player == fCurrentPlayer && !fEndGame;
	}

	/** The player's colour (avatar). */
	/** The player's colour; one the server gave none has the colour of his place at the table. */
	public int getPlayerColor(Player player) {
		if (player == null)
			return 0;
		// A player without a colour gets his seat modulo 5: index 7 gives 2.
		return player.getColor() >= 0 ? player.getColor() : Math.max(0, fPlayers.indexOf(player)) % 5;
	}

	public int getPlayerColorByIndex(int index) {
		return getPlayerColor(getPlayerByIndex(index));
	}

	public List<TTPlayer> getWinners() {
		return fWinners;
	}

	/** Whether the local player is among the winners. */
	public boolean aimWinner() {
		return fMe != null && fWinners.contains(fMe);
	}

	public PlayerState getMyPlayerState() {
		return fMyPlayerState;
	}

	public TTPlayer findPlayerByID(int id) {
		for (Player p : fPlayers)
			if (p.getID() == id)
				return (TTPlayer) p;
		return null;
	}

	/** The lurker watches: he has no seat. */
	public boolean isLurking() {
		// Before the start, a known local player counts as seated; after it, he must be in the
		// list.
		return fMe == null || fStarted && !fPlayers.contains(fMe);
	}

	/** The local player created the table: he starts the game. */
	public boolean isTableLeader() {
		// The leader is the first player in the list.
		return fMe != null && !fPlayers.isEmpty() && fPlayers.get(0) == fMe;
	}

	/** The table waits for players to sit down. */
	public boolean isWaitingPlayers() {
		return !fStarted;
	}

	/** The table waits for the other players' choices (their first tickets). */
	public boolean isWaitingOtherPlayers() {
		return fStarted && fState == TTPB.GameState.WAITING_GAME_STATE;
	}

	public boolean isInGame() {
		return fStarted && !fEndGame;
	}

	/** The local player's cards and tickets are shown. */
	public boolean displayCards() {
		return fMe != null && !isLurking();
	}

	/* ================================================================ phases */

	public TTPB.GameState getState() {
		return fState;
	}

	/** It is the local player's turn (acting, drawing his second card, choosing tickets, paying a tunnel). */
	public boolean isMyTurn() {
		// The waiting, not-my-turn and first-ticket states don't count as his turn, even when he
		// is the current player.
		return fMe != null && fCurrentPlayer == fMe && !fEndGame && fState != TTPB.GameState.WAITING_GAME_STATE
				&& fState != TTPB.GameState.NOT_MY_TURN_STATE && fState != TTPB.GameState.CHOOSE_1ST_TICKET_STATE;
	}

	/** He may draw a card: at the start of his turn or for his second card. */
	public boolean isDrawingPhase() {
		return isMyTurn() && (fState == TTPB.GameState.WAITING_ACTION_STATE || fState == TTPB.GameState.WAITING_SECOND_CARD_STATE);
	}

	/** He may act: draw, claim or ask for tickets. */
	public boolean isPlayPhase() {
		return isMyTurn() && fState == TTPB.GameState.WAITING_ACTION_STATE;
	}

	public boolean isScorePhase() {
		return fScorePhase;
	}

	public boolean isChooseTicketPhase() {
		return fState == TTPB.GameState.CHOOSE_TICKET_STATE || fState == TTPB.GameState.CHOOSE_1ST_TICKET_STATE;
	}

	public boolean isFirstTicketChoosing() {
		return fFirstTicketChoosing;
	}

	/** He drew a card and must draw another one. */
	public boolean isWaitingSecondCard() {
		return fWaitingSecondCard && fCurrentPlayer == fMe;
	}

	/** The current player is drawing his second card. */
	public boolean isSecondCard() {
		return fSecondCard;
	}

	/** He must pay the tunnel's extra cards or give up. */
	public boolean isTunnelPhase() {
		return fTunnelPhase;
	}

	/** Another player must pay a tunnel's extra cards. */
	public boolean isTunnelWaitPhase() {
		return fTunnelWaitPhase;
	}

	/** He answered for the tunnel; the server's word is awaited. */
	public boolean isTunnelConfirmationWaitPhase() {
		return fTunnelConfirmationWaitPhase;
	}

	public boolean isAskingTunnelColor() {
		return fTunnelColor != null;
	}

	/** The cards (one a colour) he chooses the colour of a claim from; null when none is asked. */
	public Hand getTunnelColor() {
		return fTunnelColor;
	}

	/** A player has 2 cars or less: everyone plays a last turn. */
	public boolean isLastTurnAlert() {
		return fLastTurnAlert;
	}

	public boolean isEndGame() {
		return fEndGame;
	}

	/** The scores show the longest paths. */
	public boolean isLongestPath() {
		return fLongestPath;
	}

	/** The scores show the routes the stations use. */
	public boolean isStationsRoutesPath() {
		return fStationsRoutesPath;
	}

	/* ================================================================ data */

	public boolean hasStations() {
		return fMap != null && fMap.hasStations();
	}

	public boolean hasTicketsStringTop() {
		return fMap != null && fMap.topTicketsString();
	}

	/** The points of a route of this length (TTPlayer scores the same). */
	public int getRouteScore(int length) {
		if (length <= 0)
			return 0;
		return ROUTE_SCORES[Math.min(length, ROUTE_SCORES.length - 1)];
	}

	public boolean canClaim(TTRoute route) {
		return getCannotClaimReason(route).reason == RouteClaimRule.YES_YOU_CAN;
	}

	/** Why the local player can't claim the route; YES_YOU_CAN when he can. */
	public RouteClaimRule getCannotClaimReason(TTRoute route) {
		// A null route or an unseated player is reported as the route being claimed by another
		// player.
		if (route == null || fMe == null)
			return new RouteClaimRule(RouteClaimRule.ANOTHER_PLAYER_ALREADY_CLAIMED_THIS_ROUTE);
		if (fMe.hasClaimedRoute(route))
			return new RouteClaimRule(RouteClaimRule.YOU_ALREADY_CLAIMED_THIS_ROUTE);
		if (route.isDouble() && route.getDouble() != null && fMe.hasClaimedRoute(route.getDouble()))
			return new RouteClaimRule(RouteClaimRule.YOU_ALREADY_CLAIMED_THE_PARALLEL_ROUTE);
		int mono = fMap != null ? fMap.getMaxPlayersForMonoRoutes() : 3;
		for (Player o : fPlayers) {
			TTPlayer p = (TTPlayer) o;
			if (p == fMe)
				continue;
			if (p.hasClaimedRoute(route))
				return new RouteClaimRule(RouteClaimRule.ANOTHER_PLAYER_ALREADY_CLAIMED_THIS_ROUTE);
			// Another player's claim on the parallel route only blocks when the table has no more
			// players than the map's limit for mono routes, 3 by default.
			if (route.isDouble() && route.getDouble() != null && fPlayers.size() <= mono && p.hasClaimedRoute(route.getDouble()))
				return new RouteClaimRule(RouteClaimRule.ANOTHER_PLAYER_ALREADY_CLAIMED_THE_PARALLEL_ROUTE);
		}
		// The cars needed are the points plus the mountain count: 4 and 1 need 5 cars.
		int cars = route.getPoints() + route.nbrMountainX();
		if (fMe.getNbTrainCar() < cars)
			return new RouteClaimRule(RouteClaimRule.ONLY_N_CARS_LEFT, fMe.getNbTrainCar());
		return new RouteClaimRule(RouteClaimRule.YES_YOU_CAN);
	}

	/** The face-up cards (null where the slot is empty). */
	public TTTrainCarCard[] getDrawnCards() {
		return fDrawnCards;
	}

	/** Held while the face-up cards are read or changed. */
	public Object getDrawnCardLock() {
		return fDrawnCardLock;
	}

	public List<TTTicketCard> getPresentedTickets() {
		return fPresentedTickets;
	}

	/** How many of the tickets presented he must keep at least. */
	public int getHowManyTickets() {
		return fHowManyTickets;
	}

	public int getRemainingTickets() {
		return fRemainingTickets;
	}

	/** The cards left to draw: the deck and the discard pile. */
	public int getRemainingCards() {
		return fRemainingCards;
	}

	/** The draw pile and the discard pile are both empty: no card left to draw from the deck. */
	public boolean isExhausted() {
		return fExhausted;
	}

	public int getDeckSize() {
		return fDeckSize;
	}

	/** The image of the ticket: the map archive's, a blank card when there is none. */
	public Pixmap getTicketImage(int ticketId) {
		synchronized (fTicketImages) {
			Pixmap image = fTicketImages.get(ticketId);
			// Every image is cached, blanks included, so a blank stays even if the archive arrives
			// later.
			if (image == null) {
				Object archived = fMapArchive != null ? fMapArchive.get(String.format("ticket%d.png", ticketId)) : null;
				image = archived instanceof Pixmap ? (Pixmap) archived : GraphicToolkit.createBlank("ticket" + ticketId, 250, 160);
				fTicketImages.put(ticketId, image);
			}
			return image;
		}
	}

	/* ================================================================ media */

	public void animate(Animation animation) throws InterruptedException {
		if (fController != null)
			fController.animate(animation, ANIMATION_FRAMES);
	}

	public void playSound(int sound) {
		if (fSoundManager != null)
			fSoundManager.play(sound);
	}

	public void stopSound(int sound) {
		if (fSoundManager != null)
			fSoundManager.stop(sound);
	}

	public void fadeSound(int sound, int fadeTime, float toVolume, boolean stopAfterFade) {
		if (fSoundManager != null)
			fSoundManager.fade(sound, fadeTime, toVolume, stopAfterFade);
	}

	/* ================================================================ telling the others */

	/** Posts the event on the game's bus: its controller's (the view's), else its own. */
	public void publish(TTGameEvent event) {
		// The controller's bus is preferred; with neither a controller nor a bus, the event is
		// dropped.
		if (ttController() != null)
			ttController().publish(event);
		else if (fEventBus != null)
			fEventBus.post(event);
	}

	private void setState(TTPB.GameState state) {
		// An event is only published when the state actually changes. setMyPlayerState, in
		// contrast, publishes on every call.
		if (fState == state)
			return;
		fState = state;
		publish(new ClientStateChangedEvent(state));
	}

	private void setMyPlayerState(PlayerState state) {
		fMyPlayerState = state;
		if (fMe != null)
			publish(new PlayerStateChangedEvent(fMe, state));
	}

	/** The game screen's controller, when the game has one. */
	private TTController ttController() {
		return fController instanceof TTController ? (TTController) fController : null;
	}

	private void fireStateChange() {
		if (fController != null)
			fController.fireStateChange();
	}

	private void repaint() {
		if (fController != null)
			fController.repaintView();
	}

	private void help(int message, Object[] params) {
		if (fController != null)
			fController.help(message, params);
	}

	private void firePlayerListChanged() {
		// Listeners get a copy of the list, not the live one.
		List<Player> players = new Vector<Player>(fPlayers);
		for (PlayerListChangeListener listener : fPlayerListeners)
			listener.playerChanged(players);
	}

	private static TTTrainCarCard cardOfColor(int color) {
		return color > 0 ? TTTrainCarCard.createCardByColor(color) : null;
	}

	private void setFaceUpCards(List<Integer> colors) {
		synchronized (fDrawnCardLock) {
			for (int i = 0; i < NB_FACE_UP; i++)
				fDrawnCards[i] = i < colors.size() ? cardOfColor(colors.get(i)) : null;
		}
	}
}
