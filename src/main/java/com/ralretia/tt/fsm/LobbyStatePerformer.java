/*
 * Connects the user in setup, then in perform enters the lobby when online play is allowed and
 * otherwise throws DowException. enterLobby builds a lobby client around a TTAppLobbyController,
 * either resumes a game directly or shows the lobby, and attaches the lobby client to GO_ONLINE
 * and OBSERVE_GAME results for the next performer. Teardown disconnects, and resume reconnects
 * only when the client is disconnected.
 */
package com.ralretia.tt.fsm;

import com.ralretia.application.DowException;
import com.ralretia.client.ChatClient;
import com.ralretia.client.ConnectedUser;
import com.ralretia.client.LobbyClient;
import com.ralretia.client.OnlineClient;
import com.ralretia.client.ShutdowningException;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.req.RequestFactory;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.application.AbstractCreateGameView;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.TTAppLobbyController;
import com.ralretia.tt.application.TTAppLobbyView;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.tt.application.views.TTAppLobbyLargeFontsView;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LobbyStatePerformer extends AbstractConnectedUserStatePerformer {

	private static Logger log = LoggerFactory.getLogger(LobbyStatePerformer.class);
		
	public LobbyStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public State perform(State state) throws Exception {
		if (viewManager.canPlayOnline())
    	{
			// Missing data means false, so a plain lobby visit does not try to resume a game.
			Boolean r = false;
			if (state.getData() != null)
			{
				r = (Boolean)state.getData();
			}
			boolean resume = r.booleanValue();
			RequestFactory.getTypes();
			State nextState = enterLobby(client, connectedUser, resume);
			return nextState;
    	}
    	else
    	{
    		throw new DowException(7, "online");
    	}		
	}
	
	/**
	 * Enter the lobby
	 * @return the next state to be selected
	 */
	public final State enterLobby(OnlineClient client, ConnectedUser connectedUser, boolean resume) throws IOException, BaseGame.ServerFullException, BaseGame.WrongVersionException, BaseGame.BadLoginException, InterruptedException, ShutdowningException {

		LobbyClient lobbyClient =  null;
		TTAppLobbyController al = new TTAppLobbyController();

		lobbyClient =  createLobby(client, connectedUser, al);
		
		State nextState = displayLobby(lobbyClient, connectedUser, resume);
		// The controller is released once the lobby is left, while the lobby client stays alive
		// for the next state.
		al.release();
		al = null;
		// Only these two results carry the lobby client as data; OnlineGameStatePerformer reads
		// its state data back as a LobbyClient.
		if (nextState == State.GO_ONLINE || nextState == State.OBSERVE_GAME)
		{
			nextState.setData(lobbyClient);
		}
		return nextState;
	}

	public LobbyClient createLobby(OnlineClient client, ConnectedUser connectedUser, TTAppLobbyController al) {

		LobbyClient lobbyClient = TTGame.createLobbyClient(client, connectedUser, al);
		return lobbyClient;
	}
	
	private State displayLobby(LobbyClient lobbyClient, ConnectedUser connectedUser, boolean resume)
	{
		// With resume set, resurrectNow is tried with default player preferences and success goes
		// straight to GO_ONLINE; any exception is logged and the normal lobby is shown instead.
		if (resume)
		{
			try
			{
				lobbyClient.resurrectNow(PBGame.PlayerPreferences.getDefaultInstance());
				return State.GO_ONLINE;
			}
			catch(Exception e)
			{
				log.error("Exception caught", e);
				resume = false;
			}	
			 
		}
		log.debug("creating Lobby");

		Thread.currentThread();
		// Thread.interrupted clears the current thread's interrupt flag, so a pending interrupt is
		// logged and then discarded before the lobby blocks.
		if(Thread.interrupted())
			log.error("---> I'm eating the interruption!");

		// create and display the Lobby
		TTAppLobbyView lv = null;
		
		lv = getView(lobbyClient, connectedUser);         
		installView(lv);
		// lets get the list for the first time
		lobbyClient.askForTableList();
		
		// Firing contact-changed on the ignored and buddy clients pushes their current lists to
		// listeners before dispatch starts.
		lobbyClient.getIgnoredClient().fireContactChanged();
		lobbyClient.getBuddyClient().fireContactChanged();

		lobbyClient.dispatch();

		// wait for the user to escape out the lobby
		State userChoice = lv.getMenu();
		// The view stops listening for table changes once the user has left the lobby.
		lobbyClient.removeTableChangeListener(lv);
		log.debug("we're exiting the Lobby");
		
		return userChoice;		
	}

	public TTAppLobbyView getView(LobbyClient lobbyClient, ConnectedUser connectedUser) {
		AbstractCreateGameView.CreateGameViewConfig viewConfig = viewManager.getCreateGameViewConfig();
		// The controller is read back from the lobby client, so it is the same one that was passed
		// to createLobby.
		TTAppLobbyController al = (TTAppLobbyController)lobbyClient.getController();
		int wwwId = connectedUser.getPlayer().getWWWId();
		ChatClient cc = lobbyClient.getChatClient();
		
		TTAppLobbyView lv = createView(wwwId, lobbyClient, al, cc, viewConfig);
		return lv;
	}

	public TTAppLobbyView createView(int wwwId, LobbyClient lobbyClient, TTAppLobbyController lobbyController, ChatClient chatClient, AbstractCreateGameView.CreateGameViewConfig viewConfig) {
		TTAppLobbyView lv = null;
		double ratio = viewManager.getFontScaleRatio();
		
		
		// A font scale ratio of 1.5 or more selects the large-fonts lobby: 1.5 does, while 1.25
		// gets the standard view.
		if (ratio >= 1.5)
		{
			lv = new TTAppLobbyLargeFontsView(wwwId, 
										lobbyClient, 
										null,
										lobbyController, 
										chatClient, 
										viewConfig);			
		}
		else
		{
			lv = new TTAppLobbyView(wwwId, 
										lobbyClient, 
										null,
										lobbyController, 
										chatClient, 
										viewConfig);			
		}
		return lv;
	}

	@Override
	public void setup(State previousState) throws Exception {
		
		connectUser();		
	}

	@Override
	public void teardown() {
		disconnectUser();
	}

	@Override
	public void resume() throws BaseGame.WrongVersionException, BaseGame.BadLoginException,BaseGame.ServerFullException, ShutdowningException, Exception {
		// Reconnects only when the client reports being disconnected, so resuming an already
		// connected lobby does not connect twice.
		if (client.isDisconnected())
		{
			connectUser();
		}
	}
}
