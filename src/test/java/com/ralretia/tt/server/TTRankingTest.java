/*
 * Against a live MariaDB (tt.db.* properties with local defaults), inserts two fresh players,
 * builds a TTRanking from the TT ranking, stake and ELO point functions and a JDBC player
 * repository, and feeds it a proxy Table of a finished rated game on the us map. It then reads
 * game_rank back for the winner and the loser. The finally block deletes the rank and player rows
 * by login, so no accounts stay behind even when an assertion fails.
 */
package com.ralretia.tt.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;
import com.ralretia.ranking.RankingComputation;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.dao.TTJdbcPlayerRepository;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * A rated 2-player game on the us map between two new players (1500, no game yet): the winner's ratings (overall
 * "TT", "TT_us", "TT_2p") become (0 * 1500 + (1500 + 1500) / 2 + 100 * 1) / 1 = 1600, the loser's 1400, in game_rank.
 */
class TTRankingTest {

	@Test
	void aWinBetweenNewPlayersMovesTheirRatingsByAHundred() {
		DriverManagerDataSource db = new DriverManagerDataSource(System.getProperty("tt.db.url", "jdbc:mariadb://localhost:3306/tickettoride"),
				System.getProperty("tt.db.user", "tt"), System.getProperty("tt.db.password", "tt"));
		JdbcTemplate sql = new JdbcTemplate(db);
		// The nanoTime suffix keeps the logins distinct from one run to the next; the two calls
		// come a moment apart, so the two suffixes may differ.
		String winner = "win" + System.nanoTime() % 100000000, loser = "lose" + System.nanoTime() % 100000000;
		try {
			List<Player> players = new ArrayList<Player>();
			List<PBGame.FinalScore> scores = new ArrayList<PBGame.FinalScore>();
			for (String login : Arrays.asList(winner, loser)) {
				// The password hash is computed by the database's MD5.
				sql.update("INSERT INTO players (login, password, rights, account) VALUES (?, MD5('secret'), 'us', 'member')", login);
				int id = sql.queryForObject("SELECT id FROM players WHERE login=?", Integer.class, login);
				// Each player starts at 1500f, the rating the class comment's formula uses.
				players.add(new TTPlayer(login, "", null, false, id, 1500f, null, 0, 0, 0));
				// The == compares references, which works because login is the same object as
				// winner in the first pass; 100 against 80 makes the first login the winner, and a
				// count of 0 games marks both as new.
				scores.add(PBGame.FinalScore.newBuilder().setPlayerId(id).setScore(login == winner ? 100 : 80).setNbGames(0).build());
			}
			TTJdbcPlayerRepository repository = new TTJdbcPlayerRepository();
			repository.setDataSource(db);
			repository.setGame("TT");
			TTRanking ranking = new TTRanking(new RankingComputation(new TTRankingFunction(), new TTStakeFunction(), new TTELOPointAtStakeFunction()));
			ranking.setDataSource(db);
			ranking.setPlayerRepository(repository);
			ranking.setGame("TT");

			// Only the players and the proxy table are passed; the second argument is null.
			ranking.update(players, null, ratedGame(players, scores));

			for (String game : Arrays.asList("TT", "TT_us", "TT_2p")) {
				// A tolerance of 1e-3 allows for floating-point ratings; the game name is the
				// failure message.
				assertEquals(1600.0, rating(sql, winner, game), 1e-3, game);
				assertEquals(1400.0, rating(sql, loser, game), 1e-3, game);
			}
		} finally {
			sql.update("DELETE r FROM game_rank r JOIN players p ON p.id=r.playerID WHERE p.login IN (?,?)", winner, loser);
			sql.update("DELETE FROM players WHERE login IN (?,?)", winner, loser);
		}
	}

	private static double rating(JdbcTemplate sql, String login, String game) {
		// The nbgames=1 condition requires exactly one counted game, and queryForObject throws
		// when no such row exists.
		return sql.queryForObject("SELECT rankscore FROM game_rank r JOIN players p ON p.id=r.playerID WHERE p.login=? AND r.game=?"
				+ " AND r.nbgames=1", Double.class, login, game);
	}

	/** An ended, rated game on the us map, with these players and final scores. */
	private static Table ratedGame(List<Player> players, List<PBGame.FinalScore> scores) {
		// The proxy answers each call with the map's entry for the method's name and gives null
		// for any other method, which fails at the call for a method returning a primitive.
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("isRated", true);
		answers.put("getVariant", "us");
		answers.put("getNbPlayers", players.size());
		answers.put("getPlayers", players);
		answers.put("getFinalScores", scores);
		answers.put("getIDString", "1");
		return (Table) Proxy.newProxyInstance(Table.class.getClassLoader(), new Class<?>[] { Table.class },
				(proxy, method, args) -> answers.get(method.getName()));
	}
}
