/*
 * Keeps a game list view in step with DLC installs: once registered, a Steam callback clears the
 * view's rights cache and refreshes its game selection each time a DLC is installed. Without a
 * Steam application every register and unregister call does nothing.
 */
package com.ralretia.tt.application;

import com.ralretia.steam.SteamAPI;
import com.ralretia.steam.SteamPoweredApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateGameViewSteamCallback implements CreateGameViewCallback
{
	private static final Logger	log	= LoggerFactory.getLogger(CreateGameViewSteamCallback.class);
	private SteamPoweredApplication	                        fSteam;
	/**
	 * Holds only the most recently registered callback; unregistering removes that one.
	 */
	private SteamAPI.DlcInstalledCallback						fDlcInstalledCallback;

	public CreateGameViewSteamCallback(SteamPoweredApplication steam)
	{
		fSteam = steam;
	}

	@Override
	public void registerCallbacks(GameListView view)
	{
	    registerDlcInstalledCallback(view);

	}

	@Override
	public void unregisterCallbacks()
	{
	    unregisterDlcInstalledCallback();

	}

	/**
	 * Ignores the view argument and behaves like unregisterCallbacks.
	 */
	@Override
	public void unregisterCallback(GameListView view)
	{
        unregisterDlcInstalledCallback();
	}

    private void registerDlcInstalledCallback(final GameListView view) {
        if (fSteam == null) {
            return;
        }

        // The anonymous callback captures the final view, keeping it referenced for as long as the
        // callback is registered.
        fDlcInstalledCallback = new SteamAPI.DlcInstalledCallback() {

            @Override
            public void apply(int appID) {
                log.debug("DLC installed : {}", appID);
                view.clearRightsCache();
                view.refreshSelectGame();
            }
        };
        fSteam.registerCallback(fDlcInstalledCallback);
        log.debug("DLC installed callback is registered as {}", fDlcInstalledCallback);
    }
    
	private void unregisterDlcInstalledCallback() {
	    if (fSteam == null) {
	        return;
	    }
        log.debug("Unregistering DLC installed callback {}", fDlcInstalledCallback);
	    fSteam.unregisterCallback(fDlcInstalledCallback);
	}

}
