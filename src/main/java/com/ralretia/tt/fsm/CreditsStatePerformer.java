/*
 * Installs a credits view built from the shared view config and blocks in waitMenu until it yields
 * the next state.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.CreditsView;
import com.ralretia.tt.application.ViewManager;

public class CreditsStatePerformer extends StatePerformer {

	public CreditsStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public State perform(State state) {
		CreditsView cv = new CreditsView(getViewConfig());
		installView(cv);
		return cv.waitMenu();
	}
}
