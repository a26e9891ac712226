/*
 * Updates player rankings after a TT game and saves them with JDBC. update reloads each player's
 * ranking and then, for rated tables, runs three rounds of computeRankingUpdate and updateRanks:
 * the table's variant, then "2p" or "mp" by player count, then the overall ranking. The value
 * returned is the overall round's update, or the default instance for unrated tables. Rows are
 * written by updateRankAndKarma only for rated tables that no client left.
 */
package com.ralretia.tt.server;

import com.ralretia.dao.jdbc.JdbcRanking;
import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;
import com.ralretia.ranking.GameStatistics;
import com.ralretia.ranking.RankingComputation;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTRanking extends JdbcRanking {
    private static final Logger log = LoggerFactory.getLogger(TTRanking.class);

    public TTRanking(RankingComputation ranking) {
        super(ranking);
    }

    @Override
    public PBGame.RankingUpdate update(List<? extends Player> players, GameStatistics stats, Table game) {
        PBGame.RankingUpdate rankingUpdate = PBGame.RankingUpdate.getDefaultInstance();
        log.info("Computing ranks for {}", game.getIDString());

        // Reload the players' current rankings from the database
        updateRankingFromDB(players);

        if (game.isRated()) {
            log.info("computing ranks for {} / {}", game.getIDString(), game.getVariant());
            rankingUpdate = computeRankingUpdate(game.getFinalScores(), game.getVariant(), players, stats, getRanking());
            updateRanks(game, players, rankingUpdate, game.getVariant());
            // Exactly two players feed the "2p" ranking, and any other count, including one, feeds
            // "mp".
            if (game.getNbPlayers() == 2) {
                log.info("computing ranks for {} / 2p", game.getIDString());
                rankingUpdate = computeRankingUpdate(game.getFinalScores(), "2p", players, stats, getRanking());
                updateRanks(game, players, rankingUpdate, "2p");
            } else {
                log.info("computing ranks for {} / mp", game.getIDString());
                rankingUpdate = computeRankingUpdate(game.getFinalScores(), "mp", players, stats, getRanking());
                updateRanks(game, players, rankingUpdate, "mp");
            }
            // A null variant selects the overall ranking. This round runs last, so its update is
            // the one that update returns.
            rankingUpdate = computeRankingUpdate(game.getFinalScores(), null, players, stats, getRanking());
            updateRanks(game, players, rankingUpdate, null);
            log.info("End computing ranks for {} / {}", game.getIDString(), game.getVariant());
        } else {
            log.info("Table {} is not rated, skipping rank computation", game.getIDString());
        }
        // When a client left the game, the in-memory ranks are still updated but nothing is
        // written to game_rank.
        if (game.isRated() && game.getLeavingClient() == null) {
            updateRankAndKarma(game.getVariant(), players);

        }
        return rankingUpdate;

    }

    private void updateRanks(Table t, List<? extends Player> players, PBGame.RankingUpdate result, String variant) {
        for (Player player : players) {
            // Each player takes the first update whose player ID equals its website ID. Players
            // with no entry keep their ranks.
            for (PBGame.PlayerRankingUpdate pru : result.getUpdateList()) {
                if (pru.getPlayerId() == player.getWebsiteID()) {
                    log.info("Computed ranking for {} - {}: {} -> {} [delta {}]", variant != null ? variant : "overall", player.getWebsiteID(), pru.getOldRankScore(), pru.getNewRankScore(), pru.getDelta());

                    if (variant != null) {
                        // The variant rank is rebuilt from its current value with the new score
                        // and a game count of the player's overall count plus one. Because the
                        // overall round runs last, that overall count has not yet been raised for
                        // this game.
                        player.setRank(variant,
                                PBGame.Rank.newBuilder(player.getRanking(variant)).setRankScore((float) pru.getNewRankScore()).setName(variant).setNbGames(player.getNbGames() + 1).build());
                    } else {
                        // The overall round writes the score and adds one to the overall game
                        // count.
                        player.setRankscore(pru.getNewRankScore());
                        player.setNbGames(player.getNbGames() + 1);
                    }
                    break;
                }
            }
        }
    }

    public void updateRankingFromDB(List<? extends Player> players) {
        for (Player player : players) {
            this.getPlayerRepository().refreshRankingNoKarma(player);
        }

    }

    /**
     * Builds one batch row per player for the overall game key, plus rows keyed game_name for the
     * rankings this game touched: "2p" only with exactly two players, "mp" only with more than
     * two, and the ranking named after the variant. For a game key G and variant v in a two-player
     * game, a player gets rows G, G_2p and G_v.
     */
    public void updateRankAndKarma(String variant, List<? extends Player> players) {
        List<Object[]> params = new ArrayList<Object[]>(players.size());
        for (Player p : players) {
            params.add(new Object[] {p.getWebsiteID(), this.getGame(), p.getRankscore(), p.getKarma()});
            for (PBGame.Rank r : p.getAllRankings()) {
                if(r.getName().equals("2p") && players.size() == 2) {
                    params.add(new Object[] {p.getWebsiteID(), this.getGame() + "_" + r.getName(), (double) r.getRankScore(), p.getKarma()});
                } else if(r.getName().equals("mp") && players.size() > 2) {
                    params.add(new Object[] {p.getWebsiteID(), this.getGame() + "_" + r.getName(), (double) r.getRankScore(), p.getKarma()});
                } else if(r.getName().equals(variant)) {
                    params.add(new Object[] {p.getWebsiteID(), this.getGame() + "_" + r.getName(), (double) r.getRankScore(), p.getKarma()});
                }
            }
        }
        // New rows start at one game. An existing row that clashes on a key gets the new score and
        // karma, and its game count is raised by one.
        this.getSimpleJdbcTemplate().batchUpdate("INSERT INTO game_rank (playerID,game,rankscore,karma,nbgames) VALUES(?,?,?,?,1) ON DUPLICATE KEY UPDATE rankscore=VALUES(rankscore), karma=VALUES(karma), nbgames=nbgames+1", params);
    }



}
