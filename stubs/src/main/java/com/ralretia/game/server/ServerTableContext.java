/*
 * Stand-in for the framework's ServerTableContext: the server's services a table uses.
 */
package com.ralretia.game.server;

import com.ralretia.dao.PlayerRepository;

public class ServerTableContext {

	private final TableService fTableService;
	private final ClientService fClientService;
	private final PlayerService fPlayerService;
	private final PlayerRepository fPlayerRepository;
	private final ChatHandler fChatHandler;
	private final TableLogService fTableLogService;
	private final PlayerFactory fPlayerFactory;
	private final Locks fLocks;

	public ServerTableContext(TableService tableService, ClientService clientService, PlayerService playerService,
			PlayerRepository playerRepository, ChatHandler chatHandler, TableLogService tableLogService,
			PlayerFactory playerFactory, Locks locks) {
		fTableService = tableService;
		fClientService = clientService;
		fPlayerService = playerService;
		fPlayerRepository = playerRepository;
		fChatHandler = chatHandler;
		fTableLogService = tableLogService;
		fPlayerFactory = playerFactory;
		fLocks = locks;
	}

	public TableService getTableService() {
		return fTableService;
	}

	public ClientService getClientService() {
		return fClientService;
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

	public TableLogService getTableLogService() {
		return fTableLogService;
	}

	public PlayerFactory getPlayerFactory() {
		return fPlayerFactory;
	}

	public Locks getLocks() {
		return fLocks;
	}
}
