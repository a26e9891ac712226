/*
 * Stand-in for the framework's BotService: the game's bots (which there are, how to make them, their handlers and
 * clients, their rights).
 */
package com.ralretia.game.server;

import com.ralretia.game.Player;
import com.ralretia.game.bot.Bot;
import com.ralretia.game.bot.BotClientWrapper;
import com.ralretia.game.bot.BotHandler;
import com.ralretia.game.pb.PBGame;

public interface BotService {

	/** The bots' class names. */
	String[] getBots();

	/** How many of each bot may play at once (-1: no limit). */
	int[] getBotSlots();

	BotHandler createBotHandler(Bot b, BotClientWrapper bcw, int botnb);

	BotClientWrapper createBotWrapper(Bot b);

	BotClientWrapper createBotWrapper(Bot b, Player p);

	Bot createDefaultBot();

	Bot createBot(String className);

	/** The class name of a bot named by a key (the end of its class name). */
	String botKeyToName(String key);

	PBGame.AccessRights getBotAccessRights(String botName);
}
