/*
 * Stand-in for the framework's AbstractBotHandler: a bot's handler, with the bot's player, its client and the
 * players of its table.
 */
package com.ralretia.game.bot;

import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.Table;

public abstract class AbstractBotHandler implements BotHandler {

	protected final Bot fBot;
	protected final int fBotNb;
	protected Player fMe;
	protected BotClientWrapper fBotWrapper;
	/** The bot took the seat of a player in a game in play. */
	protected boolean fHotSwapped;

	public AbstractBotHandler(Bot bot, GameClient wrapper, int botnb) {
		fBot = bot;
		fBotNb = botnb;
		fBotWrapper = (BotClientWrapper) wrapper;
		fMe = wrapper.getPlayer();
	}

	/** The player of the bot's table with that id, or null. */
	public Player lookupPlayer(int id) {
		Table table = fBotWrapper.getTable();
		if (table != null)
			for (Player p : table.getPlayers())
				if (p.getID() == id)
					return p;
		return null;
	}

	public String processChat(int id, String msg) {
		Player talker = lookupPlayer(id);
		return talker != null ? fBot.chat(talker, msg) : null;
	}

	public void setHotSwapped(boolean hotSwapped) {
		fHotSwapped = hotSwapped;
	}

	public Bot getBot() {
		return fBot;
	}
}
