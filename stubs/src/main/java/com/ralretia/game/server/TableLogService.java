/*
 * Stand-in for the framework's TableLogService: the log of the tables' lives (new, resumed, ended) and the last
 * checkpoint of each game in play, from which a game can be resumed.
 */
package com.ralretia.game.server;

import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableLogService {

	private static final Logger log = LoggerFactory.getLogger(TableLogService.class);

	private final Map<Integer, byte[]> fGames = new ConcurrentHashMap<Integer, byte[]>();

	public void logNewTable(int id, List<Player> players, boolean rated, String info) {
		log.info("table {}: new game, players {}, rated {} {}", id, players, rated, info);
	}

	public void logResumeTable(int id, List<Player> players) {
		log.info("table {}: game resumed, players {}", id, players);
	}

	/** Keeps the table's last checkpoint. */
	public void logGameDB(Table t) {
		if (t instanceof AbstractTable) {
			byte[] data = ((AbstractTable) t).getGameData();
			if (data != null)
				fGames.put(t.getID(), data);
		}
	}

	public void logEndGame(int id, int reason, List<Player> players) {
		log.info("table {}: game ended ({}), players {}", id, reason, players);
	}

	/** The table's game ended: its checkpoint is dropped; the outcome, as recorded. */
	public PBGame.GameOutcome logEndTable(Table t) {
		fGames.remove(t.getID());
		log.info("table {}: ended, game {}", t.getID(), t.getTableID());
		return t.getGameOutcome();
	}

	/** The last checkpoint of a table's game in play, or null. */
	public byte[] getGameDB(int id) {
		return fGames.get(id);
	}
}
