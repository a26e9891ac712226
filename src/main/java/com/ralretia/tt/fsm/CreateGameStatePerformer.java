/*
 * Shows the create-game view built from the view manager's create-game config and returns the
 * state the user picks. The incoming state's data is cleared after the view returns, so a later
 * visit does not see it.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.AbstractCreateGameView;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.CreateGameView;
import com.ralretia.tt.application.ViewManager;

public class CreateGameStatePerformer extends StatePerformer {

	public CreateGameStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public State perform(State state) {

		AbstractCreateGameView.CreateGameViewConfig viewConfig = viewManager.getCreateGameViewConfig();
		CreateGameView v = new CreateGameView(viewConfig);
		
		installView(v);
		
		State retCode = v.waitMenu();
        state.resetData();
		
		return retCode;
	}
}
