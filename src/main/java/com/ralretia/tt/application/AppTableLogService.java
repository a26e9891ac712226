/*
 * Table log service that records nothing: its logging and database hooks are empty. The exceptions
 * are logEndTable, which returns the table's own game outcome, extendGameOutcome, which builds the
 * given builder unchanged, and logGameLocalDB, which reports success.
 */
package com.ralretia.tt.application;

import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.server.TableLogService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppTableLogService extends TableLogService {
    private static final Logger log = LoggerFactory.getLogger(AppTableLogService.class);

    public void logNewTable(int id, List<Player> players,
            boolean rated, String variant) {

    }

    public void logResumeTable(int tableid, List<Player> players) {

    }

    public void logGameDB(Table table) {

    }

    public PBGame.GameOutcome logEndTable(Table t) {
        return t.getGameOutcome();
    }

    public PBGame.GameOutcome extendGameOutcome(Table t, PBGame.GameOutcome.Builder gc, List<PBGame.PlayerAchievementUpdate> updatePerPlayer) {
        // updatePerPlayer is not applied; the outcome contains only what the builder already held.
        return gc.build();
    }


    public void logEndTableDB(Table t, boolean normalEnd, int l_game_id) {
    }

    public void removeGameLocalDB(long id) {
    }

    public boolean logGameLocalDB(long tableid, byte[] data) {
        // Reports success even though data is not stored.
        return true;
    }

    public void logEndGame(int tableid, int gameunique, List<Player> players)  {

    }

    public void flushLocalDB() {

    }

}
