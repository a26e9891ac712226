/*
 * Plays an online game taken from a LobbyClient passed as the state's data. The lobby's game is
 * marked ONLINE and wired to the lobby's client, the lobby itself, its chat client and the view
 * manager's sound manager, then handed to playGame, whose result becomes the next state.
 */
package com.ralretia.tt.fsm;

import com.ralretia.client.LobbyClient;
import com.ralretia.client.ShutdowningException;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.ViewManager;

public class OnlineGameStatePerformer extends AbstractConnectedUserStatePerformer {

	public OnlineGameStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public State perform(State state) throws ShutdowningException {
		// The state must carry a LobbyClient, as LobbyStatePerformer sets for its GO_ONLINE and
		// OBSERVE_GAME results.
		LobbyClient lobbyClient = (LobbyClient)state.getData();

		TTGame game = (TTGame)lobbyClient.getGame();
        
		game.setGameKind(TTGame.GameKind.ONLINE);
		game.setClient(lobbyClient.getClient());
        game.setLobbyClient(lobbyClient);
        game.setChatClient(lobbyClient.getChatClient());
        game.setSoundManager(viewManager.getSoundManager());
        
		State nextState = playGame(lobbyClient, game);
		
		return nextState;
	}
}
