/*
 * Runs a pass-and-play game in which each player has their own TTGame, keyed by player ID, with
 * its own thread and host queue. startGame creates one thread per game, starts only player 0's,
 * shows the transition screen and blocks until the threads end. A turn change takes two steps. A
 * not-my-turn event pauses the current queue, points the view at the next game and hides private
 * information behind the pass dialog. PassNPlayNextPlayerEvent then advances the player, reveals
 * their information, resumes their queue and starts their thread.
 */
package com.ralretia.tt.application;

import com.ralretia.client.ShutdowningException;
import com.ralretia.game.Player;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.event.EndGameEvent;
import com.ralretia.tt.event.FirstTicketsChosenEvent;
import com.ralretia.tt.event.PassNPlayNextPlayerEvent;
import com.ralretia.tt.event.PlayerState;
import com.ralretia.tt.event.PlayerStateChangedEvent;
import com.google.common.collect.Maps;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pass n Play mode controller.
 * 
 * This controller acts as an eventBus middleman between TTGames and the TTView
 * that takes care of showing/updating information depending on the current
 * state of the game.
 * 
 * This controller is also responsible for displaying (via TTView) the
 * transition screen showed before every player turn.
 *
 */
public class TTPassNPlayAppController extends TTAppController {

    private static Logger log = LoggerFactory.getLogger(TTPassNPlayAppController.class);

    /** The games, by player id */
    private Map<Integer, TTGame> games;
    private Map<Integer, Thread> gameThreads;
    private TTSoloGameView view;
    
    /**
     * Set while the pass dialog hides the current player's information; fireStateChange hides it
     * again after each refresh while this is set.
     */
    private boolean hidePrivateInformation = false;
    /**
     * Player ID of the game the view is driving; IDs serve as indices here, so they are expected
     * to run from 0 to the player count minus one.
     */
    private int currentPlayerIndex;

	      
    public TTPassNPlayAppController(EventBus bus, TTGame game, TTSoloGameView view) {
    	super(bus, game, view);

        this.games = Maps.newLinkedHashMap();
        this.gameThreads = Maps.newLinkedHashMap();
    	
    	this.view = view;
    	bus.register(this);
	}    
    
    public TTGame getGame(Player player) {
    	return getGame(player.getID());
    }
    
    protected TTGame getGame(int index) {
        return games.get(index);
    }
    
    public void setGame(TTGame game, Player player) {
    	games.put(player.getID(), game);
    }
    
    @Override
    public TTGame getGame() {
    	return getGame(currentPlayerIndex);
    }
    
    /**
     * Cleared when a transition screen is shown and set again by the next start-of-turn event, so
     * repeated not-my-turn events within one turn show the dialog only once.
     */
    boolean currentPlayerHasReceivedStartOfTurn = true;
    
    @Subscribe
    public void onYourTurn(PlayerStateChangedEvent event) {    	
    	PlayerState state = event.getState();
    	Player player = event.getPlayer();
    	
        if (state == PlayerState.kStartOfTurnState) {  // it is our turn
        	currentPlayerHasReceivedStartOfTurn = true;
        } else if (state == PlayerState.kNotMyTurnState) {
        	int playerId = player.getID();

        	// Make sure we show the transition screen only once per player turn.
        	if (playerId == nextPlayerId() && currentPlayerHasReceivedStartOfTurn) {
        		currentPlayerHasReceivedStartOfTurn = false;
        		prepareNextPlayerTurn(player);
        	}
        }
    }

    @Override
    public void fireStateChange() {
    	super.fireStateChange();
    	
    	if (fAppOtherPlayersControl != null)
    		fAppOtherPlayersControl.updatePlayersData(null);
    	
		if (hidePrivateInformation) {
			setPrivateInformationVisible(false);
		}
    }

	protected void prepareNextPlayerTurn(Player player) {
		// The outgoing player's host queue is paused here and resumed only when that player's turn
		// comes round in onNextPlayer.
		getHost(currentPlayerIndex).pauseQueue();
		
		int nextPlayerId = nextPlayerId();
		TTGame game = getGame(nextPlayerId);
		// The next game is bound to its player and given to the view while private information is
		// hidden, before the dialog appears.
		game.setMyID(nextPlayerId);
		view.setGame(game);
		view.setBackgroundColor(game.getMe());
		setPrivateInformationVisible(false);

    	view.showPassNPlayDialog(player);
	}

	@Subscribe
	public void onNextPlayer(PassNPlayNextPlayerEvent event) {
		// Example with three players: index 2 advances to 0.
		currentPlayerIndex = nextPlayerId();

		view.hidePassNPlayDialog();
		setPrivateInformationVisible(true);
		
    	getHost(currentPlayerIndex).resumeQueue();
    	
    	// we're ready for a new game thread to start
    	startGameThread(currentPlayerIndex);
    	
		// The refresh runs after the reveal, so hidePrivateInformation is already false and the
		// information stays shown.
		fireStateChange();
	}

	/**
	 * The stations and opponents groups are hidden either way, and hand and myinfo follow visible.
	 * Showing redraws every player's trains and stations from the current game. Hiding clears the
	 * board's cities, selections, highlights, trains and stations.
	 */
	private void setPrivateInformationVisible(boolean visible) {
		hidePrivateInformation = !visible;
		if (fPlayer != null) {		
	    	fPlayer.setVisible(visible);
	    }
	    
	    view.setGroupVisible("stations", false);
	    view.setGroupVisible("opponents", false);
	    view.setGroupVisible("hand", visible);
	    view.setGroupVisible("myinfo", visible);
	    
	    if (fBoard != null) {
	    	
	    	if (visible) {
	    		fBoard.resetTrains();
	    		fBoard.resetStations();
	    		
	    		getGame().getPlayers();
	    		for (Player other : getGame().getPlayers()) {
	    			displayTrain((TTPlayer)other);
	    	    	displayStation((TTPlayer)other);
	    		}
	    		
	    		if (fTicketsControl != null) {
	    			fTicketsControl.highlightTopMostTicket();
	    		}
	    	} else {
	    		fBoard.clearCities();
	    		
		    	fBoard.resetSelectedCities();
		    	fBoard.resetHighlitedCities();
		    	fBoard.resetTrains();
		    	fBoard.resetStations();
	    	}
	    }
	}
	
	@Subscribe
	public void manageFirstTicketsChosen(FirstTicketsChosenEvent event) throws Exception {
		// The first-tickets event must come from the current game's own player; otherwise the
		// per-player games are out of step and an exception is thrown.
		if (getGame().getMe() != event.getPlayer()) {
			throw new Exception("Pass n Play inconsistent state");
		} else {
	    	prepareNextPlayerTurn(games.get(nextPlayerId()).getMe());
		}
	}

	protected int nextPlayerId() {
		// Wraps to 0 after the last player, e.g. (3 + 1) % 4 = 0.
		return (currentPlayerIndex + 1) % getGame().getNbPlayers();
	}

	protected PassNPlayGameHost getHost(int playerIndex) {
		// Each game's client must be a PassNPlayGameHost; any other client type fails here with
		// ClassCastException.
		return (PassNPlayGameHost) getGame(playerIndex).getClient();
	}
	
    /** Starts the game
    *  
    * @throws ShutdowningException
    */
	public void startGame() throws ShutdowningException {
	    try {
	    	// Threads are only created here. Each calls dontReset then play, and an interrupt from
	    	// stopGameThreads ends it through the InterruptedException handler.
	    	for (final Integer id : games.keySet()) {
				final TTGame game = games.get(id);
				game.setController(this);

				Thread gameThread = new Thread(new Runnable() {
					public void run() {
		                try {
		                    game.dontReset();
		                    game.play();
		                } catch (InterruptedException ie) {
		                    log.info("---> Game interrupted...");
		                } catch (ShutdowningException e) {
		                	/* if an exception is raised here, the
		                	 * game thread is lost; it is only logged.
		                	 */
		                    log.error("Exception caught", e);
		                }					
					}
				});
				gameThreads.put(id, gameThread);			
	    	}
	    	
	    	// start only the first player's thread
	    	currentPlayerIndex = 0;
	    	startGameThread(currentPlayerIndex);
	    	PassNPlayGameHost host = (PassNPlayGameHost) games.get(currentPlayerIndex).getClient();
	    	host.resumeQueue();
	    	
	    	// show transition screen
	    	prepareNextPlayerTurn(games.get(currentPlayerIndex).getMe());
	    	
	    	// join all threads
	    	for (Thread gameThread : gameThreads.values()) {
	    		// join returns at once for a thread that was never started, so the wait lasts only
	    		// as long as the started threads.
	    		gameThread.join();
	    	}
                
	    } catch (InterruptedException ie) {
	        log.info("---> Game interrupted...", ie);
	    } finally {
	    	// Shared animation and packet settings are reset however the game ends.
	    	AnimationEngine.getInstance().shutdown();
	    	AnimationEngine.getInstance().setGame(null);
			ProtobufRequest.setPacketFactory(null);
	    }
 	}

	protected void startGameThread(int index) {
		Thread thread = gameThreads.get(index);
    	// Threads that are already running are skipped, so a player's thread starts on their first
    	// turn and is left running after that.
    	if (!thread.isAlive()) {
    		thread.start();
    	}
	}
    
    @Subscribe
    public void stopGameThreads(EndGameEvent event) {
    	for (Integer id : games.keySet()) {
			// Interrupts each player's game thread so that play exits and the joins in startGame
			// can complete.
			gameThreads.get(id).interrupt();
    	}
    }
}
