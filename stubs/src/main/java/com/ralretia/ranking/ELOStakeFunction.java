/*
 * Stand-in for the framework's ELOStakeFunction: a player's result against one opponent, from the final scores.
 */
package com.ralretia.ranking;

import com.ralretia.game.pb.PBGame;

import java.util.List;

public abstract class ELOStakeFunction {

	/**
	 * @param sortedPlayers the final scores, best first
	 * @return the result of player1 (a website id) against player2
	 */
	public abstract double forwardCompute(List<PBGame.FinalScore> sortedPlayers, int player1, int player2, String variant);

	/** The final score of a player, by website id. */
	public PBGame.FinalScore findPlayer(int playerID, List<PBGame.FinalScore> scores) {
		for (PBGame.FinalScore score : scores)
			if (score.getPlayerId() == playerID)
				return score;
		throw new IllegalArgumentException("no final score for player " + playerID);
	}

	/** lose, draw or win, as p1 scored less than, as much as or more than p2. */
	public double legacyStake(PBGame.FinalScore p1, PBGame.FinalScore p2, double lose, double draw, double win) {
		if (p1.getScore() > p2.getScore())
			return win;
		if (p1.getScore() < p2.getScore())
			return lose;
		return draw;
	}
}
