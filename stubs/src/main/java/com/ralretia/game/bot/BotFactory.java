/*
 * Stand-in for the framework's BotFactory: makes the bots that fill a table's seats (each of the game's bots in
 * turn) or take the seat of a player who left, within the number of bots the operators allow in play.
 */
package com.ralretia.game.bot;

import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.server.AbstractTable;
import com.ralretia.game.server.BotService;
import com.ralretia.game.server.PlayerFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BotFactory {

	private static final Logger log = LoggerFactory.getLogger(BotFactory.class);

	/** Bots get negative website ids, one each, from -2: a checkpoint writes -1 for "no player". */
	private final AtomicInteger fNextBotID = new AtomicInteger(-2);

	private BotService fBotService;
	private PlayerFactory fPlayerFactory;
	private volatile int fAvailability = -1;
	private final AtomicInteger fInPlay = new AtomicInteger();

	/** How many bots may play at once; -1 for no limit. */
	public void setAvailability(int availability) {
		fAvailability = availability;
		log.info("Bots available: {}", availability);
	}

	public Object botsAvailability() {
		return "bots in play: " + fInPlay.get() + ", allowed: " + (fAvailability < 0 ? "no limit" : fAvailability);
	}

	private boolean reserve() {
		while (true) {
			int n = fInPlay.get();
			if (fAvailability >= 0 && n >= fAvailability)
				return false;
			if (fInPlay.compareAndSet(n, n + 1))
				return true;
		}
	}

	/**
	 * Seats nb bots at the table.
	 * @return how many sat down
	 */
	public int fillSeats(AbstractTable table, int nb) {
		String[] bots = fBotService.getBots();
		int seated = 0;
		for (int i = 0; i < nb; i++) {
			BotClientWrapper w = createBot(bots[i % bots.length], i, null);
			if (w == null)
				break;
			if (!table.join(w, null)) {
				releaseBot(w);
				break;
			}
			seated++;
		}
		return seated;
	}

	/** A bot for the seat of a client who leaves a game in play, with his player's game. */
	public BotClientWrapper createHotSwapBot(AbstractTable table, GameClient old) {
		String[] bots = fBotService.getBots();
		BotClientWrapper w = createBot(bots[0], table.getPlayers().indexOf(old.getPlayer()), old.getPlayer());
		if (w == null)
			return null;
		BotHandler handler = ((BotClientWrapperImpl) w).getBotHandler();
		if (handler instanceof AbstractBotHandler)
			((AbstractBotHandler) handler).setHotSwapped(true);
		return w;
	}

	/** Bots take again the bots' seats (negative website ids) of a resumed game, with their players' game. */
	public void resumeSeats(AbstractTable table) {
		String[] bots = fBotService.getBots();
		List<Player> players = table.getCheckpointedPlayers();
		seats: for (int i = 0; i < players.size(); i++) {
			if (players.get(i) == null || players.get(i).getWebsiteID() >= 0)
				continue;
			for (Player seated : table.getPlayers())
				if (seated.getWebsiteID() == players.get(i).getWebsiteID())
					continue seats;
			BotClientWrapper w = createBot(bots[0], i, players.get(i));
			if (w == null)
				return;
			BotHandler handler = ((BotClientWrapperImpl) w).getBotHandler();
			if (handler instanceof AbstractBotHandler)
				((AbstractBotHandler) handler).setHotSwapped(true);
			if (!table.join(w, null))
				releaseBot(w);
		}
	}

	protected BotClientWrapper createBot(String className, int botnb, Player replaced) {
		if (!reserve()) {
			log.info("No bot available");
			return null;
		}
		Bot bot = fBotService.createBot(className);
		bot.init(replaced != null);
		BotClientWrapper w;
		if (replaced != null) {
			Player p = fPlayerFactory.create(replaced, bot.getName(), null, false);
			w = fBotService.createBotWrapper(bot, p);
		} else {
			w = fBotService.createBotWrapper(bot);
			w.getPlayer().setWebsiteID(fNextBotID.getAndDecrement());
		}
		w.getPlayer().setAccessRights(fBotService.getBotAccessRights(bot.getName()));
		BotHandler handler = fBotService.createBotHandler(bot, w, botnb);
		if (w instanceof BotClientWrapperImpl)
			((BotClientWrapperImpl) w).setBotHandler(handler);
		return w;
	}

	/** The bot is done playing. */
	public void releaseBot(BotClientWrapper w) {
		w.asFrameworkGameClient().setTable(null);
		if (w instanceof BotClientWrapperImpl) {
			try {
				((BotClientWrapperImpl) w).getBot().release();
			} catch (RuntimeException e) {
				log.error("Bot release", e);
			}
		}
		fInPlay.decrementAndGet();
	}

	public void setBotService(BotService botService) {
		fBotService = botService;
	}

	public PlayerFactory getPlayerFactory() {
		return fPlayerFactory;
	}

	public void setPlayerFactory(PlayerFactory playerFactory) {
		fPlayerFactory = playerFactory;
	}
}
