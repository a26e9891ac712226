/*
 * Creates TTPlayer objects for the shared player service code. Each of the five create overloads
 * passes its arguments unchanged to the matching TTPlayer constructor, so every player built
 * through this factory is a TTPlayer.
 */
package com.ralretia.tt.server;

import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.server.PlayerFactory;
import com.ralretia.tt.TTPlayer;

public class TTPlayerFactory implements PlayerFactory {

    @Override
    public Player create(String user, String pass, GameClient c, boolean freelogin, int id, float rank, String tz, int lang, int nbgames, int karma) {
        return new TTPlayer(user, pass, c, freelogin, id, rank, tz, lang, nbgames, karma);
    }

    @Override
    public Player create(int id, float rankscore, int nbgames, String tz, int lang, int karma) {
        return new TTPlayer(id, rankscore, nbgames, tz, lang, karma);
    }

    @Override
    public Player create(Player p, GameClient c) {
        return new TTPlayer(p, c);
    }

    @Override
    public Player create(String user) {
        return new TTPlayer(user);
    }

    @Override
	public Player create(Player p, String name, GameClient c, boolean deepcopy) {
    	return new TTPlayer(p, name, c, deepcopy);
	}

}
