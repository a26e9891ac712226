/*
 * Computes a player's new rank score against one opponent, using 20 games played as the line
 * between new and settled players.
 */
package com.ralretia.tt.server;

import com.ralretia.game.pb.PBGame;
import com.ralretia.ranking.ELORankingFunction;

import java.util.List;

public class TTRankingFunction extends ELORankingFunction {

    @Override
    public double compute(double pointAtStake, double stake, PBGame.Player p1, PBGame.Player p2, String variant) {
        double r1;
        double r2;

        r1 = getRankScoreForVariant(p1, variant);
        r2 = getRankScoreForVariant(p2, variant);

        int n1 = getNbGames(p1, variant);
        int n2 = getNbGames(p2, variant);

        double result = 0.0;

        // When both players have under 20 games, the score is a running average of the past score,
        // the pair's mean and 100 times stake. With r1=1500, n1=4, r2=1600 and stake=1 this gives
        // (6000+1550+100)/5 = 1530. Against a settled opponent, the opponent's score and 200 times
        // stake are used instead: (6000+1600+200)/5 = 1560.
        if (n1 < 20 && n2 < 20) {
            result = (r1 * n1 + (r1 + r2) / 2.0 + 100.0 * stake) / (n1 + 1);
        } else if (n1 < 20 && n2 >= 20) {
            result = (r1 * n1 + r2 + 200 * stake) / (n1 + 1);
        } else if (n1 >= 20 && n2 < 20) {
            // Only the beginer 'le debutant'
            result = r1 + pointAtStake * ((double) n2) / 20.0 * (stake - 1.0f / (1.0f + (float) Math.pow(10.0, (r2 - r1) / 400.0)));
        } else {
            // Settled players take an ELO step from the expected score 1/(1+10^((r2-r1)/400)),
            // computed in float. With r1=r2 the expectation is 0.5, so stake 1 and 8 points give
            // 1504. Against a newcomer with n2=10, the step is scaled by n2/20, which gives 1502.
            result = r1 + pointAtStake * (stake - 1.0f / (1.0f + (float) Math.pow(10.0, (r2 - r1) / 400.0)));
        }
        return result;
    }

    /**
     * A null or empty variant reads the overall count. Otherwise the count comes from the first
     * rank with that name, or from the default Rank when none matches.
     */
    private int getNbGames(PBGame.Player p, String variant) {
        if(variant == null || variant.isEmpty()) {
            return p.getNbGames();
        }
        List<PBGame.Rank> ranks = p.getRanksList();
        for(PBGame.Rank rank : ranks) {
            if(rank.getName().equals(variant)) {
                return rank.getNbGames();
            }
        }
        return PBGame.Rank.getDefaultInstance().getNbGames();
    }

}
