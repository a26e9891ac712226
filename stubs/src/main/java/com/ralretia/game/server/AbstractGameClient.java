/*
 * Stand-in for the framework's AbstractGameClient: a player's connection on the server. It keeps the connection's
 * read and write queues (for the network thread) and dispatches what the player sends: log-in against the
 * player repository, the lobby (table list, chat), creating and joining tables, and the requests of the table he
 * sits at. The framework's checks are here: a banned player creates and joins no table; a guest account plays at
 * most the engine's getMaxGuestGames() games and a trial account getMaxTrialGames(); the game's canCreateTable
 * decides what the player may create (map rights).
 */
package com.ralretia.game.server;

import com.ralretia.dao.PlayerAccount;
import com.ralretia.game.BuddyList;
import com.ralretia.game.FrameworkGameClient;
import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.UserAgent;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientAuthRequest;
import com.ralretia.req.ClientDisconnectRequest;
import com.ralretia.req.ClientLeaveGameRequest;
import com.ralretia.req.ClientTableListRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.LegacyRequest;
import com.ralretia.req.LegacyRequestClassifier;
import com.ralretia.req.OK;
import com.ralretia.req.Request;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.server.Server;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGameClient implements FrameworkGameClient {

	private static final Logger log = LoggerFactory.getLogger(AbstractGameClient.class);

	protected Player fPlayer;
	protected UserAgent fUserAgent = UserAgentImpl.Applet;
	protected volatile Table fLurkedTable;
	protected volatile Table fTable;
	/** The name of a local player's client (one without a connection). */
	protected String fName;
	/** The client's state as the game sets it (a local player is 3, playing). */
	protected int fState;

	private final InetAddress fAddress;
	private final int fPort;
	private final Object fSocket;
	private final Server fServer;
	private final long fConnectionTime = System.currentTimeMillis();
	private final LinkedList<Request> fWriteQueue = new LinkedList<Request>();
	private final LinkedList<Request> fReadQueue = new LinkedList<Request>();
	private GameRequest fReading;
	private ServerContext fContext;
	private PlayerAccount.Kind fKind = PlayerAccount.Kind.guest;
	private BuddyList fBuddyList = new BuddyList();
	private volatile long fLastActivity = System.currentTimeMillis();
	private volatile boolean fLastActivityIsChat;
	private boolean fClosed;

	public AbstractGameClient(InetAddress address, int port, Object sock, Server server) {
		fAddress = address;
		fPort = port;
		fSocket = sock;
		fServer = server;
	}

	/** A client without a connection (a local player). */
	protected AbstractGameClient() {
		this(InetAddress.getLoopbackAddress(), 0, null, null);
	}

	public void setContext(ServerContext context) {
		fContext = context;
	}

	public ServerContext getContext() {
		return fContext;
	}

	// ---- what the game decides

	/** Whether the player may create this table; the game checks its rights. */
	public boolean canCreateTable(ClientTableRequest tr) {
		return fPlayer != null && !fPlayer.isBanned();
	}

	/** Whether the player may create tables at all. */
	public boolean canCreateTable() {
		return fPlayer != null && !fPlayer.isBanned();
	}

	/** How many games a trial account may play. */
	protected int getMaxTrialGames() {
		return 0;
	}

	protected UserAgent fromUserAgent(String userAgent) {
		return UserAgentImpl.valueFromUserAgent(userAgent);
	}

	protected LegacyRequestClassifier getLegacyClassifier() {
		return null;
	}

	public PBGame.Client toPBClient() {
		PBGame.Client.Builder client = PBGame.Client.newBuilder().setId(fPlayer != null ? fPlayer.getWebsiteID() : System.identityHashCode(this));
		if (fPlayer != null)
			client.setPlayer(fPlayer.toPBPlayer());
		return client.build();
	}

	// ---- the connection's queues

	public void writeRequest(Request r) {
		if (r == null)
			return;
		synchronized (fWriteQueue) {
			if (!fClosed) {
				fWriteQueue.addLast(r);
				r = null;
			}
		}
		if (r != null) {
			release(r);
			return;
		}
		if (fServer != null)
			fServer.hasSomethingToWrite(fSocket);
	}

	public void writeRequest(LegacyRequest r) throws IOException {
		writeRequest((Request) r);
	}

	public int readRequest(SocketChannel channel) throws IOException {
		if (fReading == null)
			fReading = new GameRequest();
		int code = fReading.readFromChannel(channel);
		if (code == -2) {
			synchronized (fReadQueue) {
				fReadQueue.addLast(fReading);
			}
			fReading = null;
		}
		return code;
	}

	public Request getNextReadRequest() {
		synchronized (fReadQueue) {
			return fReadQueue.pollFirst();
		}
	}

	public Request getCurrentWriteRequest() {
		synchronized (fWriteQueue) {
			return fWriteQueue.peekFirst();
		}
	}

	public boolean resetWriteRequest() {
		Request done;
		boolean empty;
		synchronized (fWriteQueue) {
			done = fWriteQueue.pollFirst();
			empty = fWriteQueue.isEmpty();
		}
		if (done != null)
			release(done);
		return empty;
	}

	private static void release(Request r) {
		r.release();
	}

	// ---- dispatch

	public void dispatch(GameRequest req) {
		if (req instanceof ClientDisconnectRequest) {
			disconnected();
			return;
		}
		if (req.isPing())
			return;
		if (fPlayer == null) {
			if (req instanceof ClientAuthRequest)
				login((ClientAuthRequest) req);
			else
				error(req, "log in first");
			return;
		}
		fLastActivity = System.currentTimeMillis();
		fLastActivityIsChat = req instanceof ChatRequest;
		req.setFrom(fPlayer);
		if (req instanceof ClientAuthRequest) {
			error(req, "already logged in");
		} else if (req instanceof ClientTableListRequest) {
			List<PBGame.Table> tables = new ArrayList<PBGame.Table>();
			for (Table t : fContext.getTableService().getTablesList())
				tables.add(t.toPBTable());
			ClientTableListRequest list = new ClientTableListRequest(tables);
			list.setId(req.id());
			writeRequest(list);
			fContext.getClientService().watchTables(this);
			fContext.getClientService().tableChanged(null); // the lobby's players come with the next list
		} else if (req instanceof ClientTableRequest) {
			ClientTableRequest tr = (ClientTableRequest) req;
			if (tr.getGameDetail().getJoinOrCreate())
				createTable(tr);
			else
				joinTable(tr);
		} else if (req instanceof ClientPlayerInfoRequest) { // a logged player's account, as the lobby shows it
			FrameworkGameClient c = fContext.getClientService().findClient(((ClientPlayerInfoRequest) req).getPlayer().getWWWId());
			if (c != null && c.getPlayer() != null) {
				ClientPlayerInfoRequest info = new ClientPlayerInfoRequest(c.getPlayer().toPBPlayer());
				info.setId(req.id());
				writeRequest(info);
			}
		} else if (fTable instanceof AbstractTable) {
			AbstractTable table = (AbstractTable) fTable;
			synchronized (table) {
				table.dispatch(req);
			}
		} else if (fLurkedTable instanceof AbstractTable
				&& (req instanceof ChatRequest || req instanceof ClientLeaveGameRequest)) {
			AbstractTable table = (AbstractTable) fLurkedTable;
			synchronized (table) {
				table.dispatch(req);
			}
		} else if (req instanceof ChatRequest) {
			fContext.getChatHandler().lobbyChat(this, (ChatRequest) req);
		} else {
			log.info("{}: {} out of a table, ignored", this, req);
		}
	}

	private void login(ClientAuthRequest auth) {
		fUserAgent = fromUserAgent(auth.getUserAgentString());
		Player p = null;
		PlayerAccount account = null;
		try {
			p = fContext.getPlayerService().createPlayer(auth.getLogin(), auth.getPassword(), this);
			if (p != null)
				account = fContext.getPlayerRepository().findAccount(p.getWebsiteID());
		} catch (RuntimeException e) {
			log.error("Log-in of " + auth.getLogin(), e);
		}
		if (p == null || account == null) {
			log.info("{}: log-in refused for {}", this, auth.getLogin());
			error(auth, "wrong login or password");
			return;
		}
		FrameworkGameClient old = fContext.getClientService().findClient(p.getWebsiteID());
		if (old != null && old != this) {
			log.info("{} logs in again, closing the older connection", p.getName());
			old.leave(true, true);
		}
		fKind = account.kind;
		fPlayer = p;
		p.setClient(this);
		fBuddyList = fContext.getBuddyListService().getBuddyList(p.getWebsiteID());
		if (shouldRegister())
			fContext.getClientService().register(this);
		log.info("{} logged in ({} account, {})", p.getName(), fKind, fUserAgent);
		OK ok = new OK(p.toPBPlayer());
		ok.setId(auth.id());
		writeRequest(ok);
		resume();
	}

	/**
	 * The lobby's resume: after a restart of the server, the table of a checkpointed game in play of the player who
	 * logs in is made again, for him to find in the table list and ask for (joinTable seats him again, and bots take
	 * the bots' seats). The game goes on once all its players are back.
	 */
	private void resume() {
		TableService tables = fContext.getTableService();
		fContext.getLocks().getJoinLock().acquireUninterruptibly();
		try {
			TableLogService.SavedGame saved = fContext.getTableLogService().findSavedGame(fPlayer.getWebsiteID());
			if (saved != null && !tables.hasGame(saved.gameID))
				tables.resumeTable(saved);
		} catch (RuntimeException e) {
			log.error("Resuming the game of " + getPlayerString(), e);
		} finally {
			fContext.getLocks().getJoinLock().release();
		}
	}

	private void createTable(ClientTableRequest tr) {
		if (fTable != null || fLurkedTable != null) {
			error(tr, "already at a table");
			return;
		}
		if (!canCreateTable() || !canCreateTable(tr)) {
			error(tr, "you may not create this table");
			return;
		}
		if (!mayPlayAnotherGame()) {
			error(tr, "no more games for this account");
			return;
		}
		TableService tables = fContext.getTableService();
		if (tables.nbTables() >= ClientService.MAX_TABLES) {
			error(tr, "the server is full");
			return;
		}
		PBRequest.TableRequest.GameDetail detail = tr.getGameDetail();
		String name = detail.hasName() && !detail.getName().isEmpty() ? detail.getName() : fPlayer.getName();
		fContext.getLocks().getJoinLock().acquireUninterruptibly();
		try {
			Table t = tables.createTable(name, detail.getPass(), detail.getUnrated(), detail.getLurkable(),
					detail.getBotNb(), detail.getMinKarma(), tr.getTableData());
			if (!(t instanceof AbstractTable)) {
				error(tr, "could not create the table");
				return;
			}
			AbstractTable table = (AbstractTable) t;
			synchronized (table) {
				if (!table.join(this, detail.getPass(), tr.id())) {
					tables.removeTable(table.getID());
					error(tr, "could not join the table");
					return;
				}
				if (detail.getBotNb() > 0 && fContext.getBotFactory() != null)
					fContext.getBotFactory().fillSeats(table, detail.getBotNb());
				table.dispatch(tr);
			}
		} finally {
			fContext.getLocks().getJoinLock().release();
		}
	}

	private void joinTable(ClientTableRequest tr) {
		if (fTable != null || fLurkedTable != null) {
			error(tr, "already at a table");
			return;
		}
		Table t = fContext.getTableService().getTable(tr.getTableID());
		if (!(t instanceof AbstractTable)) {
			error(tr, "no such table");
			return;
		}
		AbstractTable table = (AbstractTable) t;
		fContext.getLocks().getJoinLock().acquireUninterruptibly();
		try {
			synchronized (table) {
				if (table.waitsFor(this)) { // his seat in a resumed game
					if (!table.join(this, table.fPassword, tr.id()))
						error(tr, "you may not join this table");
					else {
						if (fContext.getBotFactory() != null)
							fContext.getBotFactory().resumeSeats(table);
						table.dispatch(tr);
					}
				} else if (table.acceptPlayers()) {
					if (!mayPlayAnotherGame())
						error(tr, "no more games for this account");
					else if (!table.join(this, tr.getGameDetail().getPass(), tr.id()))
						error(tr, "you may not join this table");
					else
						table.dispatch(tr);
				} else if (table.takeBackSeat(this, tr.id())) {
					// his seat in play again
				} else if (table.gameStarted() && table.lurk(this, tr.id())) {
					fLurkedTable = table;
				} else {
					error(tr, "the table does not take players");
				}
			}
		} finally {
			fContext.getLocks().getJoinLock().release();
		}
	}

	/**
	 * Whether the account may start another game: a member always, a guest below the engine's guest games, a trial
	 * account below getMaxTrialGames(), counted in the repository.
	 */
	protected boolean mayPlayAnotherGame() {
		if (fPlayer == null || fPlayer.isBanned())
			return false;
		if (fKind == PlayerAccount.Kind.member)
			return true;
		Engine engine = Engine.getInstance();
		if (engine == null)
			return false;
		int limit = fKind != PlayerAccount.Kind.guest ? getMaxTrialGames()
				: engine instanceof GameEngine ? ((GameEngine) engine).getMaxGuestGames() : 0;
		try {
			int played = fContext.getPlayerRepository().getGameCount(fPlayer.getWebsiteID(), engine.getGame());
			return played < limit;
		} catch (RuntimeException e) {
			log.error("Game count of " + getPlayerString(), e);
			return false;
		}
	}

	private void error(GameRequest req, String message) {
		ServerErrorRequest error = new ServerErrorRequest(message);
		error.setId(req.id());
		writeRequest(error);
	}

	/** The connection closed: the player leaves his table and the server. */
	protected void disconnected() {
		synchronized (fWriteQueue) {
			if (fClosed)
				return;
			fClosed = true;
		}
		leave(true, false);
		if (fContext != null && fPlayer != null && shouldRegister())
			fContext.getClientService().unregister(this);
		if (fServer != null)
			fServer.closeClient(this);
		List<Request> pending;
		synchronized (fWriteQueue) {
			pending = new ArrayList<Request>(fWriteQueue);
			fWriteQueue.clear();
		}
		for (Request r : pending)
			release(r);
		log.info("{} disconnected", this);
	}

	/** Whether the client service lists this client (a connected player); a local player is not listed. */
	public boolean shouldRegister() {
		return true;
	}

	/** Leaves the table, the others are told. */
	public void leave() {
		leave(true, false);
	}

	/** Leaves the table and closes the connection. */
	public void forceLeave() {
		leave(true, true);
	}

	public void leave(boolean notify, boolean disconnect) {
		Table table = fTable;
		if (table instanceof AbstractTable)
			((AbstractTable) table).playerLeaving(this, notify);
		fTable = null;
		Table lurked = fLurkedTable;
		if (lurked instanceof AbstractTable)
			((AbstractTable) lurked).playerLeaving(this, notify);
		fLurkedTable = null;
		if (disconnect && fServer != null)
			fServer.closeClient(this);
	}

	// ---- the client's state

	public Player getPlayer() {
		return fPlayer;
	}

	public UserAgent getUserAgent() {
		return fUserAgent;
	}

	public String getPlayerString() {
		if (fPlayer == null && fName != null)
			return fName;
		return fPlayer != null ? fPlayer.getName() + "(" + fPlayer.getWebsiteID() + ")" : "[" + fAddress + ":" + fPort + "]";
	}

	public Table getTable() {
		return fTable;
	}

	public Table getTableNoSync() {
		return fTable;
	}

	public void setTable(Table table) {
		fTable = table;
	}

	public long getLastActivity() {
		return fLastActivity;
	}

	public void setLastActivity(long ms) {
		fLastActivity = ms;
		fLastActivityIsChat = false;
	}

	public boolean getLastActivityTypeIsChat() {
		return fLastActivityIsChat;
	}

	public boolean isBot() {
		return false;
	}

	public boolean isTableLeader() {
		return fTable instanceof AbstractTable && ((AbstractTable) fTable).getLeader() == this;
	}

	public InetAddress getAddress() {
		return fAddress;
	}

	public long getConnectionTime() {
		return fConnectionTime;
	}

	public Object getState() {
		if (fPlayer == null)
			return "connected";
		if (fTable != null)
			return "playing";
		if (fLurkedTable != null)
			return "lurking";
		return "lobby";
	}

	public BuddyList getBuddyList() {
		return fBuddyList;
	}

	public boolean isLurking() {
		return fLurkedTable != null;
	}

	public boolean isLegacy() {
		return false;
	}

	@Override
	public String toString() {
		return getPlayerString();
	}
}
