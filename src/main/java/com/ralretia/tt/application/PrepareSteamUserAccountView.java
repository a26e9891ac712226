/*
 * Steam variant of the partner account preparation view, whose three overrides forward to the
 * Steam-powered application and resynchronize rights after an account is created or linked.
 */
package com.ralretia.tt.application;

import com.ralretia.application.api.LoginPB;
import com.ralretia.steam.SteamPoweredApplication;
import com.ralretia.tt.application.views.TTViewConfig;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareSteamUserAccountView extends PreparePartnerUserAccountView {

	private static final Logger log = LoggerFactory
			.getLogger(PrepareSteamUserAccountView.class);

	private SteamPoweredApplication steamPoweredApplication;

	public PrepareSteamUserAccountView(AccountStatus game, TTViewConfig viewConfig,
			SteamPoweredApplication steamPoweredApplication,
			ApplicationWorkflow.State nextState, ViewManager viewManager) {
		super(viewConfig, nextState, game, viewManager);

		this.steamPoweredApplication = steamPoweredApplication;

	}

	@Override
	protected void setEmailAddress(String email, boolean newsletter)
			throws Exception {
		steamPoweredApplication.setEmailAddress(email, newsletter);
	}

	/**
	 * Creates the account by logging the Steam player in with no feature list and the given email,
	 * then synchronizes rights.
	 */
	@Override
	protected void createAccount(String email, boolean newsletter)
			throws IOException, InterruptedException, Exception {

		String noFeatures = null;
		steamPoweredApplication.loginSteamPlayer(noFeatures, email);
		
		steamPoweredApplication.synchronizeRights();
	}

	/**
	 * Links the existing account's user ID to Steam before synchronizing rights, then shows the
	 * Steam account-created success message and closes the view.
	 */
	@Override
	public void foundAccount(LoginPB.Session session) throws Exception {
		steamPoweredApplication.linkAccount(session.getUserId());
		steamPoweredApplication.synchronizeRights();
		showMessage("success.text", "account_created_steam",
				"success.title", andCloseView());
	}

}
