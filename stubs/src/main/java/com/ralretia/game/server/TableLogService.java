/*
 * Stand-in for the framework's TableLogService: the log of the tables' lives (new, resumed, ended) and the last
 * checkpoint of each game in play, from which a game can be resumed. With a data source the checkpoints are kept
 * in the table game_checkpoint (see sql/schema.sql), so that a game outlives a restart of the server.
 */
package com.ralretia.game.server;

import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class TableLogService {

	private static final Logger log = LoggerFactory.getLogger(TableLogService.class);

	/** A game as checkpointed last, with what its table needs to be made again. */
	public static class SavedGame {
		public final long gameID;
		public final String name, password, variant;
		public final boolean rated, lurkable;
		public final byte[] data;

		SavedGame(long gameID, String name, String password, boolean rated, boolean lurkable, String variant, byte[] data) {
			this.gameID = gameID;
			this.name = name;
			this.password = password;
			this.rated = rated;
			this.lurkable = lurkable;
			this.variant = variant;
			this.data = data;
		}
	}

	private final Map<Integer, byte[]> fGames = new ConcurrentHashMap<Integer, byte[]>();
	private JdbcTemplate fTemplate;
	private String fGame;
	private com.ralretia.util.TimeKeeper fTimer;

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

	public void setDataSource(DataSource dataSource) {
		fTemplate = new JdbcTemplate(dataSource);
	}

	public void logNewTable(int id, List<Player> players, boolean rated, String info) {
		log.info("table {}: new game, players {}, rated {} {}", id, players, rated, info);
	}

	public void logResumeTable(int id, List<Player> players) {
		log.info("table {}: game resumed, players {}", id, players);
	}

	/** Keeps the table's last checkpoint. */
	public void logGameDB(Table t) {
		if (!(t instanceof AbstractTable))
			return;
		AbstractTable table = (AbstractTable) t;
		byte[] data = table.getGameData();
		if (data == null)
			return;
		fGames.put(t.getID(), data);
		if (fTemplate == null || t.getTableID() == -1)
			return;
		StringJoiner players = new StringJoiner(",");
		for (Player p : t.getPlayers())
			players.add(Integer.toString(p.getWebsiteID()));
		try {
			fTemplate.update("INSERT INTO game_checkpoint (gameID, name, password, rated, lurkable, variant, players, data)"
					+ " VALUES (?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE players=VALUES(players), data=VALUES(data)",
					t.getTableID(), t.getName() != null ? t.getName() : "", table.fPassword != null ? table.fPassword : "",
					t.isRated(), table.fLurkable, t.getVariant() != null ? t.getVariant() : "", players.toString(), data);
		} catch (RuntimeException e) {
			log.error("table " + t.getID() + ": could not store the checkpoint of game " + t.getTableID(), e);
		}
	}

	public void logEndGame(int id, int reason, List<Player> players) {
		log.info("table {}: game ended ({}), players {}", id, reason, players);
	}

	/** The table's game ended: its checkpoint is dropped; the outcome, as recorded. */
	public PBGame.GameOutcome logEndTable(Table t) {
		fGames.remove(t.getID());
		if (fTemplate != null && t.getTableID() != -1)
			fTemplate.update("DELETE FROM game_checkpoint WHERE gameID=?", t.getTableID());
		log.info("table {}: ended, game {}", t.getID(), t.getTableID());
		return t.getGameOutcome();
	}

	/** A checkpointed game the player (a website id) was playing, or null. */
	public SavedGame findSavedGame(int websiteID) {
		if (fTemplate == null)
			return null;
		List<SavedGame> games = fTemplate.query("SELECT gameID, name, password, rated, lurkable, variant, data"
				+ " FROM game_checkpoint WHERE FIND_IN_SET(?, players) ORDER BY gameID DESC",
				(rs, n) -> new SavedGame(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getBoolean(4),
						rs.getBoolean(5), rs.getString(6), rs.getBytes(7)), Integer.toString(websiteID));
		return games.isEmpty() ? null : games.get(0);
	}
}
