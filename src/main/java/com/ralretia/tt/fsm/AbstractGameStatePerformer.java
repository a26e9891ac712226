/*
 * Runs one networked game and returns the state that follows it. It builds an event bus, creates
 * the online game view and controller, and hooks the controller into the lobby client. It then
 * plays map music while game.play() runs and switches back to the main music afterwards. The next
 * state comes from the view unless the game was aborted, building failed or the application is
 * shutting down. Cleanup of the animation engine and the interrupt flag runs on every exit path.
 */
package com.ralretia.tt.fsm;

import com.ralretia.client.DisconnectException;
import com.ralretia.client.LobbyClient;
import com.ralretia.client.ShutdowningException;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.GameViewConfig;
import com.ralretia.tt.application.Jukebox;
import com.ralretia.tt.application.TTAppController;
import com.ralretia.tt.application.TTAppPreferences;
import com.ralretia.tt.application.TTOnlineGameView;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.util.Log;
import com.google.common.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGameStatePerformer extends StatePerformer {
    private static Logger log = LoggerFactory.getLogger(AbstractGameStatePerformer.class);
    
    public AbstractGameStatePerformer(ViewManager viewManager) {
        super(viewManager);
    }

    /**
     * Play the game. Network aware.
     */
    protected State playGame(LobbyClient lobbyClient, TTGame game) throws ShutdowningException {
        // BACK is returned when the view cannot be built, when the game is aborted or when the
        // game is interrupted.
        State nextState = State.BACK;
        try
        {
            // Build the game
            EventBus bus = new EventBus("t2r-game");
            // Guava's EventBus delivers events to @Subscribe methods of registered objects, so
            // subclasses of this performer receive the game's events.
            bus.register(this);
            TTAppController controller = null;

            TTOnlineGameView gv = null;

            GameViewConfig gameViewConfig = viewManager.getGameViewConfig(bus);
            Jukebox jukebox = gameViewConfig.jukebox;

            try
            {
                // The view is installed before the controller is built on it, and the controller
                // is then handed to the lobby client so that network messages reach it.
                gv = new TTOnlineGameView(gameViewConfig, game, lobbyClient);
                installView(gv);
                controller = new TTAppController(bus, game, gv);
                lobbyClient.setController(controller);
                gv.invalidateLayout();
            }
            catch (Exception e)
            {
                // A building failure returns BACK at once; the finally block below still shuts
                // down the animation engine.
                Log.logDebug(e);
                log.error("Unable to build the game view", e);
                return nextState;
            }
            // Launch the music map
            String mapname = game.getMapName();
            jukebox.playMapMusic(mapname, 120);
            // Play the game
            game.play();
            jukebox.playMainMusic(120);
            // A finished game turns off the start help and lets the view choose the next state; an
            // aborted game is reset and BACK is kept.
            if (!game.isAborted()) {
                TTAppPreferences.getInstance().setShowStartHelp(false);
                nextState = gv.getNextState();
            } else {
                game.reset();
            }

            // A pending application shutdown overrides whatever state was chosen, and QUIT is
            // returned instead.
            if (!gameViewConfig.applicationShutdown.shouldContinue())
            {
                nextState = State.QUIT;
            }
        }
        catch (DisconnectException de) {
            // Passed on unchanged so the out-of-game FSM can show the disconnect error.
            throw de;
        }
        catch (InterruptedException ie) {
            log.info("Interrupted:", ie);
            log.info("---> Game interrupted by exception...");
        }
        finally {
            // Runs on every exit, including the early return and a rethrow. It stops the shared
            // animation engine and detaches the game, and Thread.interrupted() clears the flag so
            // the caller's next blocking call is not cut short by an interrupt left over from the
            // game.
            AnimationEngine.getInstance().shutdown();
            AnimationEngine.getInstance().setGame(null);
            Thread.interrupted(); // Clear interrupted flag
        }

        return nextState;
    }
}
