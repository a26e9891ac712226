/*
 * Stand-in for the framework's BotManager: bots' moves, sent to their table after a delay (the bot's thinking
 * time). A move goes through the client controller, as a human's request does, so that a table plays one request
 * at a time.
 */
package com.ralretia.game.bot;

import com.ralretia.req.GameRequest;
import com.ralretia.server.ClientController;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BotManager {

	private static final Logger log = LoggerFactory.getLogger(BotManager.class);

	private final ScheduledExecutorService fScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "bot-manager");
		t.setDaemon(true);
		return t;
	});
	private ClientController fClientController;
	private BotFactory fBotFactory;
	private com.ralretia.util.FastTimers fTimers;

	public BotManager() {
	}

	public BotManager(BotFactory botFactory) {
		fBotFactory = botFactory;
	}

	public BotFactory getBotFactory() {
		return fBotFactory;
	}

	/** Deferred moves wait on these timers (driven by their own thread) instead of the manager's scheduler. */
	public void setTimers(com.ralretia.util.FastTimers timers) {
		fTimers = timers;
	}

	/**
	 * Moves go through this client controller.
	 * @param nbThreads the controller's threads, nbBots the bots expected (the scheduler sizes itself)
	 */
	public void setup(ClientController clientController, int nbThreads, int nbBots) {
		fClientController = clientController;
	}

	/**
	 * Sends the bot's request to its table after delay ms.
	 * @param first ahead of the requests queued for the table meanwhile
	 */
	public void defer(final BotClientWrapper bot, final GameRequest req, int delay, final boolean first) {
		if (req == null)
			return;
		Runnable send = () -> {
			try {
				fClientController.enqueue(bot, req, first);
			} catch (RuntimeException e) {
				log.error("Could not send the move of " + bot.getPlayerString(), e);
			}
		};
		if (delay <= 0)
			send.run();
		else if (fTimers != null)
			fTimers.create(0, new com.ralretia.util.FastTimers.Task() {
				public void execute(long now) {
					send.run();
				}

				public void release() {
				}
			}, delay, false);
		else
			fScheduler.schedule(send, delay, TimeUnit.MILLISECONDS);
	}

	public void shutdown() {
		fScheduler.shutdownNow();
	}

	public void setClientController(ClientController clientController) {
		fClientController = clientController;
	}
}
