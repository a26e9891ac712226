/*
 * Shows the hall-of-fame view, choosing its tab from the state's Boolean data or, when none is
 * set, from the saved preference. It returns the state the view yields.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.HallOfFameView;
import com.ralretia.tt.application.TTAppPreferences;
import com.ralretia.tt.application.ViewManager;

public class HallOfFameStatePerformer extends StatePerformer {

	public HallOfFameStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public State perform(State state) {
		
		Boolean which = (Boolean)state.getData();
		boolean whichTab;
		// Null data means no caller chose a tab, so the stored HoF mode preference decides.
		if (which == null)
		{
			whichTab = TTAppPreferences.getInstance().getHoFMode();
		}
		else
		{
			whichTab = which.booleanValue();
		}
		
		return hallOfFame(whichTab);
	}
	
	State hallOfFame(boolean showTab)
	{
		HallOfFameView hofv = new HallOfFameView(showTab, viewManager.getViewConfig());
		installView(hofv);
		return hofv.waitMenu();
	}
}
