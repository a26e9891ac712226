/*
 * Stand-in for the framework's Bot: a computer player's brain.
 */
package com.ralretia.game.bot;

import com.ralretia.game.Player;

public interface Bot {

	/** The bot's name (its talking-bot id too). */
	String getName();

	/** The bot is done playing. */
	void release();

	/** Before play; hotswap: it takes the seat of a player in a game in play. */
	void init(boolean hotswap);

	/** The bot plays the player at the table. */
	void join(BotContext table, Player player);

	void setContext(BotContext ctx);

	/** The bot's answer to a chat, or null. */
	String chat(String talker, String msg);

	String chat(Player talker, String msg);
}
