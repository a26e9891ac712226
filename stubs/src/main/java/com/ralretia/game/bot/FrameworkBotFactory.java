/*
 * Stand-in for the framework's FrameworkBotFactory: the bot factory of the desktop's in-process server, which seats
 * bots chosen by name, each with its colour.
 */
package com.ralretia.game.bot;

import com.ralretia.game.GameClient;
import com.ralretia.game.server.AbstractTable;
import com.ralretia.game.server.BotService;
import com.ralretia.game.server.ClientService;
import com.ralretia.game.server.PlayerService;
import com.ralretia.req.ClientStartGameRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameworkBotFactory extends BotFactory {

	private static final Logger log = LoggerFactory.getLogger(FrameworkBotFactory.class);

	private PlayerService fPlayerService;
	private ClientService fClientService;

	public FrameworkBotFactory(BotService botService) {
		setBotService(botService);
	}

	public void setPlayerService(PlayerService playerService) {
		fPlayerService = playerService;
	}

	public PlayerService getPlayerService() {
		return fPlayerService;
	}

	public void setClientService(ClientService clientService) {
		fClientService = clientService;
	}

	public ClientService getClientService() {
		return fClientService;
	}

	/**
	 * Seats a bot of each named class, in order, with the colour at the same index, then starts the game as its
	 * creator would.
	 * @return how many sat down
	 */
	public int instantiateBotsByName(AbstractTable table, boolean resurrected, List<String> names, int[] colors) {
		int seated = 0;
		for (int i = 0; i < names.size(); i++) {
			BotClientWrapper w = createBot(names.get(i), i, null);
			if (w == null)
				break;
			if (colors != null && i < colors.length)
				w.getPlayer().setColor(colors[i]);
			if (!table.join(w, null)) {
				log.info("{} could not join the table", names.get(i));
				releaseBot(w);
				break;
			}
			seated++;
		}
		// every player of this in-process game is seated: its creator starts it
		GameClient leader = table.getLeader();
		if (seated > 0 && leader != null && !resurrected) {
			ClientStartGameRequest start = new ClientStartGameRequest();
			start.setFrom(leader.getPlayer());
			table.dispatch(start);
		}
		return seated;
	}
}
