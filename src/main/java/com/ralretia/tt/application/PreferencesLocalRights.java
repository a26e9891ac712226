/*
 * Looks up the access rights stored in preferences for the login that the preferences currently
 * hold.
 */
package com.ralretia.tt.application;

import com.ralretia.game.pb.PBGame;

public class PreferencesLocalRights implements LocalRights {
	public PBGame.AccessRights getRights() {
		String login = TTAppPreferences.getInstance().getLogin();
		PBGame.AccessRights rights = TTAppPreferences.getInstance().getXUserRights(login);
		return rights;
		
	}
}
