/*
 * Builds the hall of fame, settings and error screens from their UI files and checks what they
 * show and store. Setup, shared by all tests, installs a game helper that reports English, a
 * TTAppPreferences over a fresh preferences node, and a Config whose game server and ranking URL
 * both use port 1. viewConfig wraps that Config, with an optional hall of fame, in a view config.
 * The error test drives a real out-of-game FSM through a proxy ViewManager that installs each view
 * and queues it for the test.
 */
package com.ralretia.tt.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.application.JavaPreferences;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.tt.fsm.AbstractTTOutOfGameFSM;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.SliderControl;
import com.ralretia.ui.controls.StateButtonControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.Config;
import com.ralretia.views.View;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The hall of fame, the settings and the error screen, built from their UI files as the application shows them.
 */
public class OutOfGameScreensTest {

	private static Preferences fNode;
	private static Config fConfig;

	@BeforeAll
	static void framework() throws Exception {
		TTApplicationGameHelper helper = new TTApplicationGameHelper(null) {
			@Override
			public String getLocaleString() {
				return "en";
			}
		};
		helper.setImageLibrary(new ImageLibrary());
		GameHelper.setDelegate(helper);
		// The nanoTime suffix gives each run its own node, so earlier runs' scores and settings
		// don't leak in.
		fNode = Preferences.userRoot().node("tt-test-" + System.nanoTime());
		TTAppPreferences.createInstance(new JavaPreferences(fNode));
		File config = File.createTempFile("tt-config", ".properties");
		// nothing listens on port 1: the game server and the ranking service can't be reached
		Files.writeString(config.toPath(), "server = localhost\nport = 1\nurl.xmlrank = http://localhost:1/xmlrpc\n");
		fConfig = new Config(config.getPath());
	}

	@AfterAll
	static void forget() throws Exception {
		// Removing the node also removes its children, such as hof and hof10.
		fNode.removeNode();
	}

	private static TTViewConfig viewConfig(HallOfFame hof) {
		return new TTViewConfig(new Dimension(1366, 768), new Dimension(2560, 1440), new ImageLibrary(), null, fConfig,
				UserAgentImpl.Downloadable, "test", null, null, hof, Locale.ENGLISH, null, null,
				new String[] { "en", "fr", "de" }, new String[] { "en" });
	}

	@Test
	public void soloScoresShowBestFirst() throws Exception {
		HallOfFame hof = new HallOfFame();
		// Each hall-of-fame test uses its own child node, so their scores don't mix.
		hof.init(new JavaPreferences(fNode.node("hof")));
		// Scores 98, 142 and 120 sort to Bob 142, Carol 120, Alice 98; "eu" shows as Europe, and
		// the first empty row shows "...".
		hof.addScore(98, "Alice", "us");
		hof.addScore(142, "Bob", "eu");
		hof.addScore(120, "Carol", "us");
		HallOfFameView view = new HallOfFameView(HallOfFameView.SOLO, viewConfig(hof));
		view.installUI();
		view.init();
		EventListModel<?> rows = ((EventListControl) view.getControlByName("sololist")).getModel();
		assertEquals("Bob", rows.getValueAt(0, 0));
		assertEquals("Europe", rows.getValueAt(0, 1));
		assertEquals(142, rows.getValueAt(0, 2));
		assertEquals("Carol", rows.getValueAt(1, 0));
		assertEquals("Alice", rows.getValueAt(2, 0));
		assertEquals("...", rows.getValueAt(3, 0));
		// Carol, added last with 120, sorts to row 1, so the latest entry index is 1.
		assertEquals(Integer.valueOf(1), hof.getLastestEntryIndex());
		view.shutdown();
	}

	@Test
	public void aScoreBelowTheTenBestIsNotEntered() {
		HallOfFame hof = new HallOfFame();
		hof.init(new JavaPreferences(fNode.node("hof10")));
		// Scores 100 to 109 fill ten rows; 99 is below the lowest and isn't eligible, while 100,
		// equal to the lowest, is.
		for (int i = 0; i < 10; i++) {
			hof.addScore(100 + i, "P" + i, "us");
		}
		assertFalse(hof.isEligible(99));
		assertTrue(hof.isEligible(100));
	}

	@Test
	public void settingsApplyAndPersist() throws Exception {
		DesktopSettingsView view = new DesktopSettingsView(0, new boolean[] { true, false, false }, null, null, null, viewConfig(null));
		view.installUI();
		view.init();
		((SliderControl) view.getControlByName("musicvol")).setValue(25);
		view.actionPerformed(null, "musicvol", null);
		((StateButtonControl) view.getControlByName("singleclick")).setState(false);
		view.actionPerformed(null, "singleclick", null);
		// Fresh preferences start unmuted, so this action turns the sound effects off, as checked
		// below.
		view.actionPerformed(null, "sfxmute", null);
		// The avatar moves one step and is read back as 1 from the new preferences.
		view.actionPerformed(null, "next.avatar", null);
		view.actionPerformed(null, "ok", null);
		// OK ends the screen with BACK.
		assertEquals(State.BACK, view.waitMenu());
		view.shutdown();
		assertEquals(0.25f, AbstractSoundEngine.getInstance().getMusicGain(), 0.001f);
		assertTrue(AbstractSoundEngine.getInstance().getSFXMute());

		// what the next start reads
		TTAppPreferences.createInstance(new JavaPreferences(Preferences.userRoot().node(fNode.absolutePath())));
		TTAppPreferences prefs = TTAppPreferences.getInstance();
		assertEquals(0.25f, prefs.getMusicVolume(), 0.001f);
		assertFalse(prefs.getSingleClick());
		assertTrue(prefs.getSFXMute());
		assertEquals(1, prefs.getAvatar());
	}

	@Test
	public void anUnreachableServerShowsTheErrorScreenThenGoesBack() throws Exception {
		BlockingQueue<View> shown = new LinkedBlockingQueue<View>();
		// The credentials cache takes the same unreachable server settings.
		AbstractCredentialsCache credentials = new DowCredentialsCache(fConfig, null, UserAgentImpl.Downloadable, "test");
		ViewManager manager = (ViewManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ViewManager.class }, (p, m, args) -> {
			switch (m.getName()) {
			case "getViewConfig": return viewConfig(null);
			case "getCredentialsCache": return credentials;
			case "installView":
				View v = (View) args[0];
				v.installUI();
				v.init();
				shown.add(v);
				return null;
			default: return null;
			}
		});
		// Starting at GO_AUTOMATCH makes the FSM reach for the game server at once.
		AbstractTTOutOfGameFSM fsm = new AbstractTTOutOfGameFSM(manager, null) {
			@Override
			public State getStartupState() {
				return State.GO_AUTOMATCH;
			}
		};
		// run blocks until the FSM ends, so it gets its own thread while the test waits on the
		// queue.
		Thread run = new Thread(fsm::run);
		run.start();
		// If no view shows within 30 seconds, poll gives null and the instanceof check fails.
		View error = shown.poll(30, TimeUnit.SECONDS);
		assertTrue(error instanceof ErrorView, "the error screen shows");
		assertTrue(((TextControl) error.getControlByName("details")).getText().contains("can't be reached"));
		// Pressing yes on the error screen goes back; from the first screen the FSM ends, which
		// the 10-second join then checks.
		error.actionPerformed(null, "yesno.yes", null);
		run.join(10000);
		assertFalse(run.isAlive(), "OK goes back: from the first screen, that ends the application");
	}
}
