/*
 * Stand-in for the framework's Timers: the server's periodic jobs, on the game server's timer thread. The base
 * jobs check every few seconds that the players at the tables act in time, and seat a bot at a table whose leader
 * has waited a while for players.
 */
package com.ralretia.game.server;

import com.ralretia.game.GameClient;
import com.ralretia.game.Table;
import com.ralretia.util.FastTimers;

public class Timers {

	private static final long TIMEOUT_SCAN_MS = 5000;
	/** How long a table's leader waits for players before a bot takes a seat, unless server.bot_wait says otherwise. */
	private static final int BOT_WAIT_SEC = 15;

	protected GameServer server;
	protected TableService tableService;

	private FastTimers.SubTimer fTimeoutScan, fBotScan;
	private long fBotWait;

	public void init() {
		fBotWait = 1000L * (server.getConfig() != null ? server.getConfig().getIntProperty("server.bot_wait", BOT_WAIT_SEC) : BOT_WAIT_SEC);
		fTimeoutScan = server.getTimer().create(0, new FastTimers.Task() {
			public void execute(long now) {
				tableService.verifyTimeouts();
			}

			public void release() {
			}
		}, TIMEOUT_SCAN_MS, true);
		fBotScan = server.getTimer().create(0, new FastTimers.Task() {
			public void execute(long now) {
				seatBots();
			}

			public void release() {
			}
		}, TIMEOUT_SCAN_MS, true);
	}

	/** A bot sits down at each table whose leader has waited long enough; a table it fills starts. */
	private void seatBots() {
		if (tableService.getBotFactory() == null)
			return;
		for (Table t : tableService.getTablesList()) {
			if (!(t instanceof AbstractTable))
				continue;
			AbstractTable table = (AbstractTable) t;
			synchronized (table) {
				GameClient leader = table.getLeader();
				if (table.isClosed() || !table.acceptPlayers() || leader == null
						|| System.currentTimeMillis() - leader.getLastActivity() < fBotWait)
					continue;
				if (tableService.getBotFactory().fillSeats(table, 1) > 0)
					table.dispatch(null);
			}
		}
	}

	public void shutdown() {
		if (server != null && server.getTimer() != null) {
			server.getTimer().cancel(fTimeoutScan);
			server.getTimer().cancel(fBotScan);
		}
	}

	public void setServer(GameServer server) {
		this.server = server;
	}

	public void setTableService(TableService tableService) {
		this.tableService = tableService;
	}
}
