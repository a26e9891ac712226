/*
 * Supplies session credentials for a Steam player and keeps their rights in line with what Steam
 * reports. The constructor starts a background task that checks the player's info summary and,
 * when its result is 0, resolves credentials and auto-connects the user. getSteamCredentials
 * caches its result in the inherited credentials field, trying a fresh Steam login first and the
 * stored session from preferences second. Rights are synchronized with Steam only for the Steam
 * user agent and only when Steam grants something the player lacks.
 */
package com.ralretia.tt.application;

import com.ralretia.application.GamePreferences;
import com.ralretia.application.api.DowConnectPB;
import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.application.api.UserInfoPB;
import com.ralretia.client.ApplicationShutdown;
import com.ralretia.client.ConnectedUser;
import com.ralretia.game.UserAgent;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.login.Credentials;
import com.ralretia.login.LoginMethod;
import com.ralretia.login.SessionCredentials;
import com.ralretia.steam.SteamClient;
import com.ralretia.steam.SteamPoweredApplication;
import com.ralretia.util.AsyncExecutor;
import com.ralretia.util.Config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SteamCredentialsCache extends AbstractCredentialsCache {
	
	private static Logger			log	= LoggerFactory.getLogger(SteamCredentialsCache.class);

	private SteamPoweredApplication steamPoweredApplication;
	private UserInfoAPI userInfoAPI;

    public SteamCredentialsCache(SteamPoweredApplication steamPoweredApplication, 
			UserInfoAPI userInfoAPI,
    		Config config, ApplicationShutdown applicationShutdown, UserAgentImpl userAgent, String fullUserAgent) {
        super(config, applicationShutdown, userAgent, fullUserAgent);
        this.steamPoweredApplication = steamPoweredApplication;
        this.userInfoAPI = userInfoAPI;
        // Started last, after both fields are set, because the background task reads them.
        getSteamCredentialsAsync();
        
	}

    @Override
    public void initialRightsSynchronization(ConnectedUser connectedUser) {
		// Other user agents keep their rights untouched here.
		if (getUserAgent() == UserAgentImpl.Steam) {
			synchronizeRightsWithSteam(connectedUser);
		}
    }
    
    void getSteamCredentialsAsync()
    {
            AsyncExecutor.getInstance().execute("steamCredentials", new AsyncExecutor.AsyncRunnable()
            {
                @Override
                public Object run(String taskName) throws Exception
                {
                	try
					{
						// A non-zero result ends the task with null, which the handler then stores
						// as the credentials.
						UserInfoPB.UserInfo info = userInfoAPI.getInfoSummary(12, Long.toString(steamPoweredApplication.getSteamClient().getSteamID()));
                		if ( info.getResult() != 0 )
							return null;
						
						return getSteamCredentials();

					}
					catch (Exception e) {
						// Failures while querying or logging in end the task with a null result
						// instead of reaching handleException.
						log.info("Could not update the player rights", e);
						return null;
					}
				}
                            
                    }, new AsyncExecutor.AsyncHandler()
                    {

                        @Override
                        public void handleResult(String taskName, Object result)
                        {
                            // Any result replaces the cached credentials, null included; only a
                            // non-null one triggers autoConnectUser.
                            credentials = (Credentials) result;
                            if ( credentials != null )
                            {
                            	SteamCredentialsCache.this.autoConnectUser();
                            }
                        }

                        @Override
                        public void handleException(String taskName, Throwable throwable)
                        {
                            log.error("Error", throwable);
                        }
                    });
    }

    public void synchronizeRightsWithSteam(final ConnectedUser connectedUser) {
		SteamClient steamClient = getSteamClient();
		SteamRights steam = new SteamRights(steamClient);
		PBGame.AccessRights steamRights = steam.getRights();

		PBGame.AccessRights currentRights = connectedUser.getPlayer()
				.getRights();

		// Do it only if we have at least one right which is not present in the
		// current rights
		// (we don't care if Steam would tell us that the player does not have
		// the right
		// to some things the he/she has)

		if (!currentRights.getRightsList().containsAll(steamRights.getRightsList())) {
			// refreshRights runs only after synchronizeRights succeeds; a failure is logged and
			// the user's rights stay as they were.
			try {
				steamPoweredApplication.synchronizeRights();
				connectedUser.refreshRights();
			} catch (Exception e) {
				log.error("Exception caught", e);
			}
			
		}

    }

	private SteamClient getSteamClient() {
		return steamPoweredApplication.getSteamClient();
	}
	
	/**
	 * Builds credentials from the stored session token and user ID without checking them, so this
	 * never returns null.
	 */
	public Credentials getLastSteamCredentialsFromPreferences() {
		String sessionToken = GamePreferences.getCommonInstance().getSessionToken();
    	String sessionUserID = GamePreferences.getCommonInstance().getSessionUserID();
    
    	Credentials credentials = new SessionCredentials(12, sessionUserID, sessionToken);
    	return credentials;
	}

    public Credentials initializeCredentials(UserAgent userAgent) {
        return getSteamCredentials();
    }

    public Credentials getSteamCredentials() {
		// Once set, the field is returned as is; otherwise a live Steam login is tried, and if it
		// yields nothing the stored session is used, so a non-null value is always returned.
		if ( credentials == null )
		{
			credentials = initializeSteamPlayerCredentials();
			
			if (credentials == null)
			{
				credentials = getLastSteamCredentialsFromPreferences();
			}

		}
		return credentials;
    }

    /**
     * Returns null unless the configured login method is STEAM, the Steam client is initialized
     * and logged on, and loginSteamPlayer succeeds.
     */
    public Credentials initializeSteamPlayerCredentials() {

		LoginMethod loginMethod = getLoginMethodFromConfig(getConfig());					

			if ( loginMethod != LoginMethod.STEAM) {
				return null;
			}
		Credentials credentials = null;
    	
		boolean isSteamInitialized = getSteamClient().getInitialized();
		if ( isSteamInitialized )
		{
			boolean loggedOn = getSteamClient().getLoggedOn();
			if ( loggedOn )
			{
				
				String sessionToken = null;
				String playerSteamID = null;
				try
				{
					String featuresList = "";
					String email = null;
					DowConnectPB.DowAccount account = steamPoweredApplication.loginSteamPlayer(featuresList, email);
		    		
					playerSteamID = account.getPartnerUserId();
		    		String login = account.getLogin();
		    		sessionToken = account.getSessionToken();

	            	// On success the login, session token, partner user ID and STEAM login method
	            	// are persisted before the credentials are built.
	            	TTAppPreferences.getCommonInstance().setLogin(login);
		    		TTAppPreferences.getCommonInstance().setSessionToken(sessionToken);
		    		TTAppPreferences.getCommonInstance().setSessionUserID(playerSteamID);
	            	TTAppPreferences.getCommonInstance().setLoginMethod(LoginMethod.STEAM);
					
	            	credentials = new SessionCredentials(12, playerSteamID, sessionToken);
				}
				catch (Exception e1)
				{
					log.error("exception while log in", e1);
				}
				
			}
			else
			{
				log.debug("Steam client is in Offline mode.");
			}
		}
		else
		{
			log.debug("Steam client is unreachable.");
		}

		return credentials;

    }

	

	
	
}
