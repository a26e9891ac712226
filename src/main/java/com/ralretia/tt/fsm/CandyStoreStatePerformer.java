/*
 * Shows the candy store view and returns the state chosen in it, keeping the view registered with
 * the news fetcher only while it is on screen. The store API client is created on first use and
 * reused on later visits.
 */
package com.ralretia.tt.fsm;

import com.ralretia.application.api.CandyStoreAPI;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.CandyStoreView;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.util.Config;

public class CandyStoreStatePerformer extends StatePerformer {

	public CandyStoreStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public State perform(State state) {

		CandyStoreView newCandyView = new CandyStoreView(getCandyStoreAPI(), getViewConfig());
		// Registered before installation; the finally block unregisters it even if installView or
		// waitMenu throws.
		getViewConfig().news.register(newCandyView);
		try
		{
			installView(newCandyView);
			return newCandyView.waitMenu();
		}
		finally
		{
			getViewConfig().news.unregister(newCandyView);
		}
		
	}

	private CandyStoreAPI candyStoreAPI = null;
	/**
	 * Builds the API lazily from the url.candystore property, the locale string and a user-agent
	 * string; the null check is not synchronized.
	 */
	public CandyStoreAPI getCandyStoreAPI() {
		if(candyStoreAPI == null) {
			TTViewConfig viewConfig = getViewConfig();
			String candyStoreURL = getConfig().getProperty("url.candystore");
			// The Steam and Downloadable agents both map to "TTApplication"; any other agent gives
			// "TT" followed by its string form.
			String originalUserAgent = !viewConfig.userAgent.equals(UserAgentImpl.Steam) && !viewConfig.userAgent.equals(UserAgentImpl.Downloadable) ? "TT"+viewConfig.userAgent : "TTApplication";
			candyStoreAPI = new CandyStoreAPI(candyStoreURL, viewConfig.getLocaleString(), originalUserAgent);
		}
		return candyStoreAPI;
	}

	private Config getConfig() {
		return getViewConfig().config;
	}

}
