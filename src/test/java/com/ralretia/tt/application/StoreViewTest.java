package com.ralretia.tt.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.application.GamePreferences;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.steam.SteamPoweredApplication;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.fsm.PurchaseStatePerformer;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.swing.animation.timing.sources.SwingTimerTimingSource;
import org.junit.jupiter.api.Test;

/**
 * The store with the shipped prices (the application's product file): a map the player owns shows as his, one he
 * doesn't shows its price; buying opens the purchase page and gives no map. A Steam player owns what Steam says he
 * does: nothing until a test sets it; a DLC installed while the store shows is his at once.
 */
public class StoreViewTest {
	static {
		// The preferences the tests write go to a fresh temporary directory. This is set in the
		// static block so it is in place before any test reads a preference.
		try {
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("tt-prefs").toString());
			// View animators take the default timing source, so one Swing timer source is made,
			// started and installed before any view is built.
			SwingTimerTimingSource source = new SwingTimerTimingSource();
			source.init();
			Animator.setDefaultTimingSource(source);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Every URL the store or the purchase asked to show, in order.
	 */
	private final List<URL> fOpened = new ArrayList<URL>();
	private TTViewConfig fViewConfig;

	/** the view manager the store and the purchase use: it gives the view config and notes the pages opened */
	private ViewManager viewManager() {
		// Any method but getViewConfig answers null. A method with a primitive result would throw
		// on that null, so the views may call only object-returning methods on this manager.
		return (ViewManager)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ViewManager.class }, (p, m, args) -> {
			if (m.getName().equals("showURL")) {
				fOpened.add((URL)args[0]);
			}
			// fViewConfig is read at each call, not when the proxy is made. The store gets its
			// manager before fViewConfig is set and still sees the later config.
			return m.getName().equals("getViewConfig") ? fViewConfig : null;
		});
	}

	/** the store of the application's settings plus these lines, shown on the map given */
	private StoreView store(String settingsLines, LocalRights rights, UserAgentImpl agent, CreateGameViewCallback callback) throws Exception {
		// Prices are formatted in the default locale; US gives "$ 4.99".
		Locale.setDefault(Locale.US);
		File settings = Files.createTempFile("store", ".properties").toFile();
		// The product list comes from the shipped app/products.json, and the test's own settings
		// lines follow it.
		Files.writeString(settings.toPath(), "url.products = " + new File("app/products.json").toURI() + "#\n" + settingsLines);
		Config config = new Config(settings.getPath());
		DefaultStore store = new DefaultStore(config, null, viewManager());
		// Waits at most 100 × 50 ms = 5 s for the store to know europe-digital. After that the
		// test goes on, and its price checks fail.
		for (int i = 0; i < 100 && store.getAppStoreItemForProductName("europe-digital") == null; i++) {
			Thread.sleep(50);
		}
		// The view config takes the store, so it can only be built once the store exists.
		fViewConfig = new TTViewConfig(new Dimension(1366, 768), new Dimension(2560, 1440), null, null, config, agent, "test", null, null, null,
				Locale.US, store, null, new String[] { "en" }, new String[] { "en" });
		StoreView view = new StoreView(new AbstractCreateGameView.CreateGameViewConfig(rights, agent, callback, fViewConfig, true), "europe", null);
		view.installUI();
		view.init();
		return view;
	}

	/**
	 * Owned means the physical price text shows and the digital buy button is hidden. Both must
	 * hold.
	 */
	private static boolean owned(StoreView view, String map) {
		return view.getControlByName("store.description.pricetext.physical." + map).isVisible()
				&& !view.getControlByName("store.description.buybutton.digital." + map).isVisible();
	}

	@Test
	public void ownedMapsShowAsOwnedOthersWithTheirPriceAndBuyingGivesNothing() throws Exception {
		// The common preferences must be set before PreferencesLocalRights reads them.
		GamePreferences.setCommonInstance(new TTApplicationPreferences(TTMap.class));
		LocalRights rights = new PreferencesLocalRights();
		StoreView view = store("", rights, UserAgentImpl.Downloadable, null);

		assertFalse(owned(view, "europe"));
		assertEquals("$ 4.99", ((TextControl)view.getControlByName("store.description.price.digital.europe")).getText());
		// Selecting the usa box shows that map's description, which must read as owned.
		view.actionPerformed(null, "store.box.usa", null);
		assertTrue(owned(view, "usa"));

		ApplicationWorkflow.State purchase = ApplicationWorkflow.State.PURCHASE;
		purchase.setData("purchase.europe");
		// The purchase only opens a page. The state goes back, exactly one URL is opened, and the
		// rights stay "us" alone.
		assertEquals(ApplicationWorkflow.State.BACK, new PurchaseStatePerformer(viewManager()).perform(purchase));
		assertEquals(1, fOpened.size());
		assertEquals(Arrays.asList("us"), rights.getRights().getRightsList());
	}

	@Test
	public void aSteamPlayerOwnsWhatSteamSaysAndADlcInstalledShowsAtOnce() throws Exception {
		// steam.standin = on is the only setting. The anonymous application is built just so these
		// settings become its fConfig; the instance is not kept.
		final Config settings = new Config(Files.writeString(Files.createTempFile("steam", ".properties"), "steam.standin = on\n").toString());
		new TTApplication() {
			{
				fConfig = settings;
			}
		};
		GameHelper.setDelegate(null); // the views need no running application's images
		SteamPoweredApplication steam = new SteamPoweredApplication(null, 108200, "test");
		steam.initializeSteam();
		SteamRights rights = new SteamRights(steam.getSteamClient());
		// Before the client is told anything, the player has no rights at all.
		assertEquals(Arrays.asList(), rights.getRights().getRightsList());
		// Subscribed, but with no DLC installed: europe must still show its price.
		steam.getSteamClient().setSubscribed(true);
		StoreView view = store("", rights, UserAgentImpl.Steam, new CreateGameViewSteamCallback(steam));
		assertFalse(owned(view, "europe"));

		steam.getSteamClient().setDlcInstalled(108230, true);
		// The install reaches the rights and the view only when callbacks run, and the store is
		// already showing by then.
		steam.runCallbacks();
		assertTrue(owned(view, "europe"));
		// Both maps are listed once the DLC is installed, "us" first.
		assertEquals(Arrays.asList("us", "eu"), rights.getRights().getRightsList());
	}
}
