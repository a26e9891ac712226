package com.ralretia.tt.application;

import com.ralretia.application.CredentialsCache;
import com.ralretia.application.GamePreferences;
import com.ralretia.client.ApplicationShutdown;
import com.ralretia.client.ConnectedUser;
import com.ralretia.client.Login;
import com.ralretia.client.NetworkLayer;
import com.ralretia.client.OnlineClient;
import com.ralretia.client.OnlineClientImpl;
import com.ralretia.client.ShutdowningException;
import com.ralretia.game.UserAgent;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.login.Credentials;
import com.ralretia.login.HashedCredentials;
import com.ralretia.login.LoginMethod;
import com.ralretia.login.UserCredentials;
import com.ralretia.util.Config;
import com.ralretia.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches the credentials used to log the user in on the server.
 */
public abstract class AbstractCredentialsCache implements CredentialsCache {
	private static Logger log = LoggerFactory.getLogger(AbstractCredentialsCache.class);
	
	public static final String LOGIN_METHOD_DOW = LoginMethod.DOW_ACCOUNT.name();
	public static final String LOGIN_METHOD_STEAM = LoginMethod.STEAM.name();
	public static final String LOGIN_DEFAULT_METHOD = "login.defaultmethod";
	private Config config;
	private ApplicationShutdown applicationShutdown;
	private UserAgentImpl userAgent;
	private String fullUserAgent;

	public AbstractCredentialsCache(Config config, ApplicationShutdown applicationShutdown, UserAgentImpl userAgent, String fullUserAgent) {
		this.config = config;
		this.applicationShutdown = applicationShutdown;
		this.userAgent = userAgent;
		this.fullUserAgent = fullUserAgent;
	}
	
	protected Config getConfig() {
		return config;
	}
	/**
	 * Reads "port" as a comma-separated list, 25537 by default, kept in the order written. Each
	 * token is trimmed, so "25537, 25538" gives [25537, 25538]. A token that is not an integer
	 * throws NumberFormatException.
	 */
	public List<Integer> getServerPorts() {
		String port = getConfig().getProperty("port", "25537");
		List<Integer> ports = new ArrayList<Integer>();
		if (port != null) {
			//we are trying to connect on more than one port
			StringTokenizer tokenizer = new StringTokenizer(port, ",");

			while (tokenizer.hasMoreTokens()) {
				//Okay we must try on each and every port
				String listento = tokenizer.nextToken();
				listento = listento.trim();
				ports.add(Integer.valueOf(Integer.parseInt(listento)));
			}
		}
		return ports;
	}
	
	/**
	 * This version tries all the ports if necessary, stopping only if the server answers or if a non-network exception occurs
	 */
	public OnlineClient connectToAllPorts() throws Exception {
		List<Integer> ports = getServerPorts();
		// Ports are tried in list order. Only network failures move on to the next port. Any other
		// exception, or a network failure on the last port, is rethrown to the caller.
		while (ports.size()>0) {
			int currentport = ports.remove(0).intValue();
			try {
				return connect(currentport);
			} catch (Exception e) {
				if (e instanceof SocketException
						|| e instanceof ConnectException
						|| e instanceof NoRouteToHostException
						|| e instanceof SocketTimeoutException
						|| e instanceof UnknownHostException) {
					//In this case we should try again
					if (ports.size()>0) {
						continue; //Stay in the loop while some ports have not been tried
					} else {
						//Damn
						log.debug("Damned all ports exhausted...");
					}
				}			
				throw e;
			}
		}
		// Reached only when no port was configured at all, for instance a property holding nothing
		// but commas. Callers must handle null.
		return null;
	}


	private OnlineClient connect(int port) throws IOException, BaseGame.ServerFullException {
		OnlineClient client = null;
		String server = getConfig().getProperty("server", "localhost");
		Log.logDebug("connecting to: "+server+":"+port);

		//Regarding the socket, we try a normal connect first and
		//rethrow any exception that is received 
		Socket socket = null;
		try {
			InetSocketAddress isa = new InetSocketAddress(server, port);
			socket = new Socket();
			// Connecting is bounded at 10 seconds. Reads are then bounded by "so.timeout", 60
			// seconds by default.
			socket.connect(isa, 10000);
			socket.setSoTimeout(getConfig().getIntProperty("so.timeout", 60000));
			NetworkLayer netLayer = new NetworkLayer(socket);
			client = new OnlineClientImpl(netLayer, server, port);
			client.setApplication(applicationShutdown);

			// When the network layer comes up already aborted, the server is treated as full. The
			// catch below closes the socket before rethrowing.
			if (netLayer.isAborted()) {
				throw new BaseGame.ServerFullException("server full exception");
			}

			return client;			
		} catch (IOException e) {
			Log.logDebug(e);
			// The socket is closed before rethrowing, so a failed port leaves nothing open while
			// the next one is tried. Errors on close are dropped so the original exception
			// survives.
			try {
				if (socket!=null) {
					socket.close();
				}
			} catch (Exception ie) {
				//Ignore
			}
			throw e;
		} catch (BaseGame.ServerFullException sfe) {
			Log.logDebug(sfe);
			try {
				if (socket!=null) {
					socket.close();
				}
			} catch (Exception ie) {
				//Ignore
			}
			throw sfe;
		}
	}

	
	/**
	 * Best effort. Every failure is only logged, and the client is always disconnected afterwards,
	 * even on success.
	 */
	void autoConnectUser() {
		OnlineClient client = null;
		try {

			client = connectToAllPorts();
			ConnectedUser user = connectAndSynchronizeUserRights(client);
			initialRightsSynchronization(user);
			

		} catch (BaseGame.BadLoginException e) {
			//There is a bad login, which we know about
			log.info("Invalid login. Could not reach the server to update the player rights", e);
		}
		catch (ConnectException e) {
			log.info("Could not reach the server to update the player rights", e);
		} catch (Exception e) {
			log.info("Could not update the player rights", e);
		}
		finally {
			if (client!=null) {
				client.disconnect();
			}
		}

	}
	
	/**
	 * Called after the user has been connected and their rights synchronized.
	 */
	public abstract void initialRightsSynchronization(ConnectedUser user);

	
	/**
	 * Logs the user in on the given client and stores their rights.
	 * Returns null if there is no client.
	 */
	public ConnectedUser connectAndSynchronizeUserRights(OnlineClient client) throws BaseGame.WrongVersionException, BaseGame.BadLoginException, BaseGame.ServerFullException, ShutdowningException {
		ConnectedUser user = null;
		// connectToAllPorts returns null when no port is configured. In that case nothing is
		// synchronized and null is returned.
		if (client == null) {
			log.error("Could not connect user");
		} else {
			user = connectUser(client, getUserAgent(), getFullUserAgent());
			
			//Now that we are connected, we return the player his rights:
			synchronizeUserRights(user);
		}
		
		return user;
	}	
	
	/**
	 * Returns the full user agent string given at construction.
	 */
	public String getFullUserAgent() {
		return fullUserAgent;
	}
	
	public UserAgentImpl getUserAgent() {
		return userAgent;
	}

	/**
	 * Logs the user in with the cached credentials, marking them valid in the
	 * game preferences once the login succeeded.
	 */
	protected ConnectedUser connectUser(OnlineClient client, UserAgent ua, String fullUA) throws BaseGame.WrongVersionException, BaseGame.BadLoginException, BaseGame.ServerFullException, ShutdowningException {
		// The flag is cleared first and set again only after Login.login returns. A login that
		// throws therefore leaves the credentials marked invalid.
		GamePreferences.getCommonInstance().setCredentialsAreValid(false);
		Credentials credentials = getCredentials(ua);
		
		ConnectedUser user = Login.login(client, credentials, ua, fullUA);
		
		GamePreferences.getCommonInstance().setCredentialsAreValid(true);
		return user;
	}
	
	protected Credentials credentials; 
	
	/**
	 * Built once and reused until resetCredentialsCache clears them. After that, the next call
	 * reads the preferences again.
	 */
	public Credentials getCredentials(UserAgent ua) {
		if (credentials== null) {
			credentials = initializeCredentials(ua);
		}
		return credentials;		
	}

	public Credentials initializeCredentials(UserAgent ua) {
		return getDowCredentials();		
	}

	public void resetCredentialsCache() {
		credentials = null;
		
	}
	public Credentials getDowCredentials() {
		GamePreferences<?> preferences = GamePreferences.getCommonInstance();
		// The stored password is sent as a hash or in plain form depending on the preference flag.
		return preferences.getIsHashedPassword()
				? new HashedCredentials(preferences.getLogin(), preferences.getPassword(), null, null)
						: new UserCredentials(preferences.getLogin(), preferences.getPassword());
	}

	
	
	public boolean isLoggedViaSteam() {		
		LoginMethod preferedLoginMethod = getPreferedLoginMethod();
		return preferedLoginMethod.equals(LoginMethod.STEAM);
	}

	protected LoginMethod getPreferedLoginMethod() {
		String defaultMethod = getConfig().getProperty(LOGIN_DEFAULT_METHOD, LOGIN_METHOD_DOW);
		return GamePreferences.getCommonInstance().getLoginMethod(defaultMethod);
	}
		
	public static LoginMethod getLoginMethodFromConfig(Config config) {
		String method = config.getProperty(LOGIN_DEFAULT_METHOD, LOGIN_METHOD_DOW);
		LoginMethod result = null;
		
		try {
			// An unknown name makes valueOf throw, and DOW_ACCOUNT is used instead of failing.
			result = LoginMethod.valueOf(method);
		} catch (Exception e) {
			log.warn("Wrong login method : '{}'. Using default instead.", method);
			result = LoginMethod.DOW_ACCOUNT;
		}
		return result;
	}
	

	
	/**
	 * Stores the rights of the logged in user in the application preferences.
	 */
	public void synchronizeUserRights(final ConnectedUser user) {
		final TTAppPreferences instance = TTAppPreferences.getInstance();
		// The user must not be null. connectAndSynchronizeUserRights only calls this after
		// connectUser has returned a user.
		instance.setUserRights(user.getLogin(), user.getPlayer().getRights());
	}
}
