/*
 * Stand-in for the framework's JdbcPlayerRepository: the player repository on the server's SQL database (MySQL
 * dialect; the schema is sql/schema.sql). getSimpleJdbcTemplate() is a Spring JdbcTemplate.
 */
package com.ralretia.dao.jdbc;

import com.ralretia.dao.PlayerAccount;
import com.ralretia.dao.PlayerRepository;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.server.Engine;
import com.ralretia.ranking.ELORankingFunction;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class JdbcPlayerRepository implements PlayerRepository {

	private static final String ACCOUNT_COLUMNS = "SELECT id, login, password, karma, banned, rights, account, tz, language FROM players ";

	private static final RowMapper<PlayerAccount> ACCOUNT_MAPPER = new RowMapper<PlayerAccount>() {
		public PlayerAccount mapRow(ResultSet rs, int rowNum) throws SQLException {
			List<String> rights = new ArrayList<String>();
			String list = rs.getString(6);
			if (list != null)
				for (String right : Arrays.asList(list.split(",")))
					if (!right.trim().isEmpty())
						rights.add(right.trim());
			return new PlayerAccount(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getBoolean(5), rights,
					PlayerAccount.Kind.valueOf(rs.getString(7)), rs.getString(8), rs.getInt(9));
		}
	};

	private JdbcTemplate fTemplate;
	private String fGame;

	public JdbcPlayerRepository() {
	}

	public void setDataSource(DataSource dataSource) {
		fTemplate = new JdbcTemplate(dataSource);
	}

	public JdbcTemplate getSimpleJdbcTemplate() {
		return fTemplate;
	}

	/** The game whose ranks and counts this repository reads: the engine's unless set. */
	public String getGame() {
		if (fGame == null && Engine.getInstance() != null)
			return Engine.getInstance().getGame();
		return fGame;
	}

	public void setGame(String game) {
		fGame = game;
	}

	public PlayerAccount findAccount(String login) {
		List<PlayerAccount> r = fTemplate.query(ACCOUNT_COLUMNS + "WHERE login=?", ACCOUNT_MAPPER, login);
		return r.isEmpty() ? null : r.get(0);
	}

	public PlayerAccount findAccount(int websiteID) {
		List<PlayerAccount> r = fTemplate.query(ACCOUNT_COLUMNS + "WHERE id=?", ACCOUNT_MAPPER, websiteID);
		return r.isEmpty() ? null : r.get(0);
	}

	public int getGameCount(int websiteID, String game) {
		List<Integer> r = fTemplate.query("SELECT COALESCE(SUM(count),0) FROM game_count WHERE playerID=? AND game=?",
				new RowMapper<Integer>() {
					public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getInt(1);
					}
				}, websiteID, game);
		return r.isEmpty() ? 0 : r.get(0);
	}

	public void refreshRankNumber(Player player, String game) {
		List<Integer> karma = fTemplate.query("SELECT karma FROM players WHERE id=?", new RowMapper<Integer>() {
			public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getInt(1);
			}
		}, player.getWebsiteID());
		if (!karma.isEmpty())
			player.setKarma(karma.get(0));
		loadRanks(player, game);
	}

	public void refreshRankingNoKarma(Player player) {
		loadRanks(player, getGame());
	}

	/**
	 * game_rank holds a row per player for the game overall (game) and per variant (game_variant); a player without
	 * one has the initial rating.
	 */
	private void loadRanks(final Player player, final String game) {
		player.setRankscore(ELORankingFunction.INITIAL_RANK_SCORE);
		player.setNbGames(0);
		fTemplate.query("SELECT game, rankscore, nbgames FROM game_rank WHERE playerID=? AND (game=? OR game LIKE ?)",
				new RowMapper<Object>() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						String name = rs.getString(1);
						if (name.equals(game)) {
							player.setRankscore(rs.getDouble(2));
							player.setNbGames(rs.getInt(3));
						} else if (name.startsWith(game + "_")) {
							String variant = name.substring(game.length() + 1);
							player.setRank(variant, PBGame.Rank.newBuilder().setName(variant)
									.setRankScore((float) rs.getDouble(2)).setNbGames(rs.getInt(3)).build());
						}
						return null;
					}
				}, player.getWebsiteID(), game, game + "\\_%");
	}
}
