/*
 * Runs the store state: setup picks a lobby background only when arriving from online play, then
 * perform checks the store is ready, takes an optional product name from the previous state's
 * data, and shows a StoreView whose menu result becomes the next state.
 */
package com.ralretia.tt.fsm;

import com.ralretia.client.ShutdowningException;
import com.ralretia.tt.application.AbstractCreateGameView;
import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.StoreView;
import com.ralretia.tt.application.ViewManager;

public class StoreStatePerformer extends StatePerformer {

	private String backgroundImage;
	
	public StoreStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public void setup(ApplicationWorkflow.State previousState) throws Exception {
		// This is recomputed on every entry, so a background left from an earlier online visit is
		// reset to null.
		backgroundImage = (previousState == ApplicationWorkflow.State.PLAY_ONLINE) ? "img/T2R-lobby-BG.jpg" : null;
	}

	@Override
	public ApplicationWorkflow.State perform(ApplicationWorkflow.State previousState) throws ShutdowningException, Exception {

		AbstractCreateGameView.CreateGameViewConfig viewConfig = viewManager.getCreateGameViewConfig();
		if (!viewConfig.appStore.isReady()) throw new Exception("The store is not available. Please try again later.");
		
		String product = null;
		Object data = previousState.getData();
		// Data that is not a String is ignored, and product stays null.
		if ((data != null) && (data instanceof String)) {
			product = (String) data;
		}
		StoreView v = new StoreView(viewConfig, product, backgroundImage);
		installView(v);

		return v.waitMenu();
	}
}
