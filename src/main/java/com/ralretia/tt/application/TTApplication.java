/*
 * Boots and runs the desktop game client. start() sets up logging, animation timing, locale,
 * preferences and localized strings, then parses command-line flags and opens a
 * hardware-accelerated window. It chooses Steam or config-based credentials, scales and loads
 * images behind a splash view, and hands control to the out-of-game state machine; once that
 * returns, everything is shut down. Workflow states call back here to show the e-mail, credential
 * and new-version views, to open web pages and to launch the install4j updater. Shared fields are
 * filled in a fixed order inside start(), so getters such as getFullUserAgent or getViewConfig
 * depend on the steps before them. A persisted crash flag is set at startup and cleared in
 * shutdown(), so the next launch can warn about an abnormal exit.
 */
package com.ralretia.tt.application;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.util.StatusPrinter;

import com.ralretia.application.AbstractOutOfGameFSM;
import com.ralretia.application.ApplicationPreferences;
import com.ralretia.application.BrowserLauncher;
import com.ralretia.application.GameApplication;
import com.ralretia.application.GamePreferences;
import com.ralretia.application.api.EmailCheckAPI;
import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.application.news.RomeNewsFeedFactory;
import com.ralretia.game.AbstractCard;
import com.ralretia.game.UserAgent;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.AbstractGameFrame;
import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Platform;
import com.ralretia.gamelib.awt.AWTAffineTransform;
import com.ralretia.gamelib.jogl.JOGLGameFrame;
import com.ralretia.login.Credentials;
import com.ralretia.login.LoginMethod;
import com.ralretia.req.PacketFactoryImpl;
import com.ralretia.req.RequestFactory;
import com.ralretia.steam.SteamAPI;
import com.ralretia.steam.SteamClient;
import com.ralretia.steam.SteamPoweredApplication;
import com.ralretia.steam.SteamPoweredApplicationInterface;
import com.ralretia.tt.TTCardUnicityManager;
import com.ralretia.tt.TTProtocolVersion;
import com.ralretia.tt.TTTrainCardDeck;
import com.ralretia.tt.appcore.DrawnCardAnimation;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.news.NewsFetcher;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.map.TTMapImpl;
import com.ralretia.ui.AppImageLibrary;
import com.ralretia.ui.BufferedImageUtilities;
import com.ralretia.ui.controls.AbstractImageDownloader;
import com.ralretia.ui.controls.ImageLoader;
import com.ralretia.util.HttpClientManager;
import com.ralretia.util.JDKProjectVersion;
import com.ralretia.util.Log;
import com.ralretia.util.LogEngine;
import com.ralretia.util.LogbackLogWriter;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.ProjectVersion;
import com.ralretia.util.UIProperties;
import com.ralretia.views.AbstractView;
import com.ralretia.views.View;
import com.google.common.eventbus.EventBus;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.swing.animation.timing.sources.SwingTimerTimingSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the game application, as the receiver of version-check results, as the Steam-facing
 * application interface and as the manager of the views it installs.
 */
public class TTApplication extends GameApplication implements VersionCheck.VersionUpdateCallback, SteamPoweredApplicationInterface, ViewManager {

	/**
	 * Default minimum time in milliseconds that the splash stays up when Steam is initialized; the
	 * config key splash.minimum.duration overrides it.
	 */
	private static final int SPLASH_MINIMUM = 10000;

	/**
	 * Width in pixels of the full-resolution images. Narrower screens get a scaled copy in the
	 * disk cache, and the value is also the nominal view width.
	 */
	private final static int MAX_BACKGROUND_WIDTH = 2560;

	private static Logger log = LoggerFactory.getLogger(TTApplication.class);

	private static final String TICKET_TO_RIDE_ONLINE = "Ticket to Ride";

	/**
	 * 254 MiB, i.e. 266,338,304 bytes. Machines reporting less physical RAM get a warning dialog,
	 * but startup continues.
	 */
	static private final long MIN_SAFE_RAM = 254L * 1024 * 1024;

	protected TTCardUnicityManager cardUnicityManager;

	/**
	 * Holds the fNoTransform images, read as plain BufferedImages and keyed by paths such as
	 * img/city.gif. start() replaces this map with a fresh one before any are loaded.
	 */
	protected HashMap<String, BufferedImage> fImages = new HashMap<String, BufferedImage>();

	/**
	 * Property files looked up by getUI and getStrings. start() creates the map empty, and a key
	 * it does not hold yields null.
	 */
	protected HashMap<String, UIProperties> fPropertyFiles;

	/** cached Strings */
	private UIProperties  fStrings;
	/** background to draw at loading screen */
	private Pixmap fLogo;
	/** Loading_view image. */
	private BufferedImage fLogoImg;
	/** progress bar drawn at loading screen */
	private Pixmap fLoadingBar;
	/** Loading bar image. */
	private BufferedImage fLoadingBarImg;
	/** hall of fame **/
	private HallOfFame fHallOfFame;

	/* the locale used by this game */
	protected Locale fLocale;

	/**
	 * Version read from this class's packaging. getFullUserAgent dereferences it, so it must be
	 * set before that method is called.
	 */
	private ProjectVersion	fVersion;
	/** the main sound manager */
	private SoundManager fSoundManager;

	/**
	 * Fixed nominal size of 2560 by 1440, which views receive alongside the actual window size.
	 */
	private Dimension fNominalSize;

	/**
	 * Candidate languages. A language counts as available only when a matching directory such as
	 * img/fr exists.
	 */
	private static final String[] fKnownLocales = {"en", "fr", "de"};

	/**
	 * Minimum gap in milliseconds between two Steam callback runs triggered from frameRendering.
	 */
	private static final long CALLBACK_CHECKS_PERIOD = 500L;

	/**
	 * The subset of fKnownLocales found on disk. It is filled in start() before the preferences
	 * choose the locale.
	 */
	private static String[] fAvailableLocales;

	private SteamPoweredApplication fSteamApplicationDelegate;

	private NewsFetcher news;

	private Jukebox jukebox;

	/**
	 * Registers the helper as the global game-helper delegate and sets up the engine and game
	 * factory before anything in start() runs.
	 */
	public TTApplication() {
		gameHelper = new TTApplicationGameHelper(this);
		GameHelper.setDelegate(gameHelper);
		AppEngine.setup();
		TTAppGameFactory.setup();
	}

	/**
	 * Prints the message and the accepted flags to standard error; it does not exit by itself.
	 */
	public static void usage(String msg) {
		System.err.println(msg);
		System.err.println("Usage: java -jar TicketToRide_application.jar [-fs on|off] [-h]");
		System.err.println(" -fs on|off  : startup mode: fullscreen(default) or windowed");
		System.err.println(" -h          : print out this usage information page");
	}

	/**
	 * Runs the base window setup, then refuses to continue when the frame reports no hardware
	 * acceleration. In that case the screen is torn down, a warning built from fStrings is shown
	 * (so the strings must already be loaded), and returning false makes start() shut down.
	 */
	@Override
	protected boolean setupScreen(String title, boolean fullScreen, ApplicationPreferences preferences, Dimension preferedSize, Dimension minimumSize) {
		super.setupScreen(title, fullScreen, preferences, preferedSize, minimumSize);
		if(!getGameFrame().getHardwareAcceleration()) {
			shutdownScreen();
			Log.logCritical("Alert: Graphic driver is running in software mode!");

			alert(fStrings.getString("alert.hard.title"), fStrings.getString("alert.hard.text"));

			return false;
		}

		return true;
	}

	/**
	 *
	 * @param args command line parameters
	 */
	public void start(String[] args) {

		SwingTimerTimingSource source = new SwingTimerTimingSource();
		source.init();
		// Animations built afterwards pick up this Swing timer as their default timing source.
		Animator.setDefaultTimingSource(source);

		// Prints Logback's internal status, which shows how its configuration was found. The cast
		// assumes Logback is the SLF4J binding.
		LoggerContext lc = (LoggerContext)LoggerFactory.getILoggerFactory();
		StatusPrinter.print(lc);

		Log.initialize( new LogEngine(new LogbackLogWriter()));
		Log.setLevel(1);
		RequestFactory.addRequests("ttrequest.properties");
		DrawnCardAnimation.setDefaultFrameNumber(20);

		Platform.setQuitHandler(this);

		{
			// Keeps each known language whose directory exists under img/, in fKnownLocales order.
			// For example, with only img/en and img/de present the result is {en, de}.
			ArrayList<String> lang = new ArrayList<String>();
			for(int i=0; i<fKnownLocales.length; i++) {
				File langdir = new File("img/", fKnownLocales[i]);

				Log.logDebug("Looking for: "+langdir);
				if(langdir.exists()) {
					Log.logDebug("\t: found, registering "+fKnownLocales[i]);
					lang.add(fKnownLocales[i]);
				}
			}
			fAvailableLocales = lang.toArray(new String[lang.size()]);

			// Installs these preferences as the common instance before applyPreferences, which
			// reads them to pick fLocale from the available languages.
			TTApplicationPreferences preferences = new TTApplicationPreferences(TTMap.class);
			GamePreferences.setCommonInstance(preferences);
			applyPreferences();

			// Load the application strings, falling back to English if the locale can't be loaded.
			while(fStrings == null) {
				try {
					// On success, continue re-tests the loop condition, which now ends the loop.
					// On an IOException with a non-English locale, the locale switches to English
					// and the file is tried once more. A failure in English reaches the break and
					// leaves fStrings null.
					String msg = AbstractView.getMessageFile("app");
					Log.logDebug("msg: "+msg);
					fStrings  = new UIProperties(getClass().getClassLoader().getResourceAsStream( msg ), "UTF8");
					continue;
				} catch(IOException ioe) {
					if(fLocale != Locale.ENGLISH) {
						log.error("Can't load : ", ioe);
						fLocale = Locale.ENGLISH;
						continue;
					}
					Log.logDebug("Impossible to load Locale: "+fLocale);
				}
				break;
			}

		}

		// Set after the string fallback, so an English fallback also becomes the JVM default
		// locale.
		Locale.setDefault(fLocale);

	  	for (Map.Entry<Object, Object> prop : System.getProperties().entrySet()) {
			log.info("{}= {}", prop.getKey(), prop.getValue() );
		}

		Log.logDebug("Physical RAM available: "+Platform.getPhysicalRAM() + " < " + MIN_SAFE_RAM);
		// Only warns; startup continues on low memory.
		if(Platform.getPhysicalRAM() < MIN_SAFE_RAM) {
			alert(fStrings.getString("alert.ram.title"), fStrings.getString("alert.ram.text"));
		}

		// A flag still set from the previous run means shutdown() was never reached, so the user
		// is told the last exit was abnormal. The flag is then set again for this run.
		if(TTAppPreferences.getInstance().getCrashTest()) {
			alert(fStrings.getString("alert.badexit.title"), fStrings.getString("alert.badexit.text"));
		}

		TTAppPreferences.getInstance().setCrashTest(true);

		XMLRpcHelper.setup();
		SwingBeep.createInstance();

		cardsUnicityManager = new TTCardUnicityManager();
		TTTrainCardDeck.setup(cardsUnicityManager);

		TTProtocolVersion.init();

		// Load preferences
		TTApplicationPreferences hofBackend = new TTApplicationPreferences(TTMapImpl.class);

		// Init Hall of fame
		fHallOfFame = new HallOfFame();
		// Hall-of-fame data lives under the hof node of a preferences backend keyed on the map
		// implementation class.
		fHallOfFame.init(hofBackend.getNode("hof"));

		// Fullscreen starts from the desktop preference and can be overridden by -fs below.
		boolean fullScreen = TTApplicationPreferences.getDesktopPreferences().getFullscreen();

		// Declared outside the loop so the catch can report where a value was missing.
		int i = 0;
		try
		{
			// Then read parameters
			for(i=0; i<args.length; i++) {
				if ("-fs".equals(args[i])) {
					// -fs consumes the next argument: only on selects fullscreen, and any other
					// value gives windowed. When -fs is last, args[++i] throws and the catch
					// reports the missing position; for example, args {-fs} reports position 1.
					fullScreen = "on".equals(args[++i]);
				} else if ("-h".equals(args[i])) {
					usage("Help page requested.");
					System.exit(0);
				} else {
					// Unknown arguments only print usage, and parsing continues with the next one.
					usage("Invalid argument: "+args[i]);
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			usage("Argument at position "+i+" missing.");
		}

		// Configuration must load before anything reads getConfig(), such as the user agent and
		// the URLs below. If loading fails, start returns without opening a window.
		boolean done = loadConfig();
		if(!done) {
			return;
		}

		fVersion = JDKProjectVersion.newVersion(getClass());

		Log.logInfo("Version: "+fVersion.getFullVersion());

		// Needs fVersion from the line above, because the full user agent ends with the version.
		ImageLoader.createInstance(getFullUserAgent());
		AbstractImageDownloader.getInstance().setup("Ticket to Ride");

		// The url.newsfeed entry is a format string into which the language code, such as fr, is
		// inserted.
		news = new NewsFetcher(String.format(getConfig().getProperty("url.newsfeed"),getLocaleString()), new RomeNewsFeedFactory());
		news.fetch();

		startAudio();
		applySoundPreferences();

		// preload the logo,
		try {
			// Read as BufferedImages here; initUI later converts them into the splash pixmaps.
			fLogoImg = load(getClass().getResource("/img/loading_view.jpg"));
			fLoadingBarImg = load(getClass().getResource("/img/T2R-loadingView-progressBar.png"));
		} catch (IOException ioe) {
			Log.logDebug(ioe);
		}
		fImages = new HashMap<String, BufferedImage>();
		fPropertyFiles = new HashMap<String, UIProperties>();

		// The largest background the frame keeps loaded is capped at the splash image's width.
		AbstractGameFrame.setMaxLoadedBackground(fLogoImg.getWidth());

		// The window prefers 1366x768 and cannot shrink below 800x450, while views work against
		// the 2560x1440 nominal size.
		fNominalSize = new Dimension(MAX_BACKGROUND_WIDTH, 1440);
		fViewSize = new Dimension(1366, 768);
		Dimension minimumSize = new Dimension(800, 450);

		if(!setupScreen("Ticket to Ride", fullScreen, TTApplicationPreferences.getDesktopPreferences(), fViewSize, minimumSize)) {
			shutdown();
			return;
		}

		jukebox = new DesktopJukebox();
		jukebox.init();

		// Sound definitions come from sounds.properties on the classpath. If the file cannot be
		// read, the error is only logged and fSoundManager stays unset.
		try {
			String msg = "sounds.properties";
			UIProperties sounds  = new UIProperties(getClass().getClassLoader().getResourceAsStream( msg ), "UTF8");
			fSoundManager = new AppSoundManager(sounds);
			fSoundManager.init();
		} catch(IOException ioe) {
			Log.logDebug("impossible to load sounds..."+ioe);
		}

		Log.logDebug("loading imgs");

		// The library starts on the default image location; optimizeImages may replace it with one
		// rooted in the disk cache.
		imageLibrary = new AppImageLibrary();


		gameHelper.setImageLibrary(imageLibrary);

		log.debug("Checking Steam availability");

		// Builds the Steam delegate from the url.dowconnect config entry and the full user agent.
		// initializeSteam then picks the credentials cache based on it.
		setSteamApplicationDelegate(new SteamPoweredApplication(getConfig().getProperty("url.dowconnect"), 108200, getFullUserAgent()));

		initializeSteam();

		// Set up after Steam, because createOutOfGameFSM passes the delegate and the version.
		setupOutOfGameFSM();

		AffineTransform.setFactory(new AWTAffineTransform.Factory());

		// Start time of the splash, used by removeSteamNotificationPanel to keep it on screen long
		// enough.
		long splashStart = Calendar.getInstance().getTimeInMillis();

		SplashView cv = new SplashView(fLogo, fLoadingBar, getViewConfig(), false);
		installView(cv);

		cv.setStatus("optimizing");
		// Scaling runs before loading so that loadImages reads through the cache-backed library
		// when one was created.
		optimizeImages(cv.getProgressBar());
		
		cv.setStatus("loading");
		loadImages(cv.getProgressBar());

		removeSteamNotificationPanel(splashStart);

		// Tells the HTTP client whether the store API server is the production default.
		HttpClientManager.createInstance(isProduction());
		packetFactory = new PacketFactoryImpl();

		// The store needs the credentials cache chosen in initializeSteam.
		store = new DefaultStore(fConfig, userCredentialsCache, this);
		
		platformUser = new DefaultPlatformUser();
		// Runs the out-of-game flow; everything after this call is teardown once the flow ends.
		runOutOfGameFSM();

		fLogo.flush();
		fLogo = null;

		shutdownSteam();
		shutdown();

	}

	/**
	 * Waits only when Steam initialized. It sleeps in one-second steps until the configured
	 * minimum (default 10000 ms) has passed since splashStart, so the wait can overshoot by up to
	 * about a second. Interrupts are swallowed and the loop keeps waiting.
	 */
	protected void removeSteamNotificationPanel(long splashStart) {
		if(getSteamClient().getInitialized()) {
			long splashMinimumDuration = fConfig.getIntProperty("splash.minimum.duration",
					SPLASH_MINIMUM);
			while(Calendar.getInstance().getTimeInMillis() - splashStart < splashMinimumDuration) {
				try {
					Thread.sleep(1000);
				} catch(InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Builds the state machine with the user-info API, the Steam delegate and the version, so all
	 * of them must be set first.
	 */
	public AbstractOutOfGameFSM createOutOfGameFSM() {
		return new TTAppOutOfGameFSM(this, getUserInfoAPI(), fSteamApplicationDelegate, fVersion);
	}

	/**
	 * Returns the current frame size as a new object, not the preferred fViewSize.
	 */
	public Dimension getViewSize() {
		return new Dimension(getGameFrame().getWidth(), getGameFrame().getHeight());
	}

	public void setSteamApplicationDelegate(SteamPoweredApplication delegate) {
		this.fSteamApplicationDelegate = delegate;
	}

	/**
	 * True when store.apiserver is absent or equals the built-in default host.
	 */
	private boolean isProduction() {

		String server = fConfig.getProperty("store.apiserver", "www.gamepublisher.example/api");
		return server.equals("www.gamepublisher.example/api");
	}

	private void runOutOfGameFSM() {

		RequestFactory.getTypes();

		outOfGameFSM.run();
	}

	public ApplicationWorkflow.State getInitialState() {
		return getInitialState(getUserAgent());
	}

	/**
	 * Steam users always start at the main menu. Others go to automatic connection only when their
	 * saved credentials were marked valid.
	 */
	public ApplicationWorkflow.State getInitialState(UserAgent userAgent) {
		if(userAgent != UserAgentImpl.Steam) {
			boolean savedCredentialsAreValid = TTAppPreferences.getCommonInstance().getCredentialsAreValid();
			if(savedCredentialsAreValid) {
				return ApplicationWorkflow.State.INITIAL_CONNECT_USER;
			}
		}
		return ApplicationWorkflow.State.MAIN_MENU;
	}

	/**
	 * Shows the e-mail view and blocks until it returns the next workflow state.
	 */
	ApplicationWorkflow.State askEmail() throws IOException {
		AskEmailView ev = new AskEmailView(fSteamApplicationDelegate, getViewSize(), fNominalSize, imageLibrary, fSoundManager);
		installView(ev);
		ApplicationWorkflow.State nextState = ev.waitMenu();

		return nextState;
	}

	/**
	 * Each call builds a new client from the url.usrinfo config entry.
	 */
	public UserInfoAPI getUserInfoAPI() {
		return new UserInfoAPI(getConfig().getProperty("url.usrinfo"));
	}

	public EmailCheckAPI getEmailCheckAPI() {
		return new EmailCheckAPI(getConfig().getProperty("url.emailcheck"));
	}
	
	/**
	 * Without url.updatesxml no check is made, and the answer is false.
	 */
	boolean isNewVersionAvailable() {

		final String updatesURL = fConfig.getProperty("url.updatesxml");
		if(updatesURL != null) {
			UpdateDescriptorEntry newVersion = checkNewVersion(updatesURL);			
			return newVersion != null;
		}
		return false;
	}
	

	/**
	 * Shows the view informing of new version created.
	 */
	ApplicationWorkflow.State showNewVersion() {

		// Checks again instead of reusing isNewVersionAvailable's result. The entry can be null,
		// in which case the log prints none and the view receives null.
		UpdateDescriptorEntry newVersion = checkNewVersion(fConfig.getProperty("url.updatesxml"));

		log.info("found a new version: {}", newVersion != null ? newVersion.getNewVersion() : "none");

		NewVersionView v = new NewVersionView(newVersion, getViewSize(), fNominalSize, imageLibrary, fSoundManager);
		installView(v);
		return v.waitMenu();
	}

	/**
	 * Launches the updater and quits.
	 */
	ApplicationWorkflow.State runUpdater() {

		// Leaves fullscreen first so the external updater is visible. Whether or not the launch
		// throws, the workflow moves to QUIT.
		try {
			log.info("installing new version");
			if(getGameFrame().isFullscreen()) {
				getGameFrame().minimize();
			}

			ApplicationLauncher.launchApplication("59", null, true, null);
		} catch (IOException e1) {
			log.error("Exception caught", e1);
		}

		return ApplicationWorkflow.State.QUIT;
	}

	/**
	 * Loads the splash screen images.
	 */
	public void initialise() {
		initUI();
	}

	private long fLastCallbackChecks = 0;
	/**
	 * Throttles Steam callbacks. The first call only records the time; later calls run the
	 * callbacks when more than 500 ms have passed and a delegate exists. For example, frames at 0,
	 * 300 and 620 ms trigger one run, at 620.
	 */
	public synchronized void frameRendering() {
		if(fLastCallbackChecks == 0) {
			fLastCallbackChecks = System.currentTimeMillis();
		}
		long now = System.currentTimeMillis();
		if(now - fLastCallbackChecks > CALLBACK_CHECKS_PERIOD && fSteamApplicationDelegate != null) { // we only check every half a second
			fSteamApplicationDelegate.runCallbacks();
			fLastCallbackChecks = now; 
		}
	}

	/**
	 * Treats the window close like a user quit request.
	 */
	public void windowClosed() {
		log.info("Window asked to close by user");
		handleQuit();
	}

	/**
	 * Reads an image from a file.
	 *
	 * @param img the image file
	 *
	 * @return the decoded image
	 */
	public BufferedImage load(File img) throws IOException {
		// ImageIO.read returns null when no registered reader handles the file, so callers can
		// receive null.
		BufferedImage src = ImageIO.read(img);
		return src;
	}

	public BufferedImage load(URL img) throws IOException {
		BufferedImage src = ImageIO.read(img);
		return src;
	}

	/**
	 * Sprite sheets with their alpha and shadow masks that loadImages reads as plain
	 * BufferedImages into fImages rather than through the image library. Entries are checked with
	 * isFile, so absent ones are skipped.
	 */
	private static final String[] fNoTransform = {
		"img/wagons.gif", "img/alpha.gif", "img/shadow.gif",
		"img/smallwagons.gif", "img/smallalpha.gif", "img/smallshadow.gif",

		// cities and stations

		"img/city.gif", "img/citysel.gif", "img/cityalpha.gif",
		"img/smallcity.gif", "img/smallcitysel.gif", "img/smallcityalpha.gif",
		"img/stations.gif", "img/stationsalpha.gif", "img/stationsshwado.gif",
		"img/smallstations.gif", "img/smallstationsalpha.gif", "img/smallstationsshwado.gif",
		
		"img/medwagons.gif", "img/medalpha.gif", "img/medshadow.gif",

		// cities and stations
		"img/medcity.gif", "img/medcitysel.gif", "img/medcityalpha.gif",
		"img/medstations.gif", "img/medstationsalpha.gif", "img/medstationsshwado.gif"
	};

	private Dimension fViewSize;

	private AbstractCredentialsCache userCredentialsCache;

	private SteamAPI.OverlayActivatedCallback fOverlayActivationCallback;

	private PacketFactoryImpl packetFactory;
	private TTApplicationGameHelper gameHelper;
	private AbstractCard.UnicityManager cardsUnicityManager;
	private DefaultStore store;
	private DefaultPlatformUser platformUser;
	
	/**
	 * Accepts what the base filter accepts, except files whose img/-prefixed bare name is in
	 * fNoTransform. Only the bare name gets the prefix, so the exclusion matches files sitting
	 * directly under img.
	 */
	public static class ImageConversionFilter extends LoadedImageFilter {

		List<String> notransform = Arrays.asList(fNoTransform);

		@Override
		public boolean accept(File dir, String name) {

			return super.accept(dir, name) && !notransform.contains("img/"+name);
		}
	};

	/* convert if needed, load, and setup a few things about loaded images */
	private void loadImagesAndConvert(ProgressInputStream.ProgressCallback callback) {
		// Loads the top-level img directory, then the language subdirectory (e.g. img/de), then
		// opponents, through whichever library is current. An IOException skips the remaining
		// directories and is only logged.
		FilenameFilter filter = new LoadedImageFilter();
		try {
			File imagePath = new File( "img" );
			imageLibrary.loadDirectoryImages( imagePath, filter, callback, true, false );
			imageLibrary.loadDirectoryImages( new File(imagePath, getLocaleString() ), filter, callback, true, false );
			imageLibrary.loadDirectoryImages( new File(imagePath, "opponents" ), filter, callback, true, false );
		} catch(IOException ioe) {
			Log.logDebug(ioe);
		}
	}
	
	/**
	 * Example: a 1920-pixel screen gives optimalSize 1920 and scale 0.75, with copies under the
	 * scratch directory's 1920 folder. Screens 2560 pixels or wider return at once and keep the
	 * full-resolution files.
	 */
	private void optimizeImages(ProgressInputStream.ProgressCallback callback) {
		File appSupport = Platform.getScratchDisk("tt");
		
		int optimalSize = Math.min(GraphicToolkit.getScreenWidth(), MAX_BACKGROUND_WIDTH); // we loaded once, if larger it will be scaled on screen
		if(optimalSize == MAX_BACKGROUND_WIDTH) {
			return;
		}
		final double scale = optimalSize / (double)MAX_BACKGROUND_WIDTH; // our images are 2560 large

		log.info("Optimizing images to {}", optimalSize); 
		
		File cacheDir = new File(appSupport, Integer.toString(optimalSize));
		if(!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	
		// The progress maximum counts the main images plus the opponent images.
		int nbSteps = estimateLoadImages() + estimateLoadImages(new File("img/opponents"), new LoadedImageFilter()) ;
		imageLibrary.setMax(nbSteps);

		FilenameFilter filter = new LoadedImageFilter();
		try {
			File imagePath = new File( "img" );
			optimizeDirectory(scale, cacheDir, imagePath, filter, callback, true, false);
			optimizeDirectory(scale, cacheDir, new File(imagePath, getLocaleString()), filter, callback, true, false);
			optimizeDirectory(scale, cacheDir, new File(imagePath, "opponents"), filter, callback, true, false);
		} catch(IOException ioe) {
			// Any failure deletes the whole cache folder so a half-written cache is not reused,
			// and the full-resolution library stays in place.
			log.error("Exception while optimizing images", ioe);

			FileDeleteStrategy.FORCE.deleteQuietly(cacheDir);
			log.info("Optimization failed, let's read images from hires version");
			return;
		}
		
		((JOGLGameFrame)getGameFrame()).getPixmapLoader().setScaleAtConvert(false);
		// Files are already scaled, so the pixmap loader is told not to scale at conversion, and
		// from here on imageLibrary reads from the cache folder.
		imageLibrary = new AppImageLibrary(cacheDir.getAbsolutePath());
	}
	
	private boolean isJRE15() {
		return System.getProperty("java.version").startsWith("1.5");
	}

	private void optimizeDirectory(final double scale, final File cacheDir, File relativeSrcPath, FilenameFilter filter, ProgressInputStream.ProgressCallback callback, boolean recursive, boolean includeHidden) throws IOException {

		// Mirrors the source path under cacheDir, so img/de becomes the cache's img/de folder, and
		// a scaled copy of each accepted file is written there.
		final File where = new File(cacheDir, relativeSrcPath.getPath());
		where.mkdirs();
		
		imageLibrary.performDirectoryImagesOperation(relativeSrcPath, filter, callback, recursive, includeHidden, new AppImageLibrary.ImageOperation() {
			
			public void run(File file) throws Exception {
				File out = new File(where, file.getName());
				// Skips the file when the cached copy is at least as new as the source. The
				// timestamp copied at the end makes this hold on the next start unless the source
				// changes.
				if(out.exists() && out.lastModified() >= file.lastModified()) {
					return;
				}

				BufferedImage img = ImageIO.read(file);
				img = BufferedImageUtilities.getScaledInstance(img, scale, RenderingHints.VALUE_INTERPOLATION_BICUBIC, false);
				
				// The format comes from the name: .jpg gives JPEG, and .gif gives GIF except on
				// Java 1.5, where PNG is written. Everything else is PNG, and the output keeps the
				// source name whatever the format.
				String fileformat = "PNG";
				if(file.getName().contains(".jpg")) {
					fileformat = "JPEG";
				} else if(file.getName().contains(".gif")) { // GIFs are written as PNG on JRE 1.5
				    if(!isJRE15()) {
				        fileformat = "GIF";
				    }
				}
				
				FileImageOutputStream imageOut 
				   = new FileImageOutputStream(out);
				 ImageWriter iw 
				   = (ImageWriter) ImageIO.getImageWritersByFormatName(fileformat).next();
				 iw.setOutput(imageOut);
				 
				 ImageWriteParam iwParam = iw.getDefaultWriteParam();
				 // Only JPEG gets explicit compression, at quality 0.85.
				 if(fileformat.equals("JPEG")) {
					 iwParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					 iwParam.setCompressionQuality(0.85f);
				 }
				 iw.write(null, new IIOImage(img, null,null), iwParam);
				 
				 iw.dispose();
				 imageOut.flush();
				 imageOut.close();
				 // Copying the source timestamp is what lets the freshness check above skip this
				 // file later.
				 out.setLastModified(file.lastModified());
			}
		});
	}

	/* convert if needed, load, and setup a few things about loaded images */
	private void loadImages(ProgressInputStream.ProgressCallback callback) {

		int nbSteps = estimateLoadImages() + estimateLoadImages(new File("img/opponents"), new LoadedImageFilter()) ;
		imageLibrary.setMax(nbSteps);

		loadImagesAndConvert(callback);

		try {

			// The fNoTransform images take the last steps of the bar. With 200 total steps and the
			// list's 27 entries, step is 173 and the last entry reports 199 of 200.
			int step = nbSteps - fNoTransform.length;
			for(int i=0; i<fNoTransform.length; i++) {
				String nativeImage = fNoTransform[i];

				Log.logDebug("loading: "+nativeImage);

				File imgfile = new File(nativeImage);

				if(imgfile.isFile()) {
					Log.logDebug("reading imgfile:"+imgfile);
					BufferedImage img = load(imgfile);

					// Keyed by img/ plus the bare name, which matches the list entries because
					// they all sit directly in img.
					fImages.put("img/"+imgfile.getName(), img);
					img.flush();
					if(callback != null) {
						callback.update(step + i, nbSteps);
					}
				}
			}

		} catch(IOException ioe) {
			Log.logDebug(ioe);
		}
		// Passed again because optimizeImages may have replaced the library since the earlier
		// assignment in start().
		gameHelper.setImageLibrary(imageLibrary);
		((JOGLGameFrame)getGameFrame()).getPixmapLoader().setTextureRatio(1.0);
	}

	/**
	 * Turns the preloaded splash images into realized pixmaps. fLogoImg is dropped afterwards,
	 * while fLoadingBarImg is kept.
	 */
	public void initUI() {
		fLogo = loadAndConvert(fLogoImg, "logo.jpg");
		fLogoImg = null;

		fLoadingBar = loadAndConvert(fLoadingBarImg, "loading_bar.jpg");
	}

	/**
	 * Converts the image, releases the source image's cached resources, and realizes the pixmap
	 * before returning it.
	 */
	private Pixmap loadAndConvert(BufferedImage image, String name) {
		Pixmap pixmap = GraphicToolkit.convert(name, image);
		image.flush();
		GraphicToolkit.realize(pixmap);

		return pixmap;
	}

	/**
	 * Reads the same map as getStrings, so the two methods are interchangeable.
	 */
	final public UIProperties getUI(String file) {
		return fPropertyFiles.get(file);
	}

	final public UIProperties getStrings(String file) {
		return fPropertyFiles.get(file);
	}

	/**
	 * Any Throwable from start is logged. The process then flushes output, pauses 100 ms and
	 * always exits with status 0, which also stops lingering non-daemon threads.
	 */
	public static void main(String[] args) throws Exception {

		TTApplication app = new TTApplication();
		try {
			app.start(args);
		} catch(Throwable t) {
			log.error("Main: ouch something bad happened - ungraceful exit ahead", t);
		} finally {

			log.warn("Exiting Process");
			log.info("flushing our stdout/stderr");
			System.out.flush();
			System.err.flush();

			Thread.sleep(100);

			// ensure the VM is stopped
			System.exit(0);
		}
	}

	public Image createImage(int w, int h) {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().
		getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(w, h);
	}

	public Image createImage(int w, int h, int transp) {
		// 0 maps to opaque, 1 to bitmask, and any other value to translucent.
		int t = (transp == 0 ? Transparency.OPAQUE : (transp==1 ? Transparency.BITMASK : Transparency.TRANSLUCENT));
		return GraphicsEnvironment.getLocalGraphicsEnvironment().
		getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(w, h, t);
	}

	/**
	 * Language code only, e.g. fr; it also names the image subdirectory.
	 */
	public String getLocaleString() {
		return fLocale.getLanguage();
	}

	public PBGame.AccessRights getPlayerRights() {
		return getLocalRights().getRights();
	}

	/**
	 * Blocks on the connect view. The no-argument overload passes error 0 and BACK as the next
	 * state.
	 */
	public ApplicationWorkflow.State askForCredentials(int badCredentialsError, ApplicationWorkflow.State nextState) {
		ConnectView v = new ConnectView(getConfig(), getViewSize(), fNominalSize, imageLibrary, fSoundManager, badCredentialsError, nextState, userCredentialsCache);
		installView(v);
		return v.waitMenu();
	}

	ApplicationWorkflow.State askForCredentials() {
		return askForCredentials(0, ApplicationWorkflow.State.BACK);
	}

	public Credentials getCachedCredentials() {
		return userCredentialsCache.getCredentials(getUserAgent());
	}
	
	/**
	 * Like every openURL caller, it always leads back to the previous state.
	 */
	ApplicationWorkflow.State openCreateAccountURL() {

		String url = fConfig.getProperty("url.create", "http://www.gamepublisher.example/signup/");
		return openURL(url);
	}

	ApplicationWorkflow.State openPasswordResetURL() {
		String url = fConfig.getProperty("url.reset_password", "http://www.gamepublisher.example/reset/");
		return openURL(url);
	}

	
	/**
	 * The account page is reached through a login-and-redirect URL built from the cached
	 * credentials.
	 */
	ApplicationWorkflow.State openProfileURL() throws UnsupportedEncodingException{
		String url = fConfig.getProperty("url.my_account", "http://www.gamepublisher.example/myaccount/");
		DowWebsite website = new DowWebsite();
		
		return openURL(website.loginAndRedirect(url, getCachedCredentials()));
	}
	
	/**
	 * Null URLs are ignored, and malformed URLs and IO errors are logged, never propagated.
	 */
	private ApplicationWorkflow.State openURL(String url) {

		if(url != null) {
			try {
				showURL(new URL(url));
			} catch(MalformedURLException e) {
				log.error("Exception caught", e);
			} catch(IOException e) {
				log.error("Exception caught", e);
			}
		}
		return ApplicationWorkflow.State.BACK;
	}

	/**
	 * The Steam delegate opens the URL when it can. Otherwise fullscreen is minimized before the
	 * external browser opens, so the page is visible.
	 */
	public void showURL(URL url) throws IOException {
		log.debug("opening {}", url);
		if (fSteamApplicationDelegate.canOpenURL(url)) {
			log.debug("opening {} through steam delegate!", url);
			fSteamApplicationDelegate.openURL(url);
		} else {
			log.debug("opening {} in external browser", url);
			if(getGameFrame().isFullscreen()) {
				getGameFrame().minimize();
			}
			try {
				BrowserLauncher.openURL(url.toString());
			} catch(IOException ioe) {
				Log.logDebug(ioe);
			}
		}
	}

	/**
	 * Clears the crash flag before closing the window and audio, so reaching this point counts as
	 * a clean exit even if later steps fail. Any Throwable is logged, not rethrown.
	 */
	protected void shutdown() {
		
		try {
			
			log.info("General shutdown started");
			startShutdown();
			
			TTAppPreferences.getInstance().setCrashTest(false);

			log.info("Closing window");
			shutdownScreen();

			log.info("Closing audio");
			shutdownAudio();

			log.info("closing process finished");

			log.info("Shutdowned!");
		} catch (Throwable t) {
			log.error("Critical error while shutting down", t);
		}
	}

	/**
	 * Pushes four stored settings into the global sound engine; start() calls it right after
	 * startAudio.
	 */
	public void applySoundPreferences() {
		AbstractSoundEngine.getInstance().setMusicGain(TTAppPreferences.getInstance().getMusicVolume());
		AbstractSoundEngine.getInstance().setSFXGain(TTAppPreferences.getInstance().getSFXVolume());
		AbstractSoundEngine.getInstance().muteMusic(TTAppPreferences.getInstance().getMusicMute());
		AbstractSoundEngine.getInstance().muteSFX(TTAppPreferences.getInstance().getSFXMute());
	}

	/**
	 * Applies the locale preferences.
	 */
	public void applyPreferences() {

		// Chooses fLocale among the languages found on disk.
		fLocale = TTAppPreferences.applyLocalePreferences(fAvailableLocales, false);
	}

	public int getCurrentAvatar() {
		return TTAppPreferences.getInstance().getAvatar();
	}

	public String getString(String unlocalized) {
		return fStrings.getString(unlocalized);
	}

	/**
	 * Blocks until the process exits; failures are only logged.
	 */
	public void launchProcess(String exe) {
		try {
			final Process process = Runtime.getRuntime().exec(exe);
			process.waitFor();
		} catch(Exception e) {
			Log.logDebug(e);
		}
	}

	public CreateGameViewSteamCallback getCreateGameViewCallback() {
		return new CreateGameViewSteamCallback(fSteamApplicationDelegate);
	}

	/**
	 * Switches Swing to the system look and feel, ignoring failures, then shows a modal warning
	 * with no parent window, so it works before any game frame exists.
	 */
	public void alert(String title, String message) {

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		} catch(Exception e) {
		}

		// semicolons in the message stand for line breaks
		String msg1 = message.replace(';', '\n');

		JOptionPane.showMessageDialog(null, msg1, title, JOptionPane.WARNING_MESSAGE);
	}
	
	/** VersionUpdateCallback methods */

	public synchronized void handleUpdate(boolean newversion) {
		// Only logs; no view is opened from this callback.
		if(newversion) {
			Log.logInfo("found new version...");
		}
	}

	public synchronized void handleError(Throwable exception) {
		Log.logInfo("VersionCheck Exception");
		Log.logDebug(exception);
	}

	/**
	 * With an initialized Steam client, the overlay callback is registered and the Steam-backed
	 * credentials cache is used; otherwise the config-based cache is used. Both need the config
	 * and the full user agent.
	 */
	public void initializeSteam() {

		fSteamApplicationDelegate.initializeSteam();

		if(getSteamClient().getInitialized()) {
			registerOverlayActivatedCallback();

			userCredentialsCache = new SteamCredentialsCache(fSteamApplicationDelegate, getUserInfoAPI(), getConfig(), this, getUserAgent(), getFullUserAgent());
		} else {
			userCredentialsCache = new DowCredentialsCache(getConfig(), this, getUserAgent(), getFullUserAgent());
		}
	}
	/**
	 * Delegates automatic connection to whichever cache initializeSteam chose.
	 */
	public void initializeCredentialsCache() {
		userCredentialsCache.autoConnectUser();
	}

	public boolean isSteamUpAndRunning() {
		return fSteamApplicationDelegate.isSteamUpAndRunning();
	}

	public boolean isSteamOverlayEnabled() {
		return fSteamApplicationDelegate.isSteamOverlayEnabled();
	}

	public SteamClient getSteamClient() {
		return fSteamApplicationDelegate.getSteamClient();
	}


	/**
	 * The callback is unregistered before the delegate shuts down. Any Throwable is logged so that
	 * shutdown() still runs afterwards.
	 */
	public void shutdownSteam() {
		try {
			unregisterOverlayActivationCallback();

			fSteamApplicationDelegate.shutdownSteam();
		} catch (Throwable t) {
			log.error("Critical Error while shutting down steam", t);
		}
	}

	/**
	 * Forces the install4j schedule to every start before asking checkAndReset whether a check is
	 * due. Returns the entry offered by the descriptor at url, or null when no check is due or
	 * fetching fails.
	 */
	private UpdateDescriptorEntry checkNewVersion(String url) {

		log.info("checking for a new version from {}, last check: {}", url, UpdateScheduleRegistry.getLastUpdateCheckDate());
		log.debug("checking for a new version, current schedule: {}", UpdateScheduleRegistry.getUpdateSchedule());

		UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.ON_EVERY_START);
		if(UpdateScheduleRegistry.checkAndReset()) {
			try {
				UpdateDescriptor descriptor = UpdateChecker.getUpdateDescriptor(url, ApplicationDisplayMode.GUI);
				log.debug("checking for a new version, got one? {}", descriptor.getPossibleUpdateEntry());
				return descriptor.getPossibleUpdateEntry();
			} catch(UserCanceledException e) {
				log.error("Exception caught", e);
			} catch(Exception e) {
				log.error("Exception caught", e);
			}
		}
		log.info("no new versions");
		return null;
	}

	public String getPlayerLogin() {
		String login = TTAppPreferences.getInstance().getLogin();
		return login;
	}

	/**
	 * Depends only on the configured login method: STEAM gives Steam, and anything else gives
	 * Downloadable.
	 */
	public UserAgentImpl getUserAgent() {
		UserAgentImpl defaultValue = UserAgentImpl.Downloadable;
		return AbstractCredentialsCache.getLoginMethodFromConfig(getConfig()) == LoginMethod.STEAM ? UserAgentImpl.Steam: defaultValue;
	}

	/**
	 * Builds platform/agent/version, e.g. Linux 5.4 followed by the agent and the full version.
	 * Without os.name it falls back to linux, osx, win or unknown.
	 */
	public String getFullUserAgent() {
		String platform = "unknown";

		String os = System.getProperties().getProperty( "os.name" );
		if(StringUtils.isNotEmpty(os)) {
			platform = os;

			String os_version = System.getProperties().getProperty( "os.version" );
			if(StringUtils.isNotEmpty(os_version)) {
				platform += " "+os_version;
			}
		} else {

			if(Platform.isLinux()) {
				platform = "linux";
			} else if(Platform.isMacOSX()) {
				platform = "osx";
			} else if(Platform.isWindows()) {
				platform = "win";
			}
		}
		return platform + "/" + getUserAgent() + "/" +fVersion.getFullVersion();
	}

	/**
	 * Non-Steam runs may always play online; Steam runs need the client up and logged on.
	 */
	public boolean canPlayOnline() {
		return isRunningViaSteam() ? fSteamApplicationDelegate.isSteamUpAndRunning() && fSteamApplicationDelegate.getSteamClient().getLoggedOn() : true;
	}

    public boolean isRunningViaSteam() {
        return getUserAgent() == UserAgentImpl.Steam;
    }

	/**
	 * Returns a new rights object on each call, backed by the Steam client or by preferences.
	 */
	public LocalRights getLocalRights() {
		return isRunningViaSteam() ? new SteamRights(fSteamApplicationDelegate.getSteamClient()) : (LocalRights)new PreferencesLocalRights();
	}

	
	/**
	 * Registers the Steam overlay activation callback.
	 */
	void registerOverlayActivatedCallback() {
		// When the overlay opens, the current view's cursor is shown; closing the overlay does
		// nothing.
		fOverlayActivationCallback = new SteamAPI.OverlayActivatedCallback() {

			public void apply(boolean activated) {
				log.debug("Steam overlay activated : {}", activated);
				if(activated) {
					if(getCurrentView() != null) {
						getCurrentView().showCursor();
					}
				}
			}
		};
		fSteamApplicationDelegate.registerCallback(fOverlayActivationCallback);
	}


	void unregisterOverlayActivationCallback() {
		fSteamApplicationDelegate.unregisterCallback(fOverlayActivationCallback);
	}

	public String getName() {
		return TICKET_TO_RIDE_ONLINE;
	}

	/**
	 * Each call builds a new config from the current window size and the shared fields as they
	 * stand at that moment.
	 */
	public TTViewConfig getViewConfig() {
		return new TTViewConfig(this.getViewSize(), this.fNominalSize, imageLibrary, fSoundManager, fConfig,
				getUserAgent(), getFullUserAgent(), news, jukebox, fHallOfFame, fLocale, store, platformUser,
				fKnownLocales, fAvailableLocales);
	}

	public AbstractCreateGameView.CreateGameViewConfig getCreateGameViewConfig() {
		CreateGameViewCallback callback = getCreateGameViewCallback();
		return new AbstractCreateGameView.CreateGameViewConfig(getLocalRights(), getUserAgent(), callback, getViewConfig(), canPlayOnline());
	}

	public GameViewConfig getGameViewConfig(EventBus bus) {
		// Records the calling thread in the config.
		return new GameViewConfig(getViewConfig(), bus, Thread.currentThread(), packetFactory, this);
	}

	public SoundManager getSoundManager() {
		return fSoundManager;
	}

	public AbstractCredentialsCache getCredentialsCache() {
		return userCredentialsCache;
	}

	@Override
	public void installView(View v) {
		// After the base install, the window title is updated for the view and a new spinning
		// wheel is attached.
		super.installView(v);
		setViewTitle(v);
		
		v.setSpinningWheel(new TTSpinningWheel());
	}

	/**
	 * The skipImageLoading flag has no effect here.
	 */
	public void installView(View v, boolean skipImageLoading) {
		installView(v);
	}
	
	public void setViewTitle(View v) {
		// Solo game views title the window with the localized string under map. plus the map name;
		// other views restore the plain name.
		if(v instanceof TTSoloGameView) {
			TTSoloGameView gv = (TTSoloGameView)v;
			final String mapName = gv.getStrings().getString("map." + gv.getGame().getMapName());
			setWindowTitle(mapName);
		} else {
			resetWindowTitle();
		}
	}

	protected void resetWindowTitle() {
		getGameFrame().setTitle(getName());
	}
	
	protected void setWindowTitle(String mapName) {
		// Null or empty map names fall back to the plain title.
		if (mapName != null && mapName.length() != 0) {
			getGameFrame().setTitle(getName()+" - " +mapName);
		} else {
			resetWindowTitle();
		}
	}
	
	@Override
	public void exitCurrentView() {
		// Lets the current view end its own work first: out-of-game views get a forced quit and
		// solo game views shut their game down, before the base class exits the view.
		View view = getCurrentView();
		
		if(view instanceof OutOfGameView) {
			((OutOfGameView)view).enforceQUIT();
		} else if(view instanceof TTSoloGameView) {
			((TTSoloGameView)view).shutdownGame();
		}
		super.exitCurrentView();
	}
}
