/*
 * Stand-in for the framework's JdbcRanking: the rating service on the server's SQL database; the ranks are kept in
 * game_rank (see sql/schema.sql), the computation is the RankingComputation it is built with.
 */
package com.ralretia.dao.jdbc;

import com.ralretia.dao.PlayerRepository;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.server.Engine;
import com.ralretia.ranking.GameStatistics;
import com.ralretia.ranking.Ranking;
import com.ralretia.ranking.RankingComputation;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public abstract class JdbcRanking implements Ranking {

	private final RankingComputation fRanking;
	private PlayerRepository fPlayerRepository;
	private JdbcTemplate fTemplate;
	private String fGame;

	public JdbcRanking(RankingComputation ranking) {
		fRanking = ranking;
	}

	/** The new ratings of the players, overall (variant null) or in a variant, from the final scores. */
	public PBGame.RankingUpdate computeRankingUpdate(List<PBGame.FinalScore> scores, String variant,
			List<? extends Player> players, GameStatistics stats, RankingComputation ranking) {
		return ranking.compute(scores, variant, players);
	}

	public RankingComputation getRanking() {
		return fRanking;
	}

	public PlayerRepository getPlayerRepository() {
		return fPlayerRepository;
	}

	public void setPlayerRepository(PlayerRepository playerRepository) {
		fPlayerRepository = playerRepository;
	}

	public void setDataSource(DataSource dataSource) {
		fTemplate = new JdbcTemplate(dataSource);
	}

	public JdbcTemplate getSimpleJdbcTemplate() {
		return fTemplate;
	}

	/** The game rated: the engine's unless set. */
	public String getGame() {
		if (fGame == null && Engine.getInstance() != null)
			return Engine.getInstance().getGame();
		return fGame;
	}

	public void setGame(String game) {
		fGame = game;
	}
}
