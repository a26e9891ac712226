/*
 * Shows the game rules through the inherited gameRules helper, passing the state's data as a
 * String and returning the state it yields.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.ViewManager;

public class GameRulesStatePerformer extends StatePerformer {

	public GameRulesStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public State perform(State state) {
		return gameRules((String) state.getData());
	}
}
