/*
 * Passes the state's data to the app store's buyProduct when a store is configured, and returns
 * BACK whether or not a store exists.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.AppStoreInterface;
import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.ViewManager;

public class PurchaseStatePerformer extends StatePerformer {
    public PurchaseStatePerformer(ViewManager viewManager) {
        super(viewManager);
    }

	@Override
	public ApplicationWorkflow.State perform(ApplicationWorkflow.State state) throws Exception {
	    AppStoreInterface appStore = getViewConfig().appStore;
	    if (null != appStore) {
	        appStore.buyProduct(state.getData());
	    }
	    
        return ApplicationWorkflow.State.BACK;
	}
}
