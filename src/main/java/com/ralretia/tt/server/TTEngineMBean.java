/*
 * Management bean for the TT server that reports clients and tables as short text records and can
 * close tables or clients and broadcast a message. It keeps its own references to the server and
 * table service passed to the base EngineMBean. It walks the controller's static clients or the
 * table service's table list to build its output.
 */
package com.ralretia.tt.server;

import com.ralretia.game.Client;
import com.ralretia.game.FrameworkGameClient;
import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.server.ActiveConfiguration;
import com.ralretia.game.server.ClientService;
import com.ralretia.game.server.EngineMBean;
import com.ralretia.game.server.ProfanityBlocking;
import com.ralretia.game.server.RobotAvailabilityService;
import com.ralretia.game.server.TableService;
import com.ralretia.server.ClientController;
import com.ralretia.server.Server;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTEngineMBean extends EngineMBean {
    private final static Logger log = LoggerFactory.getLogger(TTEngineMBean.class);

    private Server server;
    private ClientService clientService;
    private TableService tableService;

    public TTEngineMBean(ActiveConfiguration configuration, ClientController controller, Server server, RobotAvailabilityService robotAvailability, ProfanityBlocking profanityChecker, TableService tableService, ClientService clientService) {
        super(configuration, controller, server, robotAvailability, profanityChecker, tableService, clientService);
        this.server = server;
        this.clientService = clientService;
        this.tableService = tableService;
    }

    /**
     * Lists only clients that have a player. A client with player 42 at table T1 gives
     * "{id=>42,t=>T1}", and one without a table gives "{id=>42}".
     */
    @Override
    public List<String> getClients() {
        List<String> clients = Lists.newArrayList();

        for (Client c : controller.getStaticClients()) {
            FrameworkGameClient gc = ((FrameworkGameClient) c);
            if (gc.getPlayer() != null) {
                StringBuilder b = new StringBuilder();
                Player p = gc.getPlayer();
                b.append("{id=>").append(p.getWebsiteID());
                if (gc.getTable() != null) {
                    b.append(",t=>").append(gc.getTable().getIDString());
                }
                b.append("}");
                clients.add(b.toString());
            }
        }
        return clients;
    }

    @Override
    public List<String> getTables() {
        List<String> t = Lists.newArrayList();
        List<Table> st = Lists.newArrayList();
        // getTablesList fills the supplied list rather than returning one.
        tableService.getTablesList(st);
        for (Table tt : st) {
            TTTable table = (TTTable) tt;
            if (table != null) {
                StringBuilder b = new StringBuilder();
                b.append("{id=>").append(table.getIDString());
                b.append(",n=>").append(table.getName()).append(",p=>[");
                Joiner.on(',').appendTo(b, Iterables.transform(table.getPlayers(), new Function<Player, String>() {
                    @Override
                    public String apply(Player from) {
                        return Integer.toString(from.getWebsiteID());
                    }
                }));
                // Each flag is written with a leading comma, so a non-empty flag list starts with
                // one. A rated open table on map m with players 3 and 5 reads
                // "{id=>..,n=>..,p=>[3,5],:flags=>[,rated,open,m]}".
                b.append("],:flags=>[");
                
                if (table.isRated()) {
                    b.append(",rated");
                }
                
                if (table.isSolo()) {
                    b.append(",solo");
                }
                
                if (table.acceptPlayers()) {
                    b.append(",open");
                }
                
                // A true access status adds the priv flag.
                if (table.getAccessStatus()) {
                    b.append(",priv");
                }

                if (table.gameTable() != null && table.gameTable().getMapName() != null) {
                    b.append(",").append(table.gameTable().getMapName());
                }
                b.append("]}");
                t.add(b.toString());
            }
        }
        return t;
    }

    public void killTable(int tid) {
        Table t = tableService.getTable(tid);
        if (t != null) {
            // Locking on the table keeps closing its players and removing it in one step for any
            // code that also locks on the table. Every seated player's client is closed before the
            // table is removed from the service.
            synchronized (t) {
                // Tables whose ID is -1 are killed without the info log.
                if (t.getTableID() != -1L) {
                    log.info("Killing table: {}", t.getTableID());
                }
                // We kill all the players in the table
                for (Player p : t.getPlayers()) {
                    server.closeClient(p.getClient().asFrameworkGameClient());
                }
                tableService.removeTable(tid);
            }
        }
    }

    public void killClient(int clid) {
        // Closes only the first client whose player has the given website ID. Clients without a
        // player are skipped.
        for (Client c : controller.getStaticClients()) {
            Player p = ((GameClient) c).getPlayer();

            if (p != null && p.getWebsiteID() == clid) {
                server.closeClient(c);
                break;
            }
        }
    }

    @Override
    public void message(String msg) {

        log.info("Administrator message: {}", msg);
        controller.broadcastMessage(msg);
    }

}
