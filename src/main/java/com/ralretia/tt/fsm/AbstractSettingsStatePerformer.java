/*
 * Base for the settings state: perform always runs settings(), which finds the current locale's
 * position and which known locales are available, then hands both to the subclass's
 * installSettingsView. Helpers build the user-info and login API clients from configured URLs and
 * build credentials from the common preferences.
 */
package com.ralretia.tt.fsm;

import com.ralretia.application.GamePreferences;
import com.ralretia.application.api.LoginAPI;
import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.login.Credentials;
import com.ralretia.login.HashedCredentials;
import com.ralretia.login.UserCredentials;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.util.Config;

abstract public class AbstractSettingsStatePerformer extends StatePerformer {
    public AbstractSettingsStatePerformer(ViewManager viewManager)
    {
        super(viewManager);
    }

    @Override
    public State perform(State createdForState)
    {
        return settings();
    }


    public UserInfoAPI getUserInfoAPI() {
    	return new UserInfoAPI(getConfig().getProperty("url.usrinfo"));
    }
    public LoginAPI getLoginAPI() {
    	return new LoginAPI(getConfig().getProperty("url.login"));
    }

    public Config getConfig() {
        return viewManager.getViewConfig().config;
    }

    /**
     * Uses HashedCredentials when the preferences mark the stored password as hashed, otherwise
     * UserCredentials, with the same stored login and password either way.
     */
    public Credentials getDowCredentials() {
    	GamePreferences prefs = GamePreferences.getCommonInstance();
    	return (prefs.getIsHashedPassword())?new HashedCredentials(prefs.getLogin(), prefs.getPassword(), null, null):new UserCredentials(prefs.getLogin(), prefs.getPassword());
    }

    /**
     * From user Settings.
     */
    State settings()
    {
		TTViewConfig config = getViewConfig();
		// An index into availableLocales, not knownLocales, or -1 if nothing matches. If several
		// entries match, the last one wins. With available {"en","fr"} and locale French, current
		// is 1.
		int current = -1;
		// Parallel to knownLocales: entry i is true when knownLocales[i] appears in
		// availableLocales, ignoring case. Known {"en","de","fr"} with available {"EN","fr"} gives
		// {true,false,true}.
		boolean[] availables = new boolean[ config.knownLocales.length ];
		for( int i=0; i<config.availableLocales.length; i++) {
		    if (config.locale.getLanguage() != null && config.locale.getLanguage().equalsIgnoreCase( config.availableLocales[ i ] )) {
		        current = i;
		    }
		}
		for( int i=0; i<config.knownLocales.length; i++) {
		    String k = config.knownLocales[ i ];
		    for( int j=0; j<config.availableLocales.length; j++) {
		        if (config.availableLocales[j].equalsIgnoreCase( k )) {
		            availables[ i ] = true;
		            break;
		        }
		    }
		}

		State state = installSettingsView(config, current, availables);
		return state;
    }

    
    protected abstract State installSettingsView(TTViewConfig config, int current, boolean[] availables);
}
