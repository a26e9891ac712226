/*
 * Computes a stake for two players by finding their final scores and calling the inherited
 * legacyStake.
 */
package com.ralretia.tt.server;

import com.ralretia.game.pb.PBGame;
import com.ralretia.ranking.ELOStakeFunction;

import java.util.List;

public class TTStakeFunction extends ELOStakeFunction  {

	public double forwardCompute(List<PBGame.FinalScore> sortedPlayers, int player1,
			int player2, String variant) {
		
		PBGame.FinalScore p1 = findPlayer(player1, sortedPlayers);
		PBGame.FinalScore p2 = findPlayer(player2, sortedPlayers);
		
		int n1 = p1.getNbGames();
		int n2 = p2.getNbGames();
		
		// Only n1 decides the parameters: below 20 games for player1, legacyStake gets -1, 0, 1,
		// and from 20 games on it gets 0, 0.5, 1, whatever n2 is.
		if( n1 < 20 && n2 < 20 ) {
			return legacyStake(p1, p2, -1, 0, 1);
		} else if( n1 < 20 && n2 >= 20 ) {
			return legacyStake(p1, p2, -1, 0, 1);
		} else if( n1 >= 20 && n2 < 20 ) {		
			return legacyStake(p1, p2, 0, 0.5, 1);
		} else {
			return legacyStake(p1, p2, 0, 0.5, 1);
		}
	}

}
