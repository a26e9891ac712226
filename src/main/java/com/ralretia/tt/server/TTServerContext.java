/*
 * Extends the shared server context so that the table context it hands out also carries a
 * MapLoader. The constructor passes every service straight to the superclass, then wraps the
 * superclass's table context in a TTServerTableContext. The getServerTableContext override returns
 * that wrapper, so any code that asks this context for its table context receives the map-aware
 * version.
 */
package com.ralretia.tt.server;

import com.ralretia.dao.PartnerRepository;
import com.ralretia.dao.PlayerRepository;
import com.ralretia.game.bot.BotFactory;
import com.ralretia.game.bot.BotManager;
import com.ralretia.game.server.ActiveConfiguration;
import com.ralretia.game.server.BuddyListService;
import com.ralretia.game.server.ChatHandler;
import com.ralretia.game.server.ClientService;
import com.ralretia.game.server.InvitationService;
import com.ralretia.game.server.Locks;
import com.ralretia.game.server.PlayerFactory;
import com.ralretia.game.server.PlayerService;
import com.ralretia.game.server.RematchService;
import com.ralretia.game.server.ServerContext;
import com.ralretia.game.server.ServerTableContext;
import com.ralretia.game.server.TableAccessRights;
import com.ralretia.game.server.TableLogService;
import com.ralretia.game.server.TableService;
import com.ralretia.util.FastTimers;

public class TTServerContext extends ServerContext {

	private final TTServerTableContext tableContext;

	public TTServerContext(TableService tableServer,
			ClientService clientService, BuddyListService buddyListservice,
			InvitationService invitationService,
			RematchService rematchvervice, PlayerService playerService, PlayerRepository playerRepository,
			ChatHandler chathandler, Locks lock, BotManager botManager,
			BotFactory botFactory, PlayerFactory playerFactory, FastTimers timers,
			TableLogService tableLogService, ActiveConfiguration configuration,
			TableAccessRights access,
			PartnerRepository partnerRepository,
			MapLoader mapLoader) {

		super(tableServer, clientService, buddyListservice, invitationService, rematchvervice,
                playerService, playerRepository, chathandler, lock, botManager, botFactory, playerFactory,
                timers, tableLogService, configuration, access, partnerRepository);

		// The super. prefix is needed here: the override below returns tableContext, which is
		// still null at this point, so the wrapper has to be built from the superclass's own table
		// context.
		this.tableContext = new TTServerTableContext(super.getServerTableContext(),
				mapLoader);
	}

	@Override
    public ServerTableContext getServerTableContext() {
		return tableContext;
	}

}
