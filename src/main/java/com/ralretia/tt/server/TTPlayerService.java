/*
 * Wraps the base PlayerService lookups so that every overridden create or info call passes its
 * result through refresh before returning it.
 */
package com.ralretia.tt.server;

import com.ralretia.game.BuddyList;
import com.ralretia.game.FrameworkGameClient;
import com.ralretia.game.Player;
import com.ralretia.game.server.PlayerService;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.dao.TTPlayerRepository;

public class TTPlayerService extends PlayerService {

    @Override
    public Player createPlayer(String user, String pass, FrameworkGameClient c) {

        return refresh(super.createPlayer(user, pass, c));
    }

    @Override
    public Player createPlayer(String user, String pass, BuddyList b, BuddyList i) {

        return refresh(super.createPlayer(user, pass, b, i));
    }

    @Override
    public Player createPlayer(String user) {
        return refresh(super.createPlayer(user));
    }

    @Override
    public Player getPlayerInfo(int id, Player viewer) {
        return refresh(super.getPlayerInfo(id, viewer));
    }

    /**
     * Only TTPlayers are refreshed, first with the TT rank number and then with the game count.
     * Any other value, null included, is returned untouched. The repository must be a
     * TTPlayerRepository for the cast to succeed.
     */
    private Player refresh(Player p) {
        if (p instanceof TTPlayer) {
            this.getPlayerRepository().refreshRankNumber(p, "TT");
            ((TTPlayerRepository) this.getPlayerRepository()).refreshGameCount(p);
        }
        return p;
    }    



}
