/*
 * Stand-in for the framework's BotClientWrapper: the client through which a bot plays at a table on the server.
 */
package com.ralretia.game.bot;

import com.ralretia.game.GameClient;
import com.ralretia.game.Table;

public interface BotClientWrapper extends GameClient {

	Table getTable();

	String getPlayerString();
}
