/*
 * Copies the eight services of an existing ServerTableContext into a new context and adds a
 * MapLoader, so table code can reach the map loader alongside the usual services.
 */
package com.ralretia.tt.server;

import com.ralretia.game.server.ServerTableContext;

public class TTServerTableContext extends ServerTableContext {

	private final MapLoader mapLoader;

	public TTServerTableContext(ServerTableContext context,
			MapLoader mapLoader) {
		super(context.getTableService(), context.getClientService(),
				context.getPlayerService(), context.getPlayerRepository(), context.getChatHandler(),
				context.getTableLogService(), context.getPlayerFactory(), context.getLocks());

		this.mapLoader = mapLoader;
	}

	public MapLoader getMapLoader() {
		return mapLoader;
	}

}
