/*
 * Stand-in for the framework's Ranking: the rating service, updating the players' ranks after a game.
 */
package com.ralretia.ranking;

import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;

import java.util.List;

public interface Ranking {

	PBGame.RankingUpdate update(List<? extends Player> players, GameStatistics stats, Table game);
}
