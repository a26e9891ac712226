/*
 * Picks the ELO points at stake from the number of players alone: 8 for two, 16 for three, 24 for
 * four, and 32 for five or any other count, including counts below two.
 */
package com.ralretia.tt.server;

import com.ralretia.game.pb.PBGame;
import com.ralretia.ranking.ELOPointAtStakeFunction;

public class TTELOPointAtStakeFunction extends ELOPointAtStakeFunction {

    @Override
    public double compute(PBGame.Player p1, PBGame.Player p2, int nbPlayers) {
        double stake = 32; //For multiplayer games

        switch (nbPlayers) {
        case 2:
            stake = 8;
            break;
        case 3:
            stake = 16;
            break;
        case 4:
            stake = 24;
            break;
        case 5:
            stake = 32;
            break;
        default:
            stake = 32;
            break;
        }
        return stake;
    }

}
