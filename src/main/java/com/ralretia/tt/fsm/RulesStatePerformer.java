/*
 * Shows the rules view and returns whichever state its waitMenu yields once the user leaves it.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.RulesView;
import com.ralretia.tt.application.ViewManager;

public class RulesStatePerformer extends StatePerformer {
    public RulesStatePerformer(ViewManager viewManager) {
        super(viewManager);
    }

	@Override
	public ApplicationWorkflow.State perform(ApplicationWorkflow.State state) {
        RulesView v = new RulesView(getViewConfig());
        installView(v);
        return v.waitMenu();
	}
}
