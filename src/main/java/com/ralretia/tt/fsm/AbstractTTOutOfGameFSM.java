/*
 * Drives the application outside games as a state machine that maps each State to a
 * StatePerformer. run loops by performing the current state and then moving forward or back.
 * Moving forward pauses the current state, sets up the next and records it in the workflow
 * history. Moving back tears down the current state, steps the history back and resumes the state
 * returned. Exceptions from performing or switching become SHOW_ERROR_MESSAGE with an error code,
 * or a credentials prompt after a bad login. The loop ends on QUIT or when shouldContinue() turns
 * false.
 */
package com.ralretia.tt.fsm;

import com.ralretia.application.AbstractOutOfGameFSM;
import com.ralretia.application.DowException;
import com.ralretia.client.DisconnectException;
import com.ralretia.client.ShutdowningException;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.util.ProjectVersion;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.util.EnumMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTTOutOfGameFSM extends AbstractOutOfGameFSM {
    private static Logger log = LoggerFactory.getLogger(AbstractTTOutOfGameFSM.class);

    private ViewManager viewManager;

    /**
     * Switch history: switchTo records a state, back() returns the state to resume, and
     * getCurrent() is the last state switched to.
     */
    private ApplicationWorkflow fStates = new ApplicationWorkflow();
    
    /**
     * States without an entry still work: perform returns BACK with a warning, and setup,
     * teardown, pause and resume skip them.
     */
    protected EnumMap<State, StatePerformer> states = Maps.newEnumMap(State.class);

    public AbstractTTOutOfGameFSM(ViewManager viewManager, ProjectVersion version)
    {
        this.viewManager = viewManager;
        // GO_ONLINE and OBSERVE_GAME each get their own OnlineGameStatePerformer instance.
        states.put(State.MAIN_MENU,             new MainMenuStatePerformer(viewManager, version, true));
        states.put(State.QUICK_PLAY,            new CreateGameStatePerformer(viewManager));
        states.put(State.RULES,                 new RulesStatePerformer(viewManager));
        states.put(State.GAME_RULE,             new GameRulesStatePerformer(viewManager));
        states.put(State.STATION,           	new StationStatePerformer(viewManager));
        states.put(State.CREDITS,               new CreditsStatePerformer(viewManager));
        states.put(State.GO,                     new SoloGameStatePerformer(viewManager));
        states.put(State.GO_PASS_N_PLAY,     	new PassNPlayGameStatePerformer(viewManager));
        states.put(State.HALL_OF_FAME,          new HallOfFameStatePerformer(viewManager));
        states.put(State.NEWS,                  new NewsStatePerformer(viewManager));
        states.put(State.STORE,                 new StoreStatePerformer(viewManager));
        states.put(State.PURCHASE,              new PurchaseStatePerformer(viewManager));
        states.put(State.PREPARE_ONLINE_ACCOUNT,new PrepareOnlineAccountStatePerformer(viewManager));
		states.put(State.GO_AUTOMATCH,      	new AutomatchStatePerformer(viewManager));
        states.put(State.GO_ONLINE,             new OnlineGameStatePerformer(viewManager));
		states.put(State.OBSERVE_GAME,      	new OnlineGameStatePerformer(viewManager));
		states.put(State.ABOUT_RALRETIA,	new CandyStoreStatePerformer(viewManager));
		states.put(State.SHOW_ERROR_MESSAGE,    new ErrorMessageStatePerformer(viewManager));
    }
            
    public abstract State getStartupState();
    
    public void run()
    {
        // START_UP has no performer; perform replaces it with the subclass's startup state.
        State nextState = State.START_UP;
        // Remembers a state whose switch failed with a bad login, so that once credentials are
        // given it is switched to again before it is performed.
        State refusedSetup = null;

        do
        {
            try
            {
                log.debug("State : {} ", fStates);
                // The earlier switchToState threw before fStates.switchTo, so setup is redone from
                // the workflow's current state before the state is performed.
                if (nextState == refusedSetup)
                {
                    // the log-in asked for after a refused setup leads on to its state: set up again
                    refusedSetup = null;
                    switchToState(nextState, fStates.getCurrent());
                }
                State currentState = nextState;
                // Switching happens after performing, so the state performed on the next pass has
                // already been set up, or resumed when going back.
                nextState = perform(currentState);
                if (nextState == State.BACK)
                {
                    nextState = switchBack(currentState);
                }
                else
                {
                    switchToState(nextState, currentState);
                }
            }
            catch (BaseGame.ServerFullException e)
            {
                // Each failure type maps to a fixed error code: server full 1, wrong version 2
                // (followed by SHOW_NEW_VERSION), bad login 3, and connect, no-route or timeout
                // failures 4.
                nextState = showError(1);
            }
            catch (BaseGame.WrongVersionException e) {
                nextState = showError(2, State.SHOW_NEW_VERSION);
            }
            catch (BaseGame.BadLoginException e)
            {
                // If nextState differs from the workflow's current state, the failure came from
                // switching to it, so it is remembered for a retry. If they match, perform itself
                // failed and nothing needs to be set up again.
                refusedSetup = nextState != fStates.getCurrent() ? nextState : null; // a refused setup never switched
                nextState = askForCredentials(3, nextState);
            }
            catch (ConnectException e)
            {
                nextState = showError(4);
            }
            catch (NoRouteToHostException e)
            {
                nextState = showError(4);
            }
            catch (SocketTimeoutException e)
            {
                nextState = showError(4);
            }
            catch (DisconnectException de) {
                nextState = showError(de.error);
                // Besides the error code, the returned error state is flagged to step back before
                // switching.
                nextState.setStepBackBeforeSwitching();
            }
            catch (DowException de) {
                log.error("Exception during " + nextState, de);
                nextState = showError(de.error);
            } catch (ShutdowningException e) {
                // nextState keeps its value, and the loop condition decides whether to continue.
                log.info("Shutting down");
            } catch (Exception e) {
                log.error("Exception during " + nextState, e);
                // Any other exception shows error code 0 with the exception attached and then goes
                // BACK.
                nextState = showError(0, e, State.BACK);
            }
        } while (shouldContinue() && nextState != State.QUIT);

        log.info("User asked to quit");
    }

    /**
     * Pause comes before setup, and the history is updated only after setup succeeds, so a setup
     * that throws leaves the workflow on currentState.
     */
    protected void switchToState(State nextState, State currentState) 
    	throws Exception 
    {
        pause(currentState);
        setup(nextState, currentState);
        fStates.switchTo(nextState);
    }

    /**
     * Teardown runs before the history is stepped back, and the state returned by back() is
     * resumed and then performed on the next pass.
     */
    protected 
    State switchBack(State currentState)
    	throws Exception
    {
            teardown(currentState);
            State nextState = fStates.back();
            resume(nextState);
            return nextState;
    }

    public State perform(State 
    		currentState) 
    				throws 
    				BaseGame.ServerFullException, 
    				BaseGame.BadLoginException, 
    				ConnectException, 
    				NoRouteToHostException, 
    				SocketTimeoutException, 
    				ShutdowningException, 
    				IOException, 
    				Exception, 
    				UnsupportedEncodingException, 
    				BaseGame.WrongVersionException 
    {

        State nextState;

        if (currentState == State.START_UP)
        {
            nextState = getStartupState();
            // The subclass's startup state is flagged to step back before switching.
            nextState.setStepBackBeforeSwitching();
        }
        else if (states.containsKey(currentState))
        {
            nextState = states.get(currentState).perform(currentState);
        }
        else
        {
            log.warn("Unexpected choice in menu {}", currentState);

            nextState = State.BACK;
        }

        return nextState;
    }

    public void setup(State state, State previousState) throws Exception {    
        if (states.containsKey(state)) {
            states.get(state).setup(previousState);
        }
    }

    public void teardown(State state) {    
        if (states.containsKey(state)) {
            states.get(state).teardown();
        	// The state's attached data is reset only for states that have a performer.
        	state.resetData();
        }
    }

    public void pause(State state) {    
        if (states.containsKey(state)) {
            states.get(state).pause();
        }
    }

    public void resume(State state) throws Exception {    
        if (states.containsKey(state)) {
            states.get(state).resume();
        }
    }

    private State askForCredentials(int badCredentialsError, State nextState) {
        return viewManager.askForCredentials(badCredentialsError,nextState);
    }

    public State showError(int error)
    {
    	return showError(error,State.BACK);
    }
    
    public State showError(int error, State andThenSwitchToState)
    {
    	Exception noException = null;
        return showError( error, noException, andThenSwitchToState );
    }
    
    /**
     * State is an enum, so the error details are stored on the single SHOW_ERROR_MESSAGE constant,
     * and each call replaces the details stored by the previous one. The category is always
     * "online".
     */
    public State showError(int error, Exception ex, State andThenSwitchToState)
    {
        String category = "online";
        ErrorMessageStatePerformer.ErrorDetails data = new ErrorMessageStatePerformer.ErrorDetails(category, error, ex, andThenSwitchToState);
        State.SHOW_ERROR_MESSAGE.setData(data);
        return State.SHOW_ERROR_MESSAGE;
    }
    
}
