/*
 * Stand-in for the framework's ELOPointAtStakeFunction: how many rating points a game between two players puts at
 * stake (the ELO K factor).
 */
package com.ralretia.ranking;

import com.ralretia.game.pb.PBGame;

public abstract class ELOPointAtStakeFunction {

	public abstract double compute(PBGame.Player p1, PBGame.Player p2, int nbPlayers);
}
