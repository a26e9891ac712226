/*
 * Stand-in for the framework's ServerContext: every service of the server, as clients, bots and table factories
 * reach them.
 */
package com.ralretia.game.server;

import com.ralretia.dao.PartnerRepository;
import com.ralretia.dao.PlayerRepository;
import com.ralretia.game.bot.BotFactory;
import com.ralretia.game.bot.BotManager;
import com.ralretia.util.FastTimers;

public class ServerContext {

	private final TableService fTableService;
	private final ClientService fClientService;
	private final BuddyListService fBuddyListService;
	private final PlayerService fPlayerService;
	private final PlayerRepository fPlayerRepository;
	private final ChatHandler fChatHandler;
	private final Locks fLocks;
	private final BotManager fBotManager;
	private final BotFactory fBotFactory;
	private final PlayerFactory fPlayerFactory;
	private final TableLogService fTableLogService;
	private final ServerTableContext fServerTableContext;

	public ServerContext(TableService tableService, ClientService clientService, BuddyListService buddyListService,
			InvitationService invitationService, RematchService rematchService, PlayerService playerService,
			PlayerRepository playerRepository, ChatHandler chatHandler, Locks locks, BotManager botManager,
			BotFactory botFactory, PlayerFactory playerFactory, FastTimers timers, TableLogService tableLogService,
			ActiveConfiguration configuration, TableAccessRights tableAccessRights, PartnerRepository partnerRepository) {
		fTableService = tableService;
		fClientService = clientService;
		fBuddyListService = buddyListService;
		fPlayerService = playerService;
		fPlayerRepository = playerRepository;
		fChatHandler = chatHandler;
		fLocks = locks;
		fBotManager = botManager;
		fBotFactory = botFactory;
		fPlayerFactory = playerFactory;
		fTableLogService = tableLogService;
		fServerTableContext = new ServerTableContext(tableService, clientService, playerService, playerRepository,
				chatHandler, tableLogService, playerFactory, locks);
	}

	public ServerTableContext getServerTableContext() {
		return fServerTableContext;
	}

	public TableService getTableService() {
		return fTableService;
	}

	public ClientService getClientService() {
		return fClientService;
	}

	public BuddyListService getBuddyListService() {
		return fBuddyListService;
	}

	public PlayerService getPlayerService() {
		return fPlayerService;
	}

	public PlayerRepository getPlayerRepository() {
		return fPlayerRepository;
	}

	public ChatHandler getChatHandler() {
		return fChatHandler;
	}

	public Locks getLocks() {
		return fLocks;
	}

	public BotManager getBotManager() {
		return fBotManager;
	}

	public BotFactory getBotFactory() {
		return fBotFactory;
	}

	public PlayerFactory getPlayerFactory() {
		return fPlayerFactory;
	}

	public TableLogService getTableLogService() {
		return fTableLogService;
	}
}
