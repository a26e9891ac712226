/*
 * Stand-in for the framework's RankingComputation: ELO over a game of two or more players. Each player meets each
 * other one: the ranking function gives his rating after that meeting (from the points at stake and his result);
 * his new rating is the mean of those.
 */
package com.ralretia.ranking;

import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingComputation {

	private final ELORankingFunction fRankingFunction;
	private final ELOStakeFunction fStakeFunction;
	private final ELOPointAtStakeFunction fPointAtStakeFunction;

	public RankingComputation(ELORankingFunction ranking, ELOStakeFunction stake, ELOPointAtStakeFunction pointAtStake) {
		fRankingFunction = ranking;
		fStakeFunction = stake;
		fPointAtStakeFunction = pointAtStake;
	}

	/**
	 * @param scores the final scores, by website id
	 * @param variant the variant rated, or null for the overall rating
	 */
	public PBGame.RankingUpdate compute(List<PBGame.FinalScore> scores, String variant, List<? extends Player> players) {
		List<PBGame.FinalScore> sorted = new ArrayList<PBGame.FinalScore>(scores);
		sorted.sort(Comparator.comparingInt(PBGame.FinalScore::getScore).reversed());
		Map<Integer, PBGame.Player> pb = new HashMap<Integer, PBGame.Player>();
		for (Player p : players)
			pb.put(p.getWebsiteID(), p.toPBPlayer());

		PBGame.RankingUpdate.Builder update = PBGame.RankingUpdate.newBuilder();
		for (PBGame.FinalScore me : sorted) {
			PBGame.Player p1 = pb.get(me.getPlayerId());
			if (p1 == null)
				continue;
			double old = fRankingFunction.getRankScoreForVariant(p1, variant);
			double sum = 0;
			int n = 0;
			for (PBGame.FinalScore other : sorted) {
				PBGame.Player p2 = pb.get(other.getPlayerId());
				if (other == me || p2 == null)
					continue;
				double pointAtStake = fPointAtStakeFunction.compute(p1, p2, sorted.size());
				double stake = fStakeFunction.forwardCompute(sorted, me.getPlayerId(), other.getPlayerId(), variant);
				sum += fRankingFunction.compute(pointAtStake, stake, p1, p2, variant);
				n++;
			}
			double rating = n > 0 ? sum / n : old;
			update.addUpdate(PBGame.PlayerRankingUpdate.newBuilder()
					.setPlayerId(me.getPlayerId())
					.setOldRankScore((float) old)
					.setNewRankScore((float) rating)
					.setDelta(rating - old));
		}
		return update.build();
	}
}
