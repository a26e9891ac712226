/*
 * Desktop settings screen that adds a fullscreen toggle to the shared settings view, seeding it
 * from the stored desktop preferences in init and writing its state back whenever it is clicked.
 */
package com.ralretia.tt.application;

import com.ralretia.application.api.LoginAPI;
import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.login.Credentials;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.controls.StateButtonControl;

import java.io.IOException;

public class DesktopSettingsView extends SettingsView
{
    
    private StateButtonControl fullscreen;
        
	public DesktopSettingsView(int languageCode, boolean[] languages, Credentials credentials, UserInfoAPI userInfoAPI, LoginAPI loginAPI, TTViewConfig ttViewConfig)
	{
		super(languageCode, languages, credentials, userInfoAPI, loginAPI, ttViewConfig);
	}

	public void init() throws IOException
	{
		super.init();

        // init must run before a fullscreen action arrives, since actionPerformed reads this
        // field.
        fullscreen = (StateButtonControl)(Object)getControlByName("fullscreen");
        fullscreen.setState(TTApplicationPreferences.getDesktopPreferences().getFullscreen());
	}

	@Override
	public synchronized void actionPerformed(Object source, String action, InputEvent event)
	{
		// A null action skips the name check and goes straight to the parent, so equals is never
		// called on null.
		if (action != null)
		{
            if (action.equals("fullscreen"))
            {
                TTApplicationPreferences.getDesktopPreferences().setFullscreen(fullscreen.getState());
            }
			else
			{
				super.actionPerformed(source, action, event);
			}
		}
		else
		{
			super.actionPerformed(source, action, event);
		} 
	}
	
}
