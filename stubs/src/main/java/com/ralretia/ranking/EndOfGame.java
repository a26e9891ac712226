/*
 * Stand-in for the framework's EndOfGame: what the server records when a table's game ends (games played, ranks,
 * achievements, replay).
 */
package com.ralretia.ranking;

import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;

import java.util.List;

public interface EndOfGame {

	void updatePlayerGames(Table t);

	PBGame.RankingUpdate updateRanksAndStatistics(Table t);

	List<PBGame.PlayerAchievementUpdate> awardAchievements(Table t);

	void storeReplay(Table table);
}
