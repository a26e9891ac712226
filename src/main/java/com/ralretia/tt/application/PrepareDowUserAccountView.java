/*
 * Prepares a user account either by creating one through the sign-up API or by adopting the
 * session of an existing account. Both paths save the login and password hash to preferences,
 * reset the credentials cache after saving, and then synchronize rights. A new account passes an
 * empty feature list, while a found account passes the features from its session.
 */
package com.ralretia.tt.application;

import com.ralretia.application.api.LoginPB;
import com.ralretia.application.api.SignUpPB;
import com.ralretia.tt.application.views.TTViewConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrepareDowUserAccountView extends PrepareAccountAbstractView {
	
	public PrepareDowUserAccountView(TTViewConfig config, ApplicationWorkflow.State defaultNextState, AccountStatus status, ViewManager viewManager) {
		super(config, defaultNextState, status, viewManager);
	}

	@Override
	protected void createAccount(String email, boolean newsletter) throws IOException, InterruptedException, Exception {
		// Only the email, the newsletter choice, the user agent and the config locale's language
		// are sent; every other sign-up field is null, with 0 for the numeric argument.
		String login = null;
		String password = null;
		String name = null;
		String gender = null;
		Date birthdate = null;
		String timezone = null;
		String avatarURL = null;
		Boolean news = newsletter;
		Boolean auto_login = null;
		String webcard = null;
		String language = config.locale.getLanguage();
		SignUpPB.SignUpResponse account =
			signUpAPI.createAccount(login, password, email, name, gender, birthdate,
									timezone, avatarURL, news, webcard, auto_login, userAgent, 0, null, language);
		
		// if I'm here it's because the account has been successfully created.
		saveAccountInfoToPreferences(account.getLoginName(), new ArrayList<String>()).
				setHashedPassword(account.getPasswordHash());
		viewManager.getCredentialsCache().resetCredentialsCache();
		
		synchronizeRights(this.config, new ArrayList<String>());
	}
	
	@Override
	public void foundAccount(LoginPB.Session session) throws Exception {

		showSpinningWheel();
		
		String login = session.getLoginName();
		String hashedPassword = session.getPasswordHash();
		List<String> features = session.getFeaturesList();
		saveAccountInfoToPreferences(login, features).setHashedPassword(hashedPassword);
		viewManager.getCredentialsCache().resetCredentialsCache();
		
		synchronizeRights(config, session.getFeaturesList());
		// The exit is forced only after the spinner is shown and the preferences and rights are
		// updated.
		enforceExit();
	}
}
