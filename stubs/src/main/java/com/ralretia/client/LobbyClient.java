/*
 * Stand-in for the framework's client LobbyClient: the lobby on a logged-in connection. It asks for the table list
 * and passes the lists the server sends to its TableChangeListeners (while subscribed), creates, joins and observes
 * tables, shows the lobby's chat, player information and refusals on its controller, and keeps the session's
 * buddies and ignored players. dispatch() handles what the server sends until the player sits at a table he
 * asked for (his resumed game too): the game is then made by the GameFactory from the table's settings, and the
 * server's answer is left first in the connection's queue for the game to read.
 */
package com.ralretia.client;

import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.gamelib.Game;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientCompressedTableListRequest;
import com.ralretia.req.ClientDisconnectRequest;
import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.req.ClientTableListRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.ui.controls.Controller;
import com.ralretia.util.BlockingQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LobbyClient {

	private static final Logger log = LoggerFactory.getLogger(LobbyClient.class);

	/** The alerts of the lobby's screen: a table could not be joined, or created. */
	private static final int ALERT_JOIN_FAILED = 1;
	private static final int ALERT_CREATE_FAILED = 2;
	/** How often dispatch looks whether to go on. */
	private static final long POLL = 100;
	/** How long resurrectNow waits for the table list, and for a seat. */
	private static final long LIST_TIMEOUT = 10000;
	private static final long RESUME_TIMEOUT = 10000;

	/** A table request waiting for its answer: created with these settings, or joined. */
	private static class Asked {
		final boolean fCreate;
		final PBGame.GameData fData;

		Asked(boolean create, PBGame.GameData data) {
			fCreate = create;
			fData = data;
		}
	}

	private final OnlineClient fClient;
	private final ConnectedUser fUser;
	private final ChatClient fChatClient;
	private final ContactClient fBuddies = new ContactClient(this);
	private final ContactClient fIgnored = new ContactClient(this);
	private final List<TableChangeListener> fTableListeners = new CopyOnWriteArrayList<TableChangeListener>();
	private final Map<Integer, Asked> fAsked = new HashMap<Integer, Asked>();
	private volatile Controller fController;
	private volatile List<PBGame.Table> fTables;
	private volatile boolean fSubscribed = true;
	private volatile boolean fStopped;
	private volatile Game fGame;
	private boolean fDispatching;

	public LobbyClient(OnlineClient client, ConnectedUser user, Controller controller) {
		fClient = client;
		fUser = user;
		fController = controller;
		fChatClient = new ChatClient(client, user);
	}

	public OnlineClient getClient() {
		return fClient;
	}

	public Controller getController() {
		return fController;
	}

	public void setController(Controller controller) {
		fController = controller;
	}

	public ChatClient getChatClient() {
		return fChatClient;
	}

	/** The game at the table the player sat at; null until then. */
	public Game getGame() {
		return fGame;
	}

	// ---- the table list

	public void addTableChangeListener(TableChangeListener l) {
		fTableListeners.add(l);
	}

	public void removeTableChangeListener(TableChangeListener l) {
		fTableListeners.remove(l);
	}

	/** The table lists the server sends go to the listeners (asks for one now). */
	public void subscribe() {
		fSubscribed = true;
		askForTableList();
		askForPlayerInfo(fUser.getPlayer().getWWWId()); // the lobby's own player: his rights decide what he may join
	}

	/** The table lists the server sends no longer go to the listeners. */
	public void unsubscribe() {
		fSubscribed = false;
	}

	public void askForTableList() {
		fClient.send(new ClientTableListRequest());
	}

	// ---- tables

	/** Creates a table with these settings and sits at it. */
	public void createTable(PBRequest.TableRequest.GameDetail detail, PBGame.GameData data, PBGame.PlayerPreferences preferences) {
		ask(new ClientTableRequest(detail, data, preferences), new Asked(true, data));
	}

	/** Joins the table, with its password. */
	public void selectTable(int id, String password, PBGame.PlayerPreferences preferences) {
		ask(new ClientTableRequest("", password == null ? "" : password, id, preferences), new Asked(false, dataOf(id)));
	}

	/** Watches the game at the table (the server lets a player in while it takes players). */
	public void observeTable(int id) {
		selectTable(id, "", PBGame.PlayerPreferences.getDefaultInstance());
	}

	/**
	 * Goes back to the player's resumed game: he joins the table of the list that has him among its players. Waits
	 * (dispatching the lobby if nothing else does) until he sits at it; IllegalStateException when there is no such
	 * game or it failed.
	 */
	public void resurrectNow(PBGame.PlayerPreferences preferences) {
		PBGame.Table resumed = null;
		for (PBGame.Table t : currentTables())
			if (isMine(t))
				resumed = t;
		if (resumed == null)
			throw new IllegalStateException("No resumed game for " + fUser.getLogin());
		selectTable(resumed.getId(), "", preferences);
		if (!waitForGame())
			throw new IllegalStateException("Could not go back to the game at table " + resumed.getId());
	}

	/** Waits a while for the player to sit at a table, dispatching if nothing else does: whether he sits. */
	private boolean waitForGame() {
		long end = System.currentTimeMillis() + RESUME_TIMEOUT;
		if (!isDispatching())
			dispatchUntil(end);
		synchronized (this) {
			while (fGame == null && fDispatching && System.currentTimeMillis() < end) {
				try {
					wait(POLL);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return fGame != null;
	}

	/**
	 * Makes a player leave the game at this table: the server's protocol has no request for it (a leave request is
	 * always the sender's own), so it is only logged.
	 */
	public void kick(Player player) {
		log.warn("Cannot kick {}: the server takes no such request", player.getName());
	}

	/** Invites a player to this table: the server's protocol has no request for it, so it is only logged. */
	public void ring(int websiteID) {
		log.warn("Cannot ring player {}: the server takes no such request", websiteID);
	}

	/** Asks the server what it tells of a player; the answer goes to the controller's setPlayerInfo. */
	public void askForPlayerInfo(int websiteID) {
		try {
			fClient.send(Envelopes.request(PBRequest.Envelope.newBuilder().setType("ClientPlayerInfoRequest")
					.setExtension(PBRequest.PlayerInfo.payload,
							PBRequest.PlayerInfo.newBuilder().setPlayer(PBGame.Player.newBuilder().setWWWId(websiteID)).build())
					.build()));
		} catch (IOException ioe) {
			log.error("Asking for player " + websiteID, ioe);
		}
	}

	// ---- buddies and ignored players

	public ContactClient getBuddyClient() {
		return fBuddies;
	}

	public ContactClient getIgnoredClient() {
		return fIgnored;
	}

	public void addBuddyListChangeListener(ContactChangeListener l) {
		fBuddies.addContactChangeListener(l);
	}

	public void addIgnoreListChangeListener(ContactChangeListener l) {
		fIgnored.addContactChangeListener(l);
	}

	public void addBuddy(int websiteID, String name) {
		fIgnored.remove(websiteID);
		fBuddies.add(websiteID, name);
		fBuddies.fireContactChanged();
	}

	public void removeBuddy(int websiteID) {
		fBuddies.remove(websiteID);
		fBuddies.fireContactChanged();
	}

	public void addIgnore(int websiteID, String name) {
		fBuddies.remove(websiteID);
		fIgnored.add(websiteID, name);
		fIgnored.fireContactChanged();
	}

	public void removeIgnore(int websiteID) {
		fIgnored.remove(websiteID);
		fIgnored.fireContactChanged();
	}

	public boolean buddyExists(int websiteID) {
		return fBuddies.contains(websiteID);
	}

	public boolean ignoreExists(int websiteID) {
		return fIgnored.contains(websiteID);
	}

	// ---- dispatching

	/**
	 * Handles what the server sends, on this thread, until the player sits at a table (getGame() then returns the
	 * game), shutdown is called or the connection ends.
	 */
	public void dispatch() {
		dispatchUntil(Long.MAX_VALUE);
	}

	/** As dispatch, until the time given at most. */
	private void dispatchUntil(long end) {
		synchronized (this) {
			if (fDispatching)
				return;
			fDispatching = true;
		}
		try {
			while (!fStopped && fGame == null && System.currentTimeMillis() < end) {
				GameRequest r;
				try {
					r = fClient.dequeue(POLL);
				} catch (BlockingQueue.TBTimedOutException e) {
					continue;
				} catch (BlockingQueue.TBClosedQueueException e) {
					log.info("The connection ended");
					break;
				} catch (InterruptedException e) {
					log.info("The lobby was interrupted");
					break;
				} catch (ShutdowningException e) {
					break;
				}
				if (r == null)
					break;
				try {
					handle(r);
				} catch (RuntimeException e) {
					log.error("Handling " + r, e);
				}
			}
		} finally {
			synchronized (this) {
				fDispatching = false;
				notifyAll();
			}
		}
	}

	private synchronized boolean isDispatching() {
		return fDispatching;
	}

	/** Stops dispatching (and interrupts the thread, if one is given). */
	public void shutdown(Thread thread) {
		fStopped = true;
		if (thread != null && thread != Thread.currentThread())
			thread.interrupt();
	}

	private void handle(GameRequest r) {
		if (r instanceof ClientTableListRequest) {
			List<PBGame.Table> tables = ((ClientTableListRequest) r).getList();
			tablesChanged(tables.size(), tables, Collections.<PBGame.Client>emptyList());
		} else if (r instanceof ClientCompressedTableListRequest) {
			compressedTables(r);
		} else if (r instanceof ChatRequest) {
			fChatClient.received((ChatRequest) r, fController);
		} else if (r instanceof ClientTableRequest) {
			satAt((ClientTableRequest) r);
		} else if (r instanceof ServerErrorRequest) {
			refused((ServerErrorRequest) r);
		} else if (r instanceof ClientPlayerInfoRequest) {
			Controller c = fController;
			if (c != null)
				c.setPlayerInfo((ClientPlayerInfoRequest) r);
		} else if (r instanceof ClientFindInfoRequest) {
			Controller c = fController;
			if (c != null)
				c.setFindInfo((ClientFindInfoRequest) r);
		} else if (r instanceof ClientDisconnectRequest) {
			fStopped = true;
		} else {
			log.debug("Not for the lobby: {}", r);
		}
	}

	private void ask(ClientTableRequest r, Asked asked) {
		synchronized (fAsked) {
			fClient.send(r);
			fAsked.put(r.id(), asked);
		}
	}

	private Asked answered(int id) {
		synchronized (fAsked) {
			return fAsked.remove(id);
		}
	}

	/**
	 * The server seated the player at the table he asked for (his resumed game too). The game is made from the
	 * table's settings; the answer stays first in the queue for the game.
	 */
	private void satAt(ClientTableRequest answer) {
		Asked asked = answered(answer.id());
		if (asked == null && answer.getPlayerID() < 0) {
			log.debug("A table answer to no request of the lobby: {}", answer);
			return;
		}
		PBGame.GameData data = asked != null && asked.fData != null ? asked.fData : dataOf(answer.getTableID());
		if (data == null) {
			ClientTableListRequest ask = new ClientTableListRequest();
			fClient.send(ask);
			GameRequest list = fClient.waitFor(ask.id());
			if (list instanceof ClientTableListRequest)
				tablesChanged(((ClientTableListRequest) list).getList().size(), ((ClientTableListRequest) list).getList(), Collections.<PBGame.Client>emptyList());
			data = dataOf(answer.getTableID());
		}
		GameFactory factory = GameFactory.getInstance();
		if (factory == null || data == null) {
			log.error("No game for table {}: {}", answer.getTableID(), factory == null ? "no game factory" : "its settings are unknown");
			return;
		}
		Game game = factory.createGame(data);
		game.fakeCreateTable(fUser.getLogin(), answer.getTableID(), answer.getPlayerID(), -1);
		if (fClient instanceof OnlineClientImpl)
			((OnlineClientImpl) fClient).unread(answer);
		log.info("{} sits at table {} as player {}", fUser.getLogin(), answer.getTableID(), answer.getPlayerID());
		synchronized (this) {
			fGame = game;
			notifyAll();
		}
	}

	private void refused(ServerErrorRequest error) {
		Asked asked = answered(error.id());
		log.info("The server refused: {}", error.getMessage());
		Controller c = fController;
		if (c != null)
			c.alert(asked != null && asked.fCreate ? ALERT_CREATE_FAILED : ALERT_JOIN_FAILED, new Object[] { error.getMessage() });
	}

	private void compressedTables(GameRequest r) {
		try {
			PBRequest.CompressedTableList list = Envelopes.of(r).getExtension(PBRequest.CompressedTableList.payload);
			List<PBGame.Table> tables = new ArrayList<PBGame.Table>();
			List<PBGame.Client> clients = new ArrayList<PBGame.Client>();
			try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(list.getTableList().toByteArray()))) {
				PBGame.Table t;
				while (tables.size() < list.getNbTables()
						&& (t = PBGame.Table.parseDelimitedFrom(in, com.ralretia.req.ProtobufRequest.getRegistry())) != null)
					tables.add(t);
				PBGame.Client c;
				while ((c = PBGame.Client.parseDelimitedFrom(in, com.ralretia.req.ProtobufRequest.getRegistry())) != null)
					clients.add(c);
			}
			tablesChanged(list.hasNbTables() ? list.getNbTables() : tables.size(), tables, clients);
		} catch (IOException ioe) {
			log.error("Unreadable table list", ioe);
		}
	}

	/** The listeners get the open tables (accepting players), then the others, with the clients in the lobby. */
	private void tablesChanged(int nb, List<PBGame.Table> tables, List<PBGame.Client> clients) {
		tables = Collections.unmodifiableList(new ArrayList<PBGame.Table>(tables));
		synchronized (this) {
			fTables = tables;
			notifyAll();
		}
		if (!fSubscribed)
			return;
		List<PBGame.Table> open = new ArrayList<PBGame.Table>(), closed = new ArrayList<PBGame.Table>();
		for (PBGame.Table t : tables)
			(t.getAcceptPlayers() ? open : closed).add(t);
		for (TableChangeListener l : new ArrayList<TableChangeListener>(fTableListeners)) {
			l.tableChanged(nb, true, open, clients);
			l.tableChanged(nb, false, closed, clients);
		}
	}

	/** The settings of a table of the last list, or null. */
	private PBGame.GameData dataOf(int tableId) {
		List<PBGame.Table> tables = fTables;
		if (tables != null)
			for (PBGame.Table t : tables)
				if (t.getId() == tableId)
					return t.getGameData();
		return null;
	}

	/** Whether the player is one of the table's. */
	private boolean isMine(PBGame.Table t) {
		PBGame.Player me = fUser.getPlayer();
		for (PBGame.Player p : t.getPlayersList())
			if (me.getWWWId() != 0 ? p.getWWWId() == me.getWWWId() : fUser.getLogin().equals(p.getName()))
				return true;
		return false;
	}

	/** The last table list, asked for (and waited for) when none came yet. */
	private List<PBGame.Table> currentTables() {
		if (fTables == null) {
			if (isDispatching()) {
				askForTableList();
				long end = System.currentTimeMillis() + LIST_TIMEOUT;
				synchronized (this) {
					while (fTables == null && System.currentTimeMillis() < end) {
						try {
							wait(POLL);
						} catch (InterruptedException ie) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
			} else {
				ClientTableListRequest ask = new ClientTableListRequest();
				fClient.send(ask);
				GameRequest answer = fClient.waitFor(ask.id());
				if (answer instanceof ClientTableListRequest)
					tablesChanged(((ClientTableListRequest) answer).getList().size(), ((ClientTableListRequest) answer).getList(), Collections.<PBGame.Client>emptyList());
			}
		}
		List<PBGame.Table> tables = fTables;
		return tables != null ? tables : Collections.<PBGame.Table>emptyList();
	}
}
