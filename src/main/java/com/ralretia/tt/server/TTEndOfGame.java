/*
 * Handles end-of-game bookkeeping for a table. updatePlayerGames records the game for each seated
 * player in the repository and then reloads that player's game count. updateRanksAndStatistics
 * passes the players and table to the injected Ranking with an empty statistics object.
 * Achievements come back as an empty list, and storeReplay stores nothing. Both ranking and
 * playerRepository must be set before these methods run.
 */
package com.ralretia.tt.server;

import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;
import com.ralretia.ranking.EndOfGame;
import com.ralretia.ranking.GameStatistics;
import com.ralretia.ranking.Ranking;
import com.ralretia.tt.dao.TTPlayerRepository;

import java.util.Collections;
import java.util.List;

public class TTEndOfGame implements EndOfGame {

    private Ranking ranking;
    private TTPlayerRepository playerRepository;

    @Override
    public void updatePlayerGames(final Table t) {
        for (Player p : t.getPlayers()) {
            // Each player is updated and then refreshed before the next player is handled.
            playerRepository.updateGameCount(t, p);
            playerRepository.refreshGameCount(p);
        }
    }

    @Override
    public PBGame.RankingUpdate updateRanksAndStatistics(final Table t) {
        return ranking.update(t.getPlayers(), new GameStatistics() {
        }, t);
    }

    public List<PBGame.PlayerAchievementUpdate> awardAchievements(final Table t) {
        return Collections.emptyList();
    }

    @Override
    public void storeReplay(Table table) {
    }

    /**
     * @return the ranking
     */
    public Ranking getRanking() {
        return ranking;
    }

    /**
     * @param ranking
     *            the ranking to set
     */
    public void setRanking(Ranking ranking) {
        this.ranking = ranking;
    }

    public TTPlayerRepository getPlayerRepository() {
        return playerRepository;
    }

    public void setPlayerRepository(TTPlayerRepository playerRepository) {
        this.playerRepository = playerRepository;
    }

}
