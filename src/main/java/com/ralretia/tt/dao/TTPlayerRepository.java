/*
 * Adds the two TT game-count operations to the generic player repository: reading counts into
 * access rights and recording a finished game.
 */
package com.ralretia.tt.dao;

import com.ralretia.dao.PlayerRepository;
import com.ralretia.game.Player;
import com.ralretia.game.Table;

public interface TTPlayerRepository extends PlayerRepository {
    public void refreshGameCount(Player player);

    public void updateGameCount(Table table, Player player);
}
