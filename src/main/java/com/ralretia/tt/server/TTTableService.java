/*
 * Makes sure an open newbies table exists. installNewbiesTable scans the open tables for a TTTable
 * flagged for newbies; when none is found, it creates one and reports it to the client service.
 * The Locks and ClientService are injected through setters and must be set before that method
 * runs.
 */
package com.ralretia.tt.server;

import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.server.ClientService;
import com.ralretia.game.server.Locks;
import com.ralretia.game.server.TableService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTTableService extends TableService {

	private final static Logger log = LoggerFactory.getLogger(TableService.class);

    private Locks locks;
    private ClientService clientService;

    public void installNewbiesTable() {

        try {
            List<Table> opens = new ArrayList<Table>();
            getOpenTablesList(opens);

            // Only TTTable instances are checked, and the first one flagged for newbies ends the
            // scan and prevents creation.
            boolean isPresent = false;
            for (Table table: opens) {
                if (table instanceof TTTable) {
                    TTTable ttTable = (TTTable) table;
                    if (ttTable.isForNewbies()) {
                        isPresent = true;
                        break;
                    }
                }
            }

            if (!isPresent) {

                // The newbies table is fixed to the map "us" with between 2 and 5 players, and
                // these settings travel as the TT extension of the generic game data.
                PBGame.GameData gamedata = PBGame.GameData.newBuilder()
                .setExtension(TTPB.TTGameData.ttGameData,
                        TTPB.TTGameData.newBuilder()
                        .setMap("us")
                        .setMaxPlayer(5)
                        .setLurkMode(0)
                        .setNoCards(false)
                        .setNotFirst(false)
                        .setMinPlayer(2)
                        .setTalkingBots(false)
                        .build()).build();

                // The table is created under the join lock. The finally block releases the lock
                // even when createTable or the cast throws, and the client service is notified
                // only after the lock is released.
                getLocks().getJoinLock().acquire();

                TTTable t;
                try {
                    t = (TTTable) createTable("***NEWBIES***", "", true, true, 0, 1, gamedata);
                    t.setForNewbies(true);
                } finally {
                    getLocks().getJoinLock().release();
                }

                getClientService().tableChanged(t);
            }
        } catch (InterruptedException e) {
            log.error("Error while crating newbies game", e);
        } catch (Exception e) {
            log.error("Error while crating newbies game", e);
        }
    }

    public Locks getLocks() {
        return locks;
    }

    public void setLocks(Locks locks) {
        this.locks = locks;
    }

    public ClientService getClientService() {
        return clientService;
    }

    public void setClientService(ClientService monitorService) {
        this.clientService = monitorService;
    }
}
