package com.ralretia.tt.fsm;

import com.ralretia.application.api.DowConnectPB;
import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.steam.SteamPoweredApplication;
import com.ralretia.tt.application.AccountStatus;
import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.PrepareSteamUserAccountView;
import com.ralretia.tt.application.TTAppPreferences;
import com.ralretia.tt.application.ViewManager;

import java.io.IOException;

public class PrepareSteamUserAccountStatePerformer
extends PrepareOnlineAccountStatePerformer {

	private UserInfoAPI userInfoAPI;
	
	private SteamPoweredApplication steamPoweredApplication;
	
	/**
	 * Constructor
	 * @param vm the view manager
	 * @param uia the DowConnect user info API 
	 * @param spa the Steam powered application
	 */
	public PrepareSteamUserAccountStatePerformer(ViewManager vm, UserInfoAPI uia, SteamPoweredApplication spa) {
		super(vm);
		userInfoAPI = uia;
		steamPoweredApplication = spa;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralretia.tt.fsm.PrepareOnlineAccountStatePerformer#prepareOnlineAccount(com.ralretia.tt.application.ApplicationWorkflow.State)
	 * 
	 * While the first launch question is pending, we ask user account creation/linking for the current Steam user
	 */
	@Override
	protected ApplicationWorkflow.State prepareOnlineAccount(ApplicationWorkflow.State next) throws IOException, Exception {
		
		TTAppPreferences prefs = TTAppPreferences.getInstance();
		// Acts only while the first-launch question is pending. Otherwise next is returned
		// unchanged.
		if (prefs.askFirstLaunchQuestion()) {
			
			// Non-Steam user agents get the parent's handling, and this method leaves the flag
			// untouched for them.
			if (viewManager.getCredentialsCache().getUserAgent() == UserAgentImpl.Steam) {

				/* we ask the "autologon" question to the currently logged user */
				AccountStatus as = new AccountStatus();
				// Authenticating yields the partner user id used to look up the account status.
				DowConnectPB.OpenSessionResponse pb = steamPoweredApplication.authenticate();
				/* 12: Steam online user site */
				as.init(12, pb.getPartnerUserId(), userInfoAPI);	
				if (as.needMoreInformation()) {
				
					PrepareSteamUserAccountView prepareAccountView = new PrepareSteamUserAccountView(as, getViewConfig(), steamPoweredApplication, next, viewManager);
					installView(prepareAccountView);
					// The flag is cleared before waiting, so the question is not asked again
					// whatever the user picks. next becomes the view's result.
					prefs.setAskFirstLaunchQuestion(false);
					next = prepareAccountView.waitMenu();
				} else {
					/* in the case where the user is already fully identified, we just change the first launch flag */
					prefs.setAskFirstLaunchQuestion(false);
				}
				
			} else {
				
				return super.prepareOnlineAccount(next);
			}
		}
		
		return next;
	}

}
