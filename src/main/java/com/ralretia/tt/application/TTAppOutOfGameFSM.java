/*
 * Maps each workflow state of the out-of-game flow to the step that handles it, and returns the
 * state to move to next. The constructor fills the inherited states map with performers. It picks
 * the account-preparation performer by whether the cached credentials report the Steam user agent.
 * perform first tries that map, then handles a fixed set of account, web-page, email and update
 * states by calling the application, and passes anything else to the superclass. The view manager
 * given to the constructor must be a TTApplication, because it is cast to one.
 */
package com.ralretia.tt.application;

import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.client.ShutdowningException;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.steam.SteamPoweredApplication;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.fsm.AbstractTTOutOfGameFSM;
import com.ralretia.tt.fsm.AppSettingsStatePerformer;
import com.ralretia.tt.fsm.AppVideoStatePerformer;
import com.ralretia.tt.fsm.LobbyStatePerformer;
import com.ralretia.tt.fsm.PrepareOnlineAccountStatePerformer;
import com.ralretia.tt.fsm.PrepareSteamUserAccountStatePerformer;
import com.ralretia.util.ProjectVersion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;

public class TTAppOutOfGameFSM extends AbstractTTOutOfGameFSM {

	private TTApplication ttapp;

	public TTAppOutOfGameFSM(ViewManager viewManager, UserInfoAPI userInfoAPI, SteamPoweredApplication steamPoweredApplication, ProjectVersion version) {
		super(viewManager, version);
		states.put(State.PLAY_ONLINE, new LobbyStatePerformer(viewManager));
		states.put(State.SETTINGS, new AppSettingsStatePerformer(viewManager));
		states.put(State.VIDEO, new AppVideoStatePerformer(viewManager));
		// For Steam users no performer is registered for ASK_EMAIL, so perform sends that state to
		// ttapp.askEmail instead.
		if (viewManager.getCredentialsCache().getUserAgent() == UserAgentImpl.Steam) {
			states.put(State.PREPARE_ONLINE_ACCOUNT, new PrepareSteamUserAccountStatePerformer(viewManager, userInfoAPI, steamPoweredApplication));
		}
		else {
			states.put(State.PREPARE_ONLINE_ACCOUNT, new PrepareOnlineAccountStatePerformer(viewManager));
			states.put(State.ASK_EMAIL, new PrepareOnlineAccountStatePerformer(viewManager));
		}
		// Throws ClassCastException if the view manager is not a TTApplication; every direct
		// branch in perform relies on this reference.
		ttapp = (TTApplication)viewManager;
	}
	
	@Override
	public ApplicationWorkflow.State perform(State state) throws BaseGame.ServerFullException, BaseGame.WrongVersionException, BaseGame.BadLoginException, ConnectException,
			NoRouteToHostException, SocketTimeoutException, ShutdowningException, IOException, Exception, UnsupportedEncodingException {
		State nextState;
		// Registered performers take precedence over the branches below, so a state with a
		// performer never reaches its explicit branch.
		if (states.containsKey(state)) {
			nextState = super.perform(state);
		}
		else if (state == State.INITIAL_CONNECT_USER) {
			// After the credentials cache is set up, this state always moves on to MAIN_MENU
			// without prompting the user.
			ttapp.initializeCredentialsCache();
			nextState = State.MAIN_MENU;
		}
		else if (state == State.CONNECT_USER) {
			nextState = ttapp.askForCredentials();
		}
		else if (state == State.REGISTER_NEW_USER) {
			nextState = ttapp.openCreateAccountURL();
		}
		else if (state == State.RESET_PASSWORD) {
			nextState = ttapp.openPasswordResetURL();
		}
		else if (state == State.EDIT_PROFILE) {
			nextState = ttapp.openProfileURL();
		}
		else if (state == State.ASK_EMAIL) {
			nextState = ttapp.askEmail();
		}
		else if (state == State.SHOW_NEW_VERSION) {
			nextState = ttapp.showNewVersion();
		}
		else if (state == State.RUN_UPDATER) {
			nextState = ttapp.runUpdater();
		}
		else {
			// States not handled here may still be defined and handled by the superclass.
			nextState = super.perform(state);
		}
		return nextState;
	}

	@Override
	public State getStartupState() {
		// A pending new version takes precedence over the application's usual initial state.
		State nextState = ttapp.isNewVersionAvailable() ? State.SHOW_NEW_VERSION : ttapp.getInitialState(); 
		nextState.setStepBackBeforeSwitching();
		return nextState;
	}
}
