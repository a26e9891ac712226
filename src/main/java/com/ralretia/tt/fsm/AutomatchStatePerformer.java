/*
 * Runs an automatch session for a connected user: setup connects, perform hands the wanted
 * settings from the state's data to playAutoMatch, and teardown disconnects. playAutoMatch builds
 * a lobby client whose controller only logs, lets an AutoMatchEngine join or create a game, then
 * plays that game through playGame and returns the state it yields. A connection failure is logged
 * and rethrown to the caller.
 */
package com.ralretia.tt.fsm;

import com.ralretia.client.LobbyClient;
import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.req.RequestFactory;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.application.AbstractCreateGameView;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.AutoMatchEngine;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.ui.animations.Animation;
import com.ralretia.ui.controls.Controller;
import com.ralretia.views.DummyController;
import com.ralretia.views.View;

import java.net.ConnectException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutomatchStatePerformer extends AbstractConnectedUserStatePerformer {

	private static Logger log = LoggerFactory.getLogger(AutomatchStatePerformer.class);
	
	public AutomatchStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public State perform(State state) throws Exception {
		// The state's data must hold a WantedSettings; any other type fails the cast with
		// ClassCastException.
		AutoMatchEngine.WantedSettings wantedSettings = (AutoMatchEngine.WantedSettings)state.getData();
		return playAutoMatch(wantedSettings);		
	}
	
	@Override
	public void setup(State previousState) throws Exception {
		connectUser();
	}

	@Override
	public void teardown() {
		disconnectUser();
	}

	State playAutoMatch(AutoMatchEngine.WantedSettings wantedSettings) throws Exception {
		RequestFactory.getTypes();
		try
		{
			State retCode = State.BACK;
			// Controller given to the lobby client during matchmaking, with no view behind it:
			// every callback is a no-op except alert and setPlayerInfo, which only write debug
			// logs, and yesno always answers false.
			Controller autoMatchDummyController = new Controller(){

				@Override
				public void alert(int alertid, Object[] params) {
					log.debug("Error {}, {}", alertid, params);
				}

				@Override
				public void batchRepaint(boolean rep) {
				}

				@Override
				public void animate(Animation animation, int framerate,boolean updatable) throws InterruptedException {
				}

				@Override
				public void animate(Animation animation, int framerate)throws InterruptedException {
				}

				@Override
				public void stopAnimations() {
				}

				@Override
				public void repaintView() {
				}

				@Override
				public void chat(String user, String message, int color) {
				}

				@Override
				public void chat(String user, int noMoreAvailableReason,	int color) {
				}

				@Override
				public void chat(String user, String message) {
				}

				@Override
				public void chat(String user, int noMoreAvailableReason) {
				}

				@Override
				public void muted(String user) {
				}

				@Override
				public void fireStateChange() {
				}

				@Override
				public void setPlayerInfo(ClientPlayerInfoRequest op) {
					log.debug("auto match for {}", op);
				}

				@Override
				public void setFindInfo(ClientFindInfoRequest op) {
				}

				@Override
				public void reset() {
				}

				@Override
				public void help(String htmlhelp, Object[] params) {
				}

				@Override
				public void help(int errorid, Object[] params) {
				}

				@Override
				public void chatError(String error, Object[] params) {
				}

				@Override
				public void beep(int sound_id) {
				}

				@Override
				public void yesno(int pid,
						View.ConfirmationDialogCallback confirm) {
				}

				@Override
				public boolean yesno(int string, int uid) {
					return false;
				}};
				
				

				LobbyClient lobbyClient = TTGame.createLobbyClient(client, connectedUser, autoMatchDummyController);
				AbstractCreateGameView.CreateGameViewConfig viewConfig = viewManager.getCreateGameViewConfig(); 
				
				// The table name is derived from the connected user through the create-game view
				// config and passed to the engine as its defaultTableName.
				String defaultTableName = viewConfig.generateTableNameFor(connectedUser);
				AutoMatchEngine matchEngine = new AutoMatchEngine(lobbyClient, connectedUser, defaultTableName);				
				
				matchEngine.joinOrCreateGame(wantedSettings);
				
				// After joinOrCreateGame returns, the game is read from the lobby client and cast
				// to TTGame, then given the online client and the config's sound manager before
				// play starts.
				TTGame game = (TTGame)lobbyClient.getGame();
				game.setClient(client);
				game.setSoundManager(viewConfig.soundManager);
				
				// The game gets its own fresh DummyController, separate from the matchmaking
				// controller built above.
				game.setController(new DummyController());
				retCode = playGame(lobbyClient, game);

				// Only a HALL_OF_FAME result is flagged with setStepBackBeforeSwitching; any other
				// result is returned unchanged.
				if (retCode == State.HALL_OF_FAME)
				{
					retCode.setStepBackBeforeSwitching();
				}
				return retCode;
		}
		catch(ConnectException ce)
		{
			// Logged at info and rethrown, so the caller still sees the failure; other exceptions
			// pass through uncaught.
			log.info("Could not reach the server to update the player rights", ce);
			throw ce;
		}
	}
}
