/*
 * Shows the desktop settings screen and returns the workflow state the user picks there.
 * installSettingsView builds the view from the language count and availability flags, the cached
 * credentials for the config's user agent, and the user-info and login APIs. It installs the view,
 * hides its "lefthanded" control, then blocks in waitMenu. perform only defers to the superclass.
 */
package com.ralretia.tt.fsm;

import com.ralretia.application.api.LoginAPI;
import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.game.UserAgent;
import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.DesktopSettingsView;
import com.ralretia.tt.application.SettingsView;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.tt.application.views.TTViewConfig;

public class AppSettingsStatePerformer
extends AbstractSettingsStatePerformer {

	/******************************
	 * Constructor
	 */
	public AppSettingsStatePerformer(ViewManager vm) {
		
		super(vm);
	}

	/******************************
	 * Implementation
	 */
	@Override
	public ApplicationWorkflow.State perform(ApplicationWorkflow.State last) {
		
		return super.perform(last);
	}
	
	public ApplicationWorkflow.State installSettingsView(TTViewConfig viewConfig, int nbLanguages, boolean[] isAvailable) {
		
	    UserInfoAPI ui = getUserInfoAPI();
	    LoginAPI loginAPI = getLoginAPI();
		UserAgent ua = viewConfig.userAgent;
		// Credentials are looked up by the user agent taken from viewConfig.
		SettingsView settingsView = new DesktopSettingsView(nbLanguages, isAvailable, viewManager.getCredentialsCache().getCredentials(ua), ui, loginAPI, viewConfig);
		installView(settingsView);
		
		settingsView.setControlVisibility("lefthanded", false);

		// Returns only once the view's menu yields a state.
		return settingsView.waitMenu();
	}
	
}
