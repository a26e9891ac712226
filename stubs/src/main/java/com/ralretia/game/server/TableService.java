/*
 * Stand-in for the framework's TableService: the server's tables by id, their creation through the game's
 * TableFactory (new, or resuming a checkpointed game), the game ids, and the periodic check of the players'
 * activity.
 */
package com.ralretia.game.server;

import com.ralretia.game.GameClient;
import com.ralretia.game.Table;
import com.ralretia.game.bot.BotFactory;
import com.ralretia.game.pb.PBGame;
import com.ralretia.ranking.EndOfGame;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableService {

	private static final Logger log = LoggerFactory.getLogger(TableService.class);

	private final Map<Integer, Table> fTables = new LinkedHashMap<Integer, Table>();
	private final Set<Table> fFullTables = ConcurrentHashMap.newKeySet();
	private final AtomicLong fNextGameID = new AtomicLong(System.currentTimeMillis());
	private TableFactory fTableFactory;
	private BotFactory fBotFactory;
	private EndOfGame fEndOfGame;
	private com.ralretia.util.Config fConfig;
	private String fGame;
	private com.ralretia.util.TimeKeeper fTimer;

	/** The settings of the server (or of the desktop, for its in-process server). */
	public void setConfig(com.ralretia.util.Config config) {
		fConfig = config;
	}

	public com.ralretia.util.Config getConfig() {
		return fConfig;
	}

	/** The game's code ("TT"). */
	public void setGame(String game) {
		fGame = game;
	}

	public String getGame() {
		return fGame;
	}

	public void setTimer(com.ralretia.util.TimeKeeper timer) {
		fTimer = timer;
	}

	public com.ralretia.util.TimeKeeper getTimer() {
		return fTimer;
	}

	/** A random source for the tables; each table shuffles with its own (CoreTable.getRandom). */
	public void setRandomGenerator(com.ralretia.util.RandomGenerator randomGenerator) {
	}

	public Table getTable(int id) {
		synchronized (fTables) {
			return fTables.get(id);
		}
	}

	public List<Table> getTablesList() {
		List<Table> list = new ArrayList<Table>();
		getTablesList(list);
		return list;
	}

	/** Adds the tables to list; how many. */
	public int getTablesList(List<Table> list) {
		synchronized (fTables) {
			list.addAll(fTables.values());
			return fTables.size();
		}
	}

	/** Adds the tables that take players to list; how many. */
	public int getOpenTablesList(List<Table> list) {
		int n = 0;
		for (Table t : getTablesList())
			if (t.acceptPlayers()) {
				list.add(t);
				n++;
			}
		return n;
	}

	public Table createTable(String name, String pass, boolean unrated, boolean lurkable, int nbbots, int minkarma,
			PBGame.GameData gamedata) {
		Table t = fTableFactory.create(name, pass, unrated, lurkable, nbbots, minkarma, gamedata);
		if (t != null) {
			synchronized (fTables) {
				fTables.put(t.getID(), t);
			}
			log.info("Table {} created: {}", t.getID(), name);
		}
		return t;
	}

	/** The table of a checkpointed game, made again; its players come back to it. */
	public Table resumeTable(TableLogService.SavedGame game) {
		Table t = fTableFactory.create(game.name, game.gameID, game.password, game.data, 1, false, game.rated,
				game.lurkable, game.variant);
		if (t != null) {
			synchronized (fTables) {
				fTables.put(t.getID(), t);
			}
			log.info("Table {} resumes game {}: {}", t.getID(), game.gameID, game.name);
		}
		return t;
	}

	/** Whether a table plays that game. */
	public boolean hasGame(long gameID) {
		for (Table t : getTablesList())
			if (t.getTableID() == gameID)
				return true;
		return false;
	}

	public void removeTable(int id) {
		Table t;
		synchronized (fTables) {
			t = fTables.remove(id);
		}
		if (t == null)
			return;
		fFullTables.remove(t);
		if (t instanceof AbstractTable)
			((AbstractTable) t).close();
		log.info("Table {} removed", id);
	}

	public int nbTables() {
		synchronized (fTables) {
			return fTables.size();
		}
	}

	public int getFullTablesNb() {
		return fFullTables.size();
	}

	/** A new game id, unique on this server. */
	public long generateTableID(Table t) {
		return fNextGameID.incrementAndGet();
	}

	/** The table's seats are taken: its game starts. */
	public void addFullTable(Table t) {
		fFullTables.add(t);
	}

	/** Keeps the game's id for the table. */
	public void reserveTable(Table t) {
		log.info("Table {} plays game {}", t.getID(), t.getTableID());
	}

	/** Asks every table for its players who did not act in time; they leave their table. */
	public void verifyTimeouts() {
		for (Table t : getTablesList()) {
			if (!(t instanceof AbstractTable))
				continue;
			AbstractTable table = (AbstractTable) t;
			List<GameClient> toreap = new ArrayList<GameClient>();
			try {
				synchronized (table) {
					if (!table.isClosed() && !table.isGameEnded())
						table.verifyTimeout(toreap);
				}
			} catch (RuntimeException e) {
				log.error("Table " + t.getID() + ": timeout check failed", e);
			}
			for (GameClient c : toreap)
				c.leave(true, false);
		}
	}

	public void setTableFactory(TableFactory tableFactory) {
		fTableFactory = tableFactory;
	}

	public BotFactory getBotFactory() {
		return fBotFactory;
	}

	public void setBotFactory(BotFactory botFactory) {
		fBotFactory = botFactory;
	}

	public EndOfGame getEndOfGame() {
		return fEndOfGame;
	}

	public void setEndOfGame(EndOfGame endOfGame) {
		fEndOfGame = endOfGame;
	}
}
