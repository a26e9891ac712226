/*
 * Stand-in for the framework's steam SteamPoweredApplication: the game's link to Steam and to the publisher's
 * connect service ("url.dowconnect") for Steam users. No Steam runs here: the stand-in is off unless the
 * setting "steam.standin" is "on"; then it has one logged-on user (setting "steam.standin.id") whose game and
 * DLC are not owned. The connect service is called at its URL (HTTP, or a file for a run) with the user's id.
 */
package com.ralretia.steam;

import com.ralretia.application.BrowserLauncher;
import com.ralretia.application.GameApplication;
import com.ralretia.application.api.DowConnectException;
import com.ralretia.application.api.DowConnectPB;
import com.ralretia.util.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SteamPoweredApplication implements SteamPoweredApplicationInterface {
	private static final Logger log = LoggerFactory.getLogger(SteamPoweredApplication.class);

	private final String fConnectUrl;
	private final int fAppId;
	private final String fUserAgent;
	private SteamClient fClient = new SteamClient(false, 0);
	private final List<Object> fCallbacks = new CopyOnWriteArrayList<Object>();

	public SteamPoweredApplication(String dowConnectUrl, int appId, String userAgent) {
		fConnectUrl = dowConnectUrl;
		fAppId = appId;
		fUserAgent = userAgent;
	}

	private static String setting(String key, String def) {
		GameApplication app = GameApplication.getInstance();
		Config c = app != null ? app.getConfig() : null;
		return c != null ? c.getProperty(key, def) : def;
	}

	public void initializeSteam() {
		boolean on = "on".equalsIgnoreCase(setting("steam.standin", "off"));
		long id = Long.parseLong(setting("steam.standin.id", "76561197960265728"));
		fClient = new SteamClient(on, on ? id : 0);
		log.info("Steam {} (app {})", on ? "stand-in on" : "not running", fAppId);
	}

	public void shutdownSteam() {
		fCallbacks.clear();
		fClient = new SteamClient(false, 0);
	}

	/** tells the registered callbacks what happened to the client since the last run */
	public void runCallbacks() {
		SteamClient client = fClient;
		for (Object event; (event = poll(client)) != null;) {
			for (Object cb : fCallbacks) {
				if (event instanceof Integer && cb instanceof SteamAPI.DlcInstalledCallback) {
					((SteamAPI.DlcInstalledCallback)cb).apply((Integer)event);
				} else if (event instanceof Boolean && cb instanceof SteamAPI.OverlayActivatedCallback) {
					((SteamAPI.OverlayActivatedCallback)cb).apply((Boolean)event);
				}
			}
		}
	}

	private static Object poll(SteamClient client) {
		synchronized (client.fEvents) {
			return client.fEvents.poll();
		}
	}

	public SteamClient getSteamClient() {
		return fClient;
	}

	public boolean isSteamUpAndRunning() {
		return fClient.getInitialized();
	}

	/** the stand-in has no overlay */
	public boolean isSteamOverlayEnabled() {
		return false;
	}

	public void registerCallback(Object callback) {
		if (callback != null) {
			fCallbacks.add(callback);
		}
	}

	public void unregisterCallback(Object callback) {
		fCallbacks.remove(callback);
	}

	/** whether the overlay's browser can show the page */
	public boolean canOpenURL(URL url) {
		return isSteamOverlayEnabled();
	}

	public void openURL(URL url) throws IOException {
		BrowserLauncher.openURL(url.toString());
	}

	private com.typesafe.config.Config call(String action, Object... pairs) throws IOException, DowConnectException {
		if (!fClient.getInitialized()) {
			throw new IOException("Steam is not running");
		}
		if (fConnectUrl == null || fConnectUrl.isEmpty()) {
			throw new IOException("no url.dowconnect in the settings");
		}
		StringBuilder q = new StringBuilder(fConnectUrl).append(fConnectUrl.contains("?") ? "&" : "?").append("action=").append(action)
				.append("&partner=12&partner_user=").append(fClient.getSteamID()).append("&app=").append(fAppId);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				q.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), StandardCharsets.UTF_8));
			}
		}
		URLConnection c = new URL(q.toString()).openConnection();
		c.setRequestProperty("User-Agent", fUserAgent);
		String json;
		try (InputStream in = c.getInputStream()) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		com.typesafe.config.Config r = com.typesafe.config.ConfigFactory.parseString(json);
		int result = r.hasPath("result") ? r.getInt("result") : 0;
		if (result != 0) {
			throw new DowConnectException(result, r.hasPath("message") ? r.getString("message") : action + " failed");
		}
		return r;
	}

	private static String str(com.typesafe.config.Config c, String key) {
		return c.hasPath(key) ? c.getString(key) : null;
	}

	/** opens a session for the Steam user at the connect service */
	public DowConnectPB.OpenSessionResponse authenticate() throws IOException, DowConnectException {
		com.typesafe.config.Config r = call("authenticate");
		return new DowConnectPB.OpenSessionResponse(Long.toString(fClient.getSteamID()), str(r, "session_token"));
	}

	/** logs the Steam user in to its publisher account (made if needed) */
	public DowConnectPB.DowAccount loginSteamPlayer(String features, String email) throws IOException, DowConnectException {
		com.typesafe.config.Config r = call("login", "features", features, "email", email);
		return new DowConnectPB.DowAccount(str(r, "login"), Long.toString(fClient.getSteamID()), str(r, "session_token"));
	}

	/** tells the connect service what the Steam user owns */
	public void synchronizeRights() throws IOException, DowConnectException {
		call("rights", "subscribed", fClient.isSubscribed());
	}

	public void setEmailAddress(String email, Boolean newsletter) throws IOException, DowConnectException {
		call("email", "email", email, "newsletter", newsletter);
	}

	/** links the Steam user to an existing publisher account */
	public void linkAccount(String userId) throws IOException, DowConnectException {
		call("link", "user", userId);
	}
}
