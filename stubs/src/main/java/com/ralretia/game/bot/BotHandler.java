/*
 * Stand-in for the framework's BotHandler: turns what a bot's table sends into the bot's moves.
 */
package com.ralretia.game.bot;

import com.ralretia.req.GameRequest;

public interface BotHandler {

	/** A request the table sent to the bot. */
	void process(GameRequest req);

	/** The bot's answer to a player's chat, or null. */
	String processChat(int playerID, String msg);
}
