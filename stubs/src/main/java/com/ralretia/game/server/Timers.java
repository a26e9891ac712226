/*
 * Stand-in for the framework's Timers: the server's periodic jobs, on the game server's timer thread. The base
 * job checks every few seconds that the players at the tables act in time.
 */
package com.ralretia.game.server;

import com.ralretia.util.FastTimers;

public class Timers {

	private static final long TIMEOUT_SCAN_MS = 5000;

	protected GameServer server;
	protected TableService tableService;

	private FastTimers.SubTimer fTimeoutScan;

	public void init() {
		fTimeoutScan = server.getTimer().create(0, new FastTimers.Task() {
			public void execute(long now) {
				tableService.verifyTimeouts();
			}

			public void release() {
			}
		}, TIMEOUT_SCAN_MS, true);
	}

	public void shutdown() {
		if (server != null && server.getTimer() != null)
			server.getTimer().cancel(fTimeoutScan);
	}

	public void setServer(GameServer server) {
		this.server = server;
	}

	public void setTableService(TableService tableService) {
		this.tableService = tableService;
	}
}
