/*
 * Out-of-game view that loads the rules UI and message files and turns menu actions into workflow
 * states. A known rules code selects GAME_RULE, while both video and tutorial select VIDEO. Each
 * of these records a stats event, stores the action as state data and calls notifyAll to wake a
 * thread waiting on this view. Every action, recognised or not, is then passed to the base class.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.tt.application.views.TTViewConfig;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.util.Set;

/**
 *  View that displays all the game rules and videos.
 */
public class RulesView extends OutOfGameView {

	private static final Set<String> KNOWN_RULES = ImmutableSet.of("us","eu","ch", "u1","u2","u3", "as");
	
	public RulesView(TTViewConfig config) {
		super(config);
	}

	@Override
	public void init() throws IOException {
		super.init();
		StatsTracker.sendView("Geraldine");
	}
	
	@Override
	public String getUIFile(double fontScaleRatio){
		// The font scale ratio is ignored, so the same rules file is used at every scale.
		return  getUIFile("rules");
	}
	
	@Override
	public String getMessageFile(double fontScaleRatio){
		return getMessageFile("rules");
	}
	
	@Override
	public synchronized void actionPerformed(Object source, String action, InputEvent event)
	{
		if (KNOWN_RULES.contains(action)) {
			StatsTracker.sendEvent("Geraldine", "Conductor Notes", action, 0);
			fMenuItem = ApplicationWorkflow.State.GAME_RULE;
			fMenuItem.setData(action);
			notifyAll();
		} else if ("video".equals(action)) {
			StatsTracker.sendEvent("Geraldine", "Video", action, 0);
			fMenuItem = ApplicationWorkflow.State.VIDEO;
			fMenuItem.setData(action);
			notifyAll();
		}
		else if ("tutorial".equals(action)) {
			StatsTracker.sendEvent("Geraldine", "Video", action, 0);
			fMenuItem = ApplicationWorkflow.State.VIDEO;
			fMenuItem.setData(action);
			notifyAll();
		}
		super.actionPerformed(source, action, event);

	}
}
