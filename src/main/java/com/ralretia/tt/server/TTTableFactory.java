/*
 * Builds TTTable instances through three create overloads: a new table from game settings, an
 * empty table with a known id, and a table restored from stored bytes. Each overload passes the
 * table context of the ServerContext given to setContext, so setContext must run before any create
 * call.
 */
package com.ralretia.tt.server;

import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.server.ServerContext;
import com.ralretia.game.server.TableFactory;
import com.ralretia.util.Config;

public class TTTableFactory implements TableFactory {

	private Config config;
	private ServerContext context;

	public Table create(String name, String pass, boolean unrated, boolean lurkable,
			int nbbots, int minkarma, PBGame.GameData gamedata) {

		TTTable table = null;
		table = new TTTable(
				context.getServerTableContext(),
				name,
				pass, unrated, lurkable,
				nbbots, minkarma, gamedata);

		return table;
	}

	public Table create(String name, long tableid, String pass, boolean rated, boolean lurkable) {
		TTTable table = new TTTable(
				context.getServerTableContext(),
				name, tableid,
				pass, rated, lurkable);
		return table;
	}

	public Table create(String name, long tableid, String password, byte[] data,
			int version, boolean paused, boolean rated, boolean lurkable, String variant) {

		// If the TTTable constructor throws IllegalStateException while rebuilding from data, this
		// overload returns null instead of propagating, so callers must check for null.
		try {
			TTTable table = null;
			table = new TTTable(
					context.getServerTableContext(),
					name, tableid, password, data, version, paused, rated, lurkable, variant);
			return table;
		} catch (IllegalStateException ise) {
			return null;
		}
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public ServerContext getContext() {
		return context;
	}

	public void setContext(ServerContext ctx) {
		context = ctx;
	}
}
