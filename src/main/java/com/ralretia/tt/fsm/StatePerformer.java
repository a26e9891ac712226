package com.ralretia.tt.fsm;

import com.ralretia.client.ShutdowningException;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.tt.event.RulesHelpEvent;
import com.ralretia.views.View;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates the behavior for one state in ApplicationWorkflow.
 *
 */
public abstract class StatePerformer {

	/**
	 * Shared base for one workflow state: perform() runs the state and returns the state to move
	 * to next.
	 */
	private static Logger log = LoggerFactory.getLogger(StatePerformer.class);
	protected ViewManager viewManager;
	
	public StatePerformer(ViewManager viewManager) {
		this.viewManager = viewManager;
	}
	
	protected void installView(View v) {
		viewManager.installView(v);
	}
	
	protected void installView(View v, boolean skipImageLoading) {
		viewManager.installView(v, skipImageLoading);
	}
	
	public TTViewConfig getViewConfig() {
		return viewManager.getViewConfig();
	}
	
	public abstract ApplicationWorkflow.State perform(ApplicationWorkflow.State previousState) throws ShutdowningException, Exception;
	
	ApplicationWorkflow.State gameRules(String map) {
		try {
			// The map name is part of the key, so each map can point to its own rules page in the
			// view config.
			String rulesKey = String.format("url.rules_" + map, GameHelper.getLocaleString());
			// Fallback when the config has no entry, e.g. map "europe" with locale "en" gives
			// "rules/europe/en/index.html".
			String defValue = "rules/" + map + "/" + GameHelper.getLocaleString() + "/index.html";
			String url = getViewConfig().getProperty(rulesKey, defValue);

			// The working directory's file URI ends with a slash, so the configured path must be
			// relative to it.
			String uri = (new File(".")).toURI().toString() + url;			// Url + files relative to current directory
			viewManager.showURL(new URL(uri));
			
		} catch (MalformedURLException e) {
			log.error("Exception caught", e);
		} catch (IOException e) {
			log.error("Exception caught", e);
		}
		
		// BACK is returned even when the page could not be shown; errors are only logged.
		return ApplicationWorkflow.State.BACK;
	}
	
	/**
	 * Called when the FSM enter in the state. It allows when the user go back from a next state to be reinitialized properly,
	 * especially wrt the listener registered on the eventbus.
	 * @throws Exception 
	 */
	public void setup(ApplicationWorkflow.State previousState) throws Exception { }

	/**
	 * Called when the FSM exit the state.   It allows when the user to go back from a next state to be reinitialized properly,
	 * especially wrt the listener registered on the eventbus.
	 */
	public void teardown() { }
	
	public void pause() {
		
	}
	
	/**
	 * Note a pause can be not followed by a resume (if shutdown).
	 * @throws Exception 
	 * @throws ShutdowningException 
	 * @throws ServerFullException 
	 * @throws BadLoginException 
	 * @throws WrongVersionException 
	 */
	public void resume() throws BaseGame.WrongVersionException, BaseGame.BadLoginException,
			BaseGame.ServerFullException, ShutdowningException, Exception {
		
	}
	
	/**
	 * Receives RulesHelpEvent only while this instance is registered on the event bus.
	 */
	@Subscribe
	public void displayRules(RulesHelpEvent event) {
		gameRules(event.getMap());
	}
}
