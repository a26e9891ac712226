/*
 * Stand-in for the framework's ELORankingFunction: a player's new rating against one opponent.
 */
package com.ralretia.ranking;

import com.ralretia.game.pb.PBGame;

public abstract class ELORankingFunction {

	/** The rating of a player who has none yet. */
	public static final double INITIAL_RANK_SCORE = 1500.0;

	/**
	 * @return p1's new rating after a game against p2, for what was at stake and his result (stake)
	 */
	public abstract double compute(double pointAtStake, double stake, PBGame.Player p1, PBGame.Player p2, String variant);

	/** The player's rating overall (variant null or empty) or in a variant. */
	public double getRankScoreForVariant(PBGame.Player p, String variant) {
		if (variant == null || variant.isEmpty())
			return p.hasRankScore() ? p.getRankScore() : INITIAL_RANK_SCORE;
		for (PBGame.Rank rank : p.getRanksList())
			if (variant.equals(rank.getName()) && rank.hasRankScore())
				return rank.getRankScore();
		return INITIAL_RANK_SCORE;
	}
}
