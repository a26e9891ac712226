/*
 * Supplies the TT bot classes and builds their handlers, client wrappers and bot instances for the
 * generic bot service. Each build looks up the serverContext bean anew. Unknown or failing bot
 * names fall back to the dumb bot.
 */
package com.ralretia.tt.server;

import com.ralretia.game.Player;
import com.ralretia.game.bot.Bot;
import com.ralretia.game.bot.BotClientWrapper;
import com.ralretia.game.bot.BotClientWrapperImpl;
import com.ralretia.game.bot.BotHandler;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.server.AbstractBotService;
import com.ralretia.game.server.ServerContext;
import com.ralretia.tt.TTAccessRights;
import com.ralretia.tt.bot.TTDumbBot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTBotService extends AbstractBotService {
	private static final Logger log = LoggerFactory.getLogger(TTBotService.class);

	/**
	 * Order matters: botKeyToName falls back to the first entry.
	 */
	public String[] getBots() {
		return new String[]{
			"com.ralretia.tt.bot.TTDumbBot",
			"com.ralretia.tt.bot.TTNebulousBot",
			"com.ralretia.tt.bot.TTDirectBot"
		};
	}

	public int[] getBotSlots() {
		// One slot value per bot class, in the same order as getBots.
		return new int[]{-1, -1, -1};
	}

	public BotHandler createBotHandler(Bot b, BotClientWrapper bcw, int botnb) {
		return new TTBotHandler( (ServerContext) context.getBean("serverContext", ServerContext.class), b,  bcw, botnb);
	}

	public BotClientWrapper createBotWrapper(Bot b, Player p) {
		BotClientWrapper w = new BotClientWrapperImpl( (ServerContext) context.getBean("serverContext", ServerContext.class), b, p);
		return w;
	}

	public Bot createDefaultBot() {
		return new TTDumbBot();
	}

	public BotClientWrapper createBotWrapper(Bot b) {
		return new BotClientWrapperImpl((ServerContext) context.getBean("serverContext", ServerContext.class), b);
	}

	public Bot createBot(String botname) {
		try {
			// Needs a public no-argument constructor. Any of the three caught failures is logged
			// and the dumb bot is returned instead.
			return (Bot) Class.forName(botname).newInstance();
		} catch(InstantiationException e) {
			log.error("Exception caught", e);
		} catch (IllegalAccessException e) {
			log.error("Exception caught", e);
		} catch (ClassNotFoundException e) {
			log.error("Exception caught", e);
		}

		return new TTDumbBot();
	}

	public String botKeyToName(String botName) {
		String[] classNames = getBots();
		for (String className : classNames) {
			// Matches by suffix, so "DirectBot" gives the TTDirectBot class. A key that matches no
			// class name yields the first class.
			if (className.endsWith(botName))
				return className;
		}
		return classNames[0];
	}

    /**
     * The name is ignored; every bot gets full TT access rights.
     */
    public PBGame.AccessRights getBotAccessRights(String botName) {
		/* For TT, all bots are the same, easy */
		return TTAccessRights.getAllGameAccessRights();
	}
}
