/*
 * Stand-in for the framework's TableFactory: makes the game's tables (new, numbered, or resumed from a checkpoint).
 */
package com.ralretia.game.server;

import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;
import com.ralretia.util.Config;

public interface TableFactory {

	Table create(String name, String pass, boolean unrated, boolean lurkable, int nbbots, int minkarma,
			PBGame.GameData gamedata);

	Table create(String name, long tableid, String pass, boolean rated, boolean lurkable);

	Table create(String name, long tableid, String password, byte[] data, int version, boolean paused, boolean rated,
			boolean lurkable, String variant);

	void setConfig(Config config);

	void setContext(ServerContext context);
}
