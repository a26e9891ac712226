/*
 * Base for game creation screens that let the user step through the games listed in the
 * properties, show the selected one, and show setup controls only when access rights allow its
 * variant. Rights come from LocalRights and are cached until a Steam DLC install callback clears
 * them and reselects the stored game. The selected index is saved to preferences on every
 * selection and read back on init. Back and purchase actions shut down the lobby client thread
 * when one was set.
 */
package com.ralretia.tt.application;

import com.ralretia.client.LobbyClient;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.steam.SteamAPI;
import com.ralretia.steam.SteamClient;
import com.ralretia.tt.TTAccessRights;
import com.ralretia.tt.applet.SoundManager;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCreateGameView extends OutOfGameView {

	private static Logger										log	= LoggerFactory.getLogger(AbstractCreateGameView.class);

	private LocalRights									fLocalRights;
	private UserAgentImpl										fUserAgent;
	private SteamClient											fSteamClient;
	/**
	 * Loaded lazily by getRights; null means the next call reloads from LocalRights.
	 */
	private PBGame.AccessRights							fCachedRights;

	private SteamAPI.DlcInstalledCallback	fDlcInstalledCallback;

	/**
	 * Parallel arrays indexed by game position; getSelectedGame also assumes MapSettings lists
	 * maps in the same order.
	 */
	protected String[]											fAvailableGames;
	protected String[]											fAvailableVariants;
	private int															fSelectedGame;

	private LobbyClient											fLobbyClient;
	private Thread													fLobbyClientThread;

	public AbstractCreateGameView(LocalRights localRights, UserAgentImpl userAgent, SteamClient steamClient, Dimension size, Dimension nominal, ImageLibrary library, SoundManager soundManager) {
		super(size, nominal, library, soundManager);
		fLocalRights = localRights;
		fUserAgent = userAgent;
		fSteamClient = steamClient;
	}

	public UserAgentImpl getUserAgent() {
		return fUserAgent;
	}

	boolean isVariantAllowed(String variant) {
		return TTAccessRights.isAllowed(getRights(), getUserAgent(), variant);
	}

	protected PBGame.AccessRights getRights() {
		if (fCachedRights == null)
			fCachedRights = fLocalRights.getRights();
		return fCachedRights;
	}

	private void clearRightsCache() {
		fCachedRights = null;
	}

	abstract void enablePlayButtonIfPossible();

	@Override
	public void init() throws IOException {
		super.init();
		fAvailableGames = getProperties().getStrings("available.games");
		fAvailableVariants = getProperties().getStrings("available.variants");
		registerDlcInstalledCallback();

		// Needs both arrays loaded first, since selection indexes them.
		initSelectedGame();
	}

	@Override
	public synchronized void shutdown() {
		unregisterDlcInstalledCallback();
		super.shutdown();
	}

	/**
	 * Without a Steam client nothing is registered. On a DLC install the cache is dropped and the
	 * stored game reselected, so the setup controls reflect the new rights.
	 */
	private void registerDlcInstalledCallback() {
		if (fSteamClient == null)
			return;
		fDlcInstalledCallback = new SteamAPI.DlcInstalledCallback() {

			public void apply(int appID) {
				log.debug("DLC installed : {}", appID);
				clearRightsCache();
				refreshSelectGame();
			}
		};
		fSteamClient.registerCallback(fDlcInstalledCallback);
		log.debug("DLC installed callback is registered as {}", fDlcInstalledCallback);
	}

	private void unregisterDlcInstalledCallback() {
		if (fSteamClient == null)
			return;
		log.debug("Unregistering DLC installed callback {}", fDlcInstalledCallback);
		fSteamClient.unregisterCallback(fDlcInstalledCallback);
	}

	public void initSelectedGame() {
		// The stored index indexes fAvailableVariants unclamped in selectGame; only showGame
		// clamps it.
		fSelectedGame = TTAppPreferences.getInstance().getLastMap();
		selectGame(fSelectedGame);
	}

	private void refreshSelectGame() {
		initSelectedGame();
	}

	@Override
	public synchronized void actionPerformed(Object source, String action, InputEvent event) {
		System.out.println("got acp: " + action);

		if (action != null) {
			if (action.equals("next.game")) {
				// The left argument is read before the increment, so from index 2 this calls
				// changeSelectedGame(2, 3); the bound check keeps the index within
				// fAvailableGames.
				if (fSelectedGame < fAvailableGames.length - 1) {
					changeSelectedGame(fSelectedGame, ++fSelectedGame);
					consume(event);
				}
			} else if (action.equals("previous.game")) {
				if (fSelectedGame > 0) {
					changeSelectedGame(fSelectedGame, --fSelectedGame);
					consume(event);
				}
			} else if (action.startsWith("purchase.")) {
				// PURCHASE carries the action string as data, and notifyAll wakes any thread
				// waiting on this view's monitor.
				fMenuItem = ApplicationWorkflow.State.PURCHASE;
				fMenuItem.setData(action);
				notifyAll();
				consume(event);
			} else {
				// Pass to OutOfGameView
				super.actionPerformed(source, action, event);
			}
		} else {
			// Pass to OutOfGameView
			super.actionPerformed(source, action, event);
		}

		// Checked after every action, including ones handled by OutOfGameView, so either result
		// stops the lobby client.
		if (fMenuItem == ApplicationWorkflow.State.BACK || fMenuItem == ApplicationWorkflow.State.PURCHASE) {
			if (getLobbyClient() != null && fLobbyClientThread != null)
				getLobbyClient().shutdown(fLobbyClientThread);
		}
	}

	protected void changeSelectedGame(int from, int to) {
		unselectGame(from);
		selectGame(to);
	}

	protected void selectGame(int game) {
		// Show the selected game and update variant panel
		fSelectedGame = game;
		boolean visible = true;
		showGame(game, visible);

		boolean allowed = isVariantAllowed(fAvailableVariants[game]);
		showVariantSetupControls(allowed);

		// Saved even when the variant is not allowed, so init returns to the same game.
		TTAppPreferences.getInstance().setLastMap(game);

		enablePlayButtonIfPossible();
	}

	public void showVariantSetupControls(boolean allowed) {
		// Show/hide standard setup and purchase group
		if (allowed) {
			setGroupVisible("setup", true);
			setGroupVisible("purchase", false);

		} else {
			// When not allowed only setup is hidden; the purchase group keeps whatever visibility
			// it already had.
			setGroupVisible("setup", false);
		}
	}

	protected void unselectGame(int game) {
		// Hide the given game
		boolean unvisible = false;
		showGame(game, unvisible);
	}

	protected void showGame(int game, boolean visible) {
		// Clamps into range, then hides the previous button on the first game and next on the
		// last: with three games, index 2 hides next.
		game = game < 0 ? 0 : game;
		game = game >= fAvailableGames.length ? fAvailableGames.length - 1 : game;
		setGroupVisible(fAvailableGames[game], visible);
		getControlByName("previous.game.button").setVisible(game != 0);
		getControlByName("next.game.button").setVisible(game != fAvailableGames.length - 1);
	}

	protected MapSettings getSelectedGame() {
		return MapSettings.values()[fSelectedGame];
	}

	public void setLobbyClient(LobbyClient client, Thread thread) {
		fLobbyClient = client;
		fLobbyClientThread = thread;
	}

	public LobbyClient getLobbyClient() {
		return fLobbyClient;
	}

	public void createOnlineGame(MapSettings map, String tablename, String pass, int botsinvited) {
		try {
			// Any failure is logged and reported through an internal alert rather than thrown to
			// the caller.
			TTApplication.createOnlineGame(map, tablename, pass, botsinvited, fLobbyClient);
		} catch (Exception ex) {
			log.error("Table creation failed.", ex);
			internalAlert(2, null);
		}
	}
}
