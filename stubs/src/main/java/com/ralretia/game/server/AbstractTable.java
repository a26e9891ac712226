/*
 * Stand-in for the framework's AbstractTable: a game room on the server. It seats players (with the join checks:
 * open seat, not banned, karma, map rights through canJoin), lurkers, relays chat, hands the game's requests to the
 * subclass, puts a bot in the seat of a player who leaves a game in play, records the outcome with the end-of-game
 * services, and closes when no human is left. Everything that changes a table holds its lock.
 */
package com.ralretia.game.server;

import com.ralretia.game.Broadcaster;
import com.ralretia.game.FrameworkGameClient;
import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.bot.BotClientWrapper;
import com.ralretia.game.bot.BotFactory;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.states.BaseState;
import com.ralretia.game.states.Context;
import com.ralretia.ranking.EndOfGame;
import com.ralretia.ranking.GameStatistics;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientLeaveGameRequest;
import com.ralretia.req.ClientPlayerInfoChangedRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ServerNewPlayerRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTable implements Table, Broadcaster {

	private static final Logger log = LoggerFactory.getLogger(AbstractTable.class);

	private static final AtomicInteger fNextID = new AtomicInteger(1);

	protected CoreTable gameTable;
	protected ServerTableContext serverContext;
	protected final int fID;
	protected String fStringID;
	/** The game's id, given when it starts. */
	protected long fTableID = -1;
	protected String fName;
	protected String fPassword;
	protected boolean fRated;
	protected boolean fLurkable;
	protected boolean fResurrected;
	protected boolean fGotStartMessage;
	protected boolean fLogged;
	protected boolean fForNewbies;
	protected int fNbBots;
	protected int fMinKarma;
	protected int fNbGames;
	/** The players of a resumed game, as checkpointed, waiting for them to come back. */
	protected List<Player> fPlayerChk = new ArrayList<Player>();
	/** The player whose view lurkers get. */
	protected Player fLurkedPlayer;
	protected byte[] fLastCheckpoint;
	protected PBGame.GameData fGameData;

	private final List<GameClient> fLurkers = new CopyOnWriteArrayList<GameClient>();
	private final List<Player> fWinners = new ArrayList<Player>();
	private final TimeKeeper fTimeKeeper = new TimeKeeperImpl();
	private PBGame.GameOutcome fGameOutcome;
	private GameClient fLeavingClient;
	private GameClient fLeader;
	private int fNextPlayerID = 0;
	private boolean fClosed;

	/** A new table, as a player creates it. */
	public AbstractTable(CoreTable table, ServerTableContext context, String name, String pass, boolean unrated,
			boolean lurkable, int nbbots, int minkarma, PBGame.GameData gamedata) {
		this(table, context, name, -1, pass, !unrated, lurkable);
		fNbBots = nbbots;
		fMinKarma = minkarma;
		fGameData = gamedata;
	}

	/** A table of a game already numbered. */
	public AbstractTable(CoreTable table, ServerTableContext context, String name, long tableid, String pass,
			boolean rated, boolean lurkable) {
		gameTable = table;
		serverContext = context;
		fID = fNextID.getAndIncrement();
		fStringID = Integer.toString(fID);
		fTableID = tableid;
		fName = name;
		fPassword = pass;
		fRated = rated;
		fLurkable = lurkable;
	}

	/** A table resuming a checkpointed game, whose players come back to it. */
	public AbstractTable(CoreTable table, ServerTableContext context, String name, long tableid, String pass,
			int nbgames, boolean now, boolean rated, boolean lurkable) {
		this(table, context, name, tableid, pass, rated, lurkable);
		fNbGames = nbgames;
		fResurrected = true;
	}

	// ---- what the game's table says

	public abstract boolean isTableComplete();

	public abstract boolean gameStarted();

	/** A client was seated (his player is in the players' list). */
	public abstract void clientJoining(GameClient c, boolean resurrected);

	/** Finds the players who have not acted in time; they are added to toreap (or leave at once when it is null). */
	public abstract void verifyTimeout(List<GameClient> toreap);

	public abstract boolean canLurk(GameClient c);

	public abstract boolean isLurkable();

	public abstract PBGame.GameData getGameData(int pid);

	/** The game as checkpointed last. */
	public abstract byte[] getGameData();

	public abstract void checkpoint() throws IOException;

	/** Sends the lurked player's view to a new lurker. */
	public abstract void sendState(GameClient c);

	public abstract int getMaxPlayerNumber();

	/** Sends the game as it stands to a client coming to a seat in play. */
	public abstract void synchronize(GameClient client);

	/** The game's side of a seat changing client. */
	public abstract void hotSwapImpl(GameClient oldClient, GameClient newClient);

	public abstract void shutdown();

	public abstract GameStatistics getStatistics();

	public abstract String getGameType();

	/** Whether lurkers' chat reaches the players of the table. */
	protected abstract boolean allowChatToLocalPlayers();

	// ---- identity and state

	public int getID() {
		return fID;
	}

	public String getIDString() {
		return fStringID;
	}

	public long getTableID() {
		return fTableID;
	}

	public String getName() {
		return fName;
	}

	public List<Player> getPlayers() {
		return gameTable.getPlayers();
	}

	public int getNbPlayers() {
		return getPlayers().size();
	}

	public boolean isRated() {
		return fRated;
	}

	public boolean getAccessStatus() {
		return fPassword != null && !fPassword.isEmpty();
	}

	public BaseState getState() {
		return getStateMachine() != null ? getStateMachine().getState() : null;
	}

	public ServerTableContext getServerContext() {
		return serverContext;
	}

	public Context getStateMachine() {
		return gameTable.getStateMachine();
	}

	public TimeKeeper getTimeKeeper() {
		return fTimeKeeper;
	}

	public int getMinKarma() {
		return fMinKarma;
	}

	public int getNbBots() {
		return fNbBots;
	}

	public boolean isForNewbies() {
		return fForNewbies;
	}

	public void setForNewbies(boolean forNewbies) {
		fForNewbies = forNewbies;
	}

	public synchronized boolean isGameEnded() {
		BaseState state = getState();
		return fGameOutcome != null || (state != null && state.isGameFinishedState());
	}

	public synchronized boolean isClosed() {
		return fClosed;
	}

	/** The players' ids in seat order. */
	public int[] getOrderedIDs() {
		List<Player> players = getPlayers();
		int[] ids = new int[players.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = players.get(i).getID();
		return ids;
	}

	/** The creator of the table, while it waits for its players. */
	public synchronized GameClient getLeader() {
		return fLeader;
	}

	/** A table with a single human and bots. */
	public synchronized boolean isSolo() {
		int humans = 0, bots = 0;
		for (GameClient c : gameTable.getClients())
			if (c.isBot())
				bots++;
			else
				humans++;
		return humans == 1 && bots > 0;
	}

	/** Whether every client but except (null: none) is a bot. */
	public synchronized boolean fullOfBot(GameClient except) {
		for (GameClient c : gameTable.getClients())
			if (c != except && !c.isBot())
				return false;
		return true;
	}

	public PBGame.Table toPBTable() {
		synchronized (this) {
			PBGame.Table.Builder table = PBGame.Table.newBuilder()
					.setId(fID)
					.setRated(fRated)
					.setForNewbies(fForNewbies)
					.setPrivate(getAccessStatus())
					.setAcceptPlayers(acceptPlayers())
					.setLurkable(isLurkable())
					.setMaxPlayers(getMaxPlayerNumber())
					.setMinKarma(fMinKarma);
			if (fName != null)
				table.setName(fName);
			PBGame.GameData data = getGameData(-1);
			if (data != null)
				table.setGameData(data);
			// a resumed game shows its checkpointed players until they are all back
			for (Player p : fResurrected && !gameStarted() ? fPlayerChk : getPlayers())
				if (p != null)
					table.addPlayers(p.toPBPlayer());
			return table.build();
		}
	}

	// ---- seats

	/**
	 * Seats a client: the join checks, then his player takes the next seat; he gets the table (ClientTableRequest
	 * with his player id and the players already there) and the others get ServerNewPlayerRequest.
	 * @return false when he may not join
	 */
	/** The player id the next client to join gets. */
	public synchronized int getPlayerID() {
		return fNextPlayerID;
	}

	/** Seats a client of this process (no password) under the player id given. */
	public synchronized boolean join(GameClient c, int playerID) {
		fNextPlayerID = playerID;
		return join(c, fPassword, 0);
	}

	/** Whether the table was made again from a checkpointed game. */
	public boolean isResurrected() {
		return fResurrected;
	}

	public boolean join(GameClient c, String password) {
		return join(c, password, 0);
	}

	/** As join(c, password); the ClientTableRequest he gets answers his request replyID. */
	public synchronized boolean join(GameClient c, String password, int replyID) {
		if (fClosed)
			return false;
		if (getAccessStatus() && !c.isBot() && !fPassword.equals(password))
			return false;
		if (!canJoin(c, fResurrected))
			return false;
		Player p = c.getPlayer();
		List<PBGame.Player> others = new ArrayList<PBGame.Player>();
		for (Player o : getPlayers())
			others.add(o.toPBPlayer());
		p.setID(fNextPlayerID++);
		if (getPlayers().isEmpty() && !c.isBot())
			fLeader = c;
		getPlayers().add(p);
		clientJoining(c, fResurrected);
		// once the most players have joined, the game may start
		if (!fResurrected && getPlayers().size() >= getMaxPlayerNumber())
			fGotStartMessage = true;
		FrameworkGameClient fc = c.asFrameworkGameClient();
		if (fc != null)
			fc.setTable(this);
		c.setLastActivity(System.currentTimeMillis());
		log.info("[{}/{}] {} joins as {}", fName, fStringID, c.getPlayerString(), p.getID());

		ClientTableRequest reply = new ClientTableRequest(fID, p.getID(), others);
		reply.setId(replyID);
		c.writeRequest(reply);
		for (GameClient o : gameTable.getClients())
			if (o != c)
				o.writeRequest(new ServerNewPlayerRequest(p));
		tableChanged();
		return true;
	}

	/**
	 * The framework's join checks: the table is open (or resuming), the player is not banned, not seated yet and
	 * has the karma the table asks for. Games add theirs (map rights).
	 */
	public synchronized boolean canJoin(GameClient c, boolean resurrected) {
		Player p = c.getPlayer();
		if (fClosed || p == null || p.isBanned())
			return false;
		if (!resurrected && !acceptPlayers())
			return false;
		for (Player o : getPlayers())
			if (o == p || (!c.isBot() && p.getWebsiteID() >= 0 && o.getWebsiteID() == p.getWebsiteID()))
				return false;
		if (!c.isBot() && p.getKarma() < fMinKarma)
			return false;
		return true;
	}

	/** A resumed game that waits for this client's player to come back to his seat. */
	public synchronized boolean waitsFor(GameClient c) {
		if (!fResurrected || fClosed || gameStarted() || c.getPlayer() == null)
			return false;
		for (Player o : getPlayers())
			if (o.getWebsiteID() == c.getPlayer().getWebsiteID())
				return false;
		return canJoin(c, true);
	}

	/** The players of a resumed game, as checkpointed. */
	public synchronized List<Player> getCheckpointedPlayers() {
		return new ArrayList<Player>(fPlayerChk);
	}

	/**
	 * Lets a client watch the game through the lurked player's eyes: he gets the table (ClientTableRequest with no
	 * seat, answering his request replyID), then the game as it stands.
	 */
	public synchronized boolean lurk(GameClient c, int replyID) {
		if (fClosed || fLurkers.contains(c) || !canLurk(c))
			return false;
		fLurkers.add(c);
		ClientTableRequest reply = new ClientTableRequest(fID, -1, new ArrayList<PBGame.Player>());
		reply.setId(replyID);
		c.writeRequest(reply);
		sendState(c);
		log.info("[{}/{}] {} lurks", fName, fStringID, c.getPlayerString());
		return true;
	}

	/**
	 * A client leaves: a lurker just goes; before the game and after it his seat is freed; during it a bot takes
	 * his seat, unless no other human is left, and the game is abandoned. The creator leaving a table that waits
	 * closes it. A table without humans closes.
	 */
	public void playerLeaving(GameClient c) {
		playerLeaving(c, true);
	}

	public void playerLeaving(GameClient c, boolean notify) {
		boolean close = false;
		synchronized (this) {
			if (fLurkers.remove(c))
				return;
			Player p = c.getPlayer();
			int seat = p != null ? getPlayers().indexOf(p) : -1;
			if (seat < 0)
				return;
			FrameworkGameClient fc = c.asFrameworkGameClient();
			if (fc != null)
				fc.setTable(null);
			log.info("[{}/{}] {} leaves", fName, fStringID, c.getPlayerString());
			if (isGameEnded() || !gameStarted()) {
				getPlayers().remove(seat);
				if (notify)
					broadcastAll(new ClientLeaveGameRequest(p.getID(), false));
				if (c == fLeader && !isGameEnded()) {
					fLeader = null;
					close = true;
				}
			} else {
				if (fLeavingClient == null)
					fLeavingClient = c;
				if (fullOfBot(c) || !hotSwap(c)) {
					log.info("[{}/{}] no human left in the game, abandoned", fName, fStringID);
					close = true;
				}
			}
			if (!close && fullOfBot(null))
				close = true;
		}
		if (close)
			serverContext.getTableService().removeTable(fID);
		else
			tableChanged();
	}

	/** A bot takes the seat of the client, with his cards and game. */
	protected boolean hotSwap(GameClient old) {
		BotFactory bots = serverContext.getTableService().getBotFactory();
		if (bots == null)
			return false;
		BotClientWrapper bot = bots.createHotSwapBot(this, old);
		if (bot == null)
			return false;
		int seat = getPlayers().indexOf(old.getPlayer());
		getPlayers().set(seat, bot.getPlayer());
		FrameworkGameClient fc = bot.asFrameworkGameClient();
		if (fc != null)
			fc.setTable(this);
		fNbBots++;
		if (fLurkedPlayer == old.getPlayer())
			fLurkedPlayer = bot.getPlayer();
		hotSwapImpl(old, bot);
		log.info("[{}/{}] {} takes the seat of {}", fName, fStringID, bot.getPlayerString(), old.getPlayerString());
		synchronize(bot);
		return true;
	}

	/**
	 * A player back at the game he left in play takes his seat again from the bot that played it since, with its
	 * cards and game: he gets the table (answering his request replyID), then the game as it stands.
	 * @return false when no bot holds a seat of his
	 */
	public synchronized boolean takeBackSeat(AbstractGameClient c, int replyID) {
		BotFactory bots = serverContext.getTableService().getBotFactory();
		for (GameClient bot : gameTable.getClients()) {
			if (bots == null || !gameStarted() || !bot.isBot()
					|| bot.getPlayer().getWebsiteID() != c.getPlayer().getWebsiteID())
				continue;
			Player p = bots.getPlayerFactory().create(bot.getPlayer(), c.getPlayer().getName(), c, false);
			getPlayers().set(getPlayers().indexOf(bot.getPlayer()), p);
			c.fPlayer = p;
			c.setTable(this);
			fNbBots--;
			if (fLurkedPlayer == bot.getPlayer())
				fLurkedPlayer = p;
			hotSwapImpl(bot, c);
			bots.releaseBot((BotClientWrapper) bot);
			List<PBGame.Player> others = new ArrayList<PBGame.Player>();
			for (Player o : getPlayers())
				if (o != p)
					others.add(o.toPBPlayer());
			ClientTableRequest reply = new ClientTableRequest(fID, p.getID(), others);
			reply.setId(replyID);
			c.writeRequest(reply);
			synchronize(c);
			log.info("[{}/{}] {} takes his seat back from {}", fName, fStringID, c.getPlayerString(), bot.getPlayerString());
			tableChanged();
			return true;
		}
		return false;
	}

	/** Orders the players back into their checkpointed seats (a resumed game). */
	public synchronized void reorderPlayers() {
		final List<Player> order = fPlayerChk;
		getPlayers().sort((a, b) -> Integer.compare(seatOf(order, a), seatOf(order, b)));
	}

	private static int seatOf(List<Player> order, Player p) {
		for (int i = 0; i < order.size(); i++)
			if (order.get(i) != null && order.get(i).getWebsiteID() == p.getWebsiteID())
				return i;
		return Integer.MAX_VALUE;
	}

	/** Every player has just acted (no timeout right at the start). */
	public synchronized void resetActivity() {
		long now = System.currentTimeMillis();
		for (GameClient c : gameTable.getClients())
			c.setLastActivity(now);
	}

	/** The game starts: lurkers see the first seat. */
	public synchronized void setup() {
		if (!getPlayers().isEmpty() && fLurkedPlayer == null)
			fLurkedPlayer = getPlayers().get(0);
		fLeader = null;
		resetActivity();
	}

	/** Closes the table: bots are released, humans are back in the lobby. */
	public void close() {
		List<GameClient> clients;
		synchronized (this) {
			if (fClosed)
				return;
			fClosed = true;
			clients = gameTable.getClients();
			clients.addAll(fLurkers);
			fLurkers.clear();
		}
		for (GameClient c : clients) {
			FrameworkGameClient fc = c.asFrameworkGameClient();
			if (c.isBot()) {
				BotFactory bots = serverContext.getTableService().getBotFactory();
				if (bots != null && c instanceof BotClientWrapper)
					bots.releaseBot((BotClientWrapper) c);
			} else if (fc != null && fc.getTable() == this) {
				fc.setTable(null);
				c.writeRequest(new ClientLeaveGameRequest(c.getPlayer().getID(), false));
			}
		}
		try {
			// a game given up in play is not resumed
			if (gameStarted())
				serverContext.getTableLogService().logEndTable(this);
			shutdown();
		} catch (RuntimeException e) {
			log.error("Table " + fStringID + " shutdown", e);
		}
		log.info("[{}/{}] closed", fName, fStringID);
	}

	// ---- requests

	/**
	 * The framework's requests at a table: chat, a player's new name (sent to every client) and leaving.
	 * @return 0 when handled here, 1 when the game's table should play it
	 */
	public int dispatch(GameRequest req) {
		if (req instanceof ChatRequest) {
			chat((ChatRequest) req);
			return 0;
		}
		if (req instanceof ClientPlayerInfoChangedRequest) {
			req.getFrom().setName(((ClientPlayerInfoChangedRequest) req).getName());
			broadcastAll(req);
			return 0;
		}
		if (req instanceof ClientLeaveGameRequest) {
			GameClient c = req.getFrom() != null ? req.getFrom().getClient() : null;
			if (c != null)
				c.leave(true, false);
			return 0;
		}
		return 1;
	}

	/**
	 * Relays chat: a player's to the players, himself too (his screen shows his line when it comes back; bots answer
	 * another's if they talk) and the lurkers; a lurker's to the lurkers, and to the players when the game allows it.
	 */
	protected synchronized void chat(ChatRequest req) {
		Player from = req.getFrom();
		boolean lurker = from != null && fLurkers.contains(from.getClient());
		if (!lurker || allowChatToLocalPlayers())
			for (GameClient c : gameTable.getClients())
				c.writeRequest(req.duplicate());
		for (GameClient c : fLurkers)
			c.writeRequest(req.duplicate());
		req.release();
	}

	// ---- broadcasting

	public void broadcastAll(GameRequest r) {
		for (GameClient c : gameTable.getClients())
			c.writeRequest(r.duplicate());
		broadcastLurkers(r);
		r.release();
	}

	/** Sends r to every client at the table but from, and to the lurkers. */
	public void broadcast(GameClient from, GameRequest r) {
		for (GameClient c : gameTable.getClients())
			if (c != from)
				c.writeRequest(r.duplicate());
		broadcastLurkers(r);
		r.release();
	}

	/** Sends a copy to each lurker (r stays the caller's). */
	public void broadcastLurkers(GameRequest r) {
		for (GameClient c : fLurkers)
			c.writeRequest(r.duplicate());
	}

	// ---- the end of the game

	public synchronized void addWinner(Player p) {
		if (!fWinners.contains(p))
			fWinners.add(p);
	}

	public synchronized List<Player> getWinners() {
		return new ArrayList<Player>(fWinners);
	}

	public synchronized PBGame.GameOutcome getGameOutcome() {
		return fGameOutcome;
	}

	public synchronized GameClient getLeavingClient() {
		return fLeavingClient;
	}

	/** The players' final scores, by website id, with their games played. */
	public synchronized List<PBGame.FinalScore> legacyFinalScores() {
		List<PBGame.FinalScore> scores = new ArrayList<PBGame.FinalScore>();
		for (Player p : getPlayers())
			scores.add(PBGame.FinalScore.newBuilder()
					.setPlayerId(p.getWebsiteID())
					.setScore(p.getScore())
					.setNbGames(p.getNbGames())
					.build());
		return scores;
	}

	/**
	 * The game ended with this outcome: the end-of-game services count the games played and update the ranks.
	 */
	public void setGameOutcome(PBGame.GameOutcome outcome) {
		synchronized (this) {
			fGameOutcome = outcome;
		}
		log.info("[{}/{}] game {} ended, winners {}", fName, fStringID, fTableID, outcome.getWinnerList());
		EndOfGame endOfGame = serverContext.getTableService().getEndOfGame();
		if (endOfGame == null)
			return;
		try {
			endOfGame.updatePlayerGames(this);
		} catch (RuntimeException e) {
			log.error("Table " + fStringID + ": could not count the games played", e);
		}
		try {
			endOfGame.updateRanksAndStatistics(this);
		} catch (RuntimeException e) {
			log.error("Table " + fStringID + ": could not update the ranks", e);
		}
		try {
			endOfGame.awardAchievements(this);
			endOfGame.storeReplay(this);
		} catch (RuntimeException e) {
			log.error("Table " + fStringID + ": could not store achievements or replay", e);
		}
	}

	@Override
	public String toString() {
		return "[" + fName + "/" + fStringID + "]";
	}
}
