/*
 * Checks the news, catalogue and video screens against local data by building one view config from
 * a copy of app/config.properties, with the news feed and candy store URLs pointed at files in the
 * app folder. The viewManager proxy stands in for the real manager: it hands out that config,
 * records every URL given to showURL in fOpened, and installs each view given to installView
 * before keeping it in fShown. The static block runs once, before any test's constructor, so the
 * preferences root and the animators' timing source are in place before a view is built.
 */
package com.ralretia.tt.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.application.GamePreferences;
import com.ralretia.application.news.RomeNewsFeedFactory;
import com.ralretia.application.api.CandyStoreAPI;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.gamelib.Dimension;
import com.ralretia.tt.application.news.NewsFetcher;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.tt.application.views.VideoView;
import com.ralretia.tt.fsm.AppVideoStatePerformer;
import com.ralretia.tt.fsm.NewsStatePerformer;
import com.ralretia.tt.map.TTMap;
import com.ralretia.util.Config;
import com.ralretia.views.View;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.swing.animation.timing.sources.SwingTimerTimingSource;
import org.junit.jupiter.api.Test;

/**
 * The publisher's screens on the application's own files: the news opens its last entry's page and marks it read,
 * the catalogue's board games are bought and its videos played, and a video goes on to the tutorial's solo game.
 */
public class CandyStoreNewsVideoTest {
	static {
		try {
			// User preferences go to a new temporary folder, so the last-news-read value set below
			// doesn't land in the user's own preferences.
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("tt-prefs").toString());
			// Animators that the views create use this Swing timer source by default; it is
			// initialised before it is installed.
			SwingTimerTimingSource source = new SwingTimerTimingSource();
			source.init();
			Animator.setDefaultTimingSource(source);
		} catch (java.io.IOException e) {
			// Without the temporary folder the class can't be used, so the failure surfaces when
			// the class loads.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * URLs the proxy received through showURL, in call order.
	 */
	private final List<URL> fOpened = new ArrayList<URL>();
	/**
	 * Views the proxy received through installView, each already through installUI and init.
	 */
	private final List<View> fShown = new ArrayList<View>();
	private final TTViewConfig fViewConfig;

	public CandyStoreNewsVideoTest() throws Exception {
		File app = new File("app");
		File settings = Files.createTempFile("tt", ".properties").toFile();
		// The two URLs are appended after the copied settings; the feed URL keeps a %s for the
		// language, e.g. file:/…/app/news/%s.xml.
		Files.writeString(settings.toPath(), Files.readString(new File(app, "config.properties").toPath()) + "\nurl.newsfeed = file:"
				+ new File(app, "news").getAbsolutePath() + "/%s.xml\nurl.candystore = " + new File(app, "candystore.json").toURI() + "\n");
		Config config = new Config(settings.getPath());
		// Filling %s with "en" gives …/app/news/en.xml.
		NewsFetcher news = new NewsFetcher(String.format(config.getProperty("url.newsfeed"), "en"), new RomeNewsFeedFactory());
		fViewConfig = new TTViewConfig(new Dimension(1366, 768), new Dimension(2560, 1440), null, null, config, UserAgentImpl.Downloadable, "test",
				news, null, null, Locale.ENGLISH, null, null, new String[] { "en" }, new String[] { "en" });
	}

	/** the view manager of the screens: it gives the view config, shows the views and notes the pages opened */
	private ViewManager viewManager() {
		return (ViewManager)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ViewManager.class }, (p, m, args) -> {
			if (m.getName().equals("showURL")) {
				fOpened.add((URL)args[0]);
			} else if (m.getName().equals("installView")) {
				View v = (View)args[0];
				v.installUI();
				v.init();
				fShown.add(v);
			}
			// getViewConfig is the only method that returns a value; every other call, including
			// showURL and installView after their bookkeeping, returns null.
			return m.getName().equals("getViewConfig") ? fViewConfig : null;
		});
	}

	@Test
	public void theNewsOpensItsLastEntryAndMarksItRead() throws Exception {
		GamePreferences.setCommonInstance(new TTApplicationPreferences(TTMap.class));
		// The count checks below rely on starting from a last-read value of 0.
		TTAppPreferences.getInstance().setLastNewsRead(0); // no news read yet, whatever an earlier run did
		CountDownLatch fetched = new CountDownLatch(1);
		// The listener is registered before fetch so its countdown can't be missed; the await
		// fails the test after 5 seconds.
		fViewConfig.news.register(f -> fetched.countDown());
		fViewConfig.news.fetch();
		assertTrue(fetched.await(5, TimeUnit.SECONDS));
		assertEquals(1, fViewConfig.news.getNews(TTAppPreferences.getInstance().getLastNewsRead()).size());
		// Performing NEWS opens the last entry's page through the proxy's showURL and returns
		// BACK.
		assertEquals(ApplicationWorkflow.State.BACK, new NewsStatePerformer(viewManager()).perform(ApplicationWorkflow.State.NEWS));
		assertEquals("http://localhost/news/ready.html", fOpened.get(0).toString());
		// The entry was marked read, so the same query now finds nothing unread.
		assertEquals(0, fViewConfig.news.getNews(TTAppPreferences.getInstance().getLastNewsRead()).size());
	}

	@Test
	public void theCatalogueSellsItsBoardGamesAndPlaysItsVideos() throws Exception {
		CandyStoreAPI api = new CandyStoreAPI(fViewConfig.config.getProperty("url.candystore"), "en", "TTApplication");
		CandyStoreView view = new CandyStoreView(api, fViewConfig);
		view.installUI();
		view.init();
		// The products arrive later, so this polls up to 100 times every 50 ms, about 5 seconds,
		// and stops as soon as they are there.
		for (int i = 0; i < 100 && api.getProducts() == null; i++) {
			Thread.sleep(50);
		}
		view.actionPerformed(null, "boardgame.2", null);
		assertEquals(ApplicationWorkflow.State.PURCHASE, view.getMenu());
		assertEquals("http://localhost/boardgames/europe/", view.getMenu().getData().toString());
		// The video is chosen first, then started; starting it moves the menu to VIDEO with the
		// chosen file's URL.
		view.actionPerformed(null, "movie.2", null);
		view.actionPerformed(null, "startmovie", null);
		assertEquals(ApplicationWorkflow.State.VIDEO, view.getMenu());
		assertEquals("http://localhost/videos/next_stop.ogg", view.getMenu().getData().toString());
	}

	@Test
	public void theTutorialVideoGoesOnToTheSoloGame() throws Exception {
		ApplicationWorkflow.State video = ApplicationWorkflow.State.VIDEO;
		CreateGameView.SoloGame game = new CreateGameView.SoloGame();
		// The data set on VIDEO is what the performer is expected to pass on to the state it
		// returns.
		video.setData(game);
		ApplicationWorkflow.State next = new AppVideoStatePerformer(viewManager()).perform(video);
		assertTrue(fShown.get(0) instanceof VideoView);
		assertEquals(ApplicationWorkflow.State.GO, next);
		// The returned GO state carries the very same SoloGame object.
		assertEquals(game, next.getData());
	}
}
