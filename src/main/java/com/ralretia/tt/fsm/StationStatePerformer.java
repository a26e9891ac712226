/*
 * Runs the station state: it builds a StationView from the shared view config and installs it.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.StationView;
import com.ralretia.tt.application.ViewManager;

public class StationStatePerformer extends StatePerformer {

	public StationStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public ApplicationWorkflow.State perform(ApplicationWorkflow.State previousState) {
		StationView v = new StationView(getViewConfig());
		installView(v);

		// Whatever waitMenu returns becomes the next workflow state.
		return v.waitMenu();
	}
}
