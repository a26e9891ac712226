/*
 * Stand-in for the framework's GameServer: a game server's start. Its home folder is named by the system property
 * getHomeProperty() (the working folder when unset); a new home gets the shipped defaults of the settings file
 * (<servername>.properties, where @HOME@ stands for the home folder and @CLASSPATH@ for the URL the defaults were
 * read from) and of class.conf. Then: the settings (Config), the Spring context from the classpath resource set by
 * setApplicationContextURL (its ${...} placeholders are read from the settings; the settings are the bean
 * "config"), the game's postInit, the Timers beans on the timer thread, the game socket (bean "server"), and the
 * XML-RPC admin (bean "xmlrpcServlet") on jetty.port, and the online ranking service (bean "xmlrankServlet") on
 * xmlrank.port when set, with the account services (bean "accountServlet") under /account/ there. With a command word, the game's performArgumentsCommand runs instead.
 */
package com.ralretia.game.server;

import com.ralretia.server.Server;
import com.ralretia.util.Config;
import com.ralretia.util.FastTimers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.xmlrpc.webserver.ServletWebServer;
import org.apache.xmlrpc.webserver.WebServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.DefaultResourceLoader;

public abstract class GameServer {

	protected static final Logger log = LoggerFactory.getLogger(GameServer.class);

	private static final long TIMER_TICK_MS = 50;

	protected Config fConfig;

	private final String fHome;
	private String fContextURL;
	private GenericXmlApplicationContext fContext;
	private FastTimers fTimers = new FastTimers();
	private Thread fTimerThread;
	private volatile boolean fRunning;
	private Server fServer;
	private WebServer fAdminServer;
	private WebServer fRankServer;
	private final List<Timers> fTimersBeans = new ArrayList<Timers>();

	public GameServer(String[] args) {
		String home = System.getProperty(getHomeProperty());
		if (home == null || home.isEmpty())
			home = System.getProperty("user.dir");
		if (!home.endsWith("/") && !home.endsWith(File.separator))
			home += "/";
		fHome = home;
		try {
			prepareHome();
			fConfig = new Config(getSettingsFile());
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the settings of " + getServerName() + " in " + fHome, e);
		}
	}

	public abstract String getServerName();

	protected abstract String getHomeProperty();

	protected abstract void setupProtocolVersion();

	/** After the context is up, before the server listens. */
	protected abstract void postInit();

	/** Runs the command the arguments name; false when they name none (the server then starts). */
	protected abstract boolean performArgumentsCommand(CommandLine line);

	/** The home folder, ending with a separator. */
	public String getHome() {
		return fHome;
	}

	public Config getConfig() {
		return fConfig;
	}

	public FastTimers getTimer() {
		return fTimers;
	}

	public ApplicationContext getApplicationContext() {
		return fContext;
	}

	public Server getServer() {
		return fServer;
	}

	/** The Spring context: a classpath resource, or a URL. */
	public void setApplicationContextURL(String url) {
		fContextURL = url;
	}

	/** The settings file: <home><servername>.properties. */
	protected String getSettingsFile() {
		return fHome + getServerName().toLowerCase(Locale.ROOT) + ".properties";
	}

	private void prepareHome() throws IOException {
		File home = new File(fHome);
		if (!home.isDirectory() && !home.mkdirs())
			throw new IOException("Cannot create the home folder " + home);
		copyDefault(new File(getSettingsFile()).getName(), true);
		copyDefault("class.conf", false);
	}

	private void copyDefault(String name, boolean substitute) throws IOException {
		File file = new File(fHome, name);
		if (file.exists())
			return;
		URL url = getClass().getResource("/" + name);
		if (url == null)
			return;
		String text;
		try (InputStream in = url.openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		if (substitute) {
			String home = new File(fHome).getAbsolutePath().replace('\\', '/') + "/";
			String classpath = url.toString().substring(0, url.toString().length() - name.length());
			text = text.replace("@HOME@", home).replace("@CLASSPATH@", classpath);
		}
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		log.info("{} written from the shipped defaults", file);
	}

	public void start(String[] args) throws Exception {
		CommandLine line;
		try {
			line = new DefaultParser().parse(new Options(), args, true);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Bad arguments: " + e.getMessage(), e);
		}
		if (performArgumentsCommand(line))
			return;

		setupProtocolVersion();
		String dbDir = fConfig.getProperty("game.db.dir");
		if (dbDir != null)
			new File(dbDir, "predicates").mkdirs();

		fContext = new GenericXmlApplicationContext();
		fContext.getBeanFactory().registerSingleton("config", fConfig);
		fContext.getBeanFactory().registerSingleton("gameServer", this);
		fContext.getEnvironment().getPropertySources().addFirst(new PropertySource<Config>("settings", fConfig) {
			@Override
			public Object getProperty(String name) {
				return getSource().getProperty(name);
			}
		});
		fContext.load(new DefaultResourceLoader(getClass().getClassLoader()).getResource(fContextURL));
		fContext.refresh();

		Map<String, Engine> engines = fContext.getBeansOfType(Engine.class);
		if (!engines.isEmpty())
			Engine.setInstance(engines.values().iterator().next());
		Map<String, FastTimers> timers = fContext.getBeansOfType(FastTimers.class);
		if (!timers.isEmpty())
			fTimers = timers.values().iterator().next();

		postInit();

		fRunning = true;
		fTimerThread = new Thread(this::runTimers, "timers");
		fTimerThread.setDaemon(true);
		fTimerThread.start();
		for (Timers t : fContext.getBeansOfType(Timers.class).values()) {
			t.setServer(this);
			t.init();
			fTimersBeans.add(t);
		}

		fServer = fContext.getBean("server", Server.class);
		fServer.launch(fConfig.getIntProperty("server.initial_capacity", 64), fConfig.getIntProperty("server.threads", 4),
				fConfig.getIntProperty("server.max_clients", 2000));

		int adminPort = fConfig.getIntProperty("jetty.port", 3012);
		if (adminPort > 0 && fContext.containsBean("xmlrpcServlet")) {
			String host = fConfig.getProperty("jetty.host", "localhost");
			fAdminServer = new ServletWebServer(fContext.getBean("xmlrpcServlet", HttpServlet.class), adminPort,
					InetAddress.getByName(host));
			fAdminServer.start();
			log.info("XML-RPC admin on http://{}:{}/xmlrpc", host, adminPort);
		}
		int rankPort = fConfig.getIntProperty("xmlrank.port", 0);
		if (rankPort > 0 && fContext.containsBean("xmlrankServlet")) {
			HttpServlet rank = fContext.getBean("xmlrankServlet", HttpServlet.class);
			HttpServlet account = fContext.containsBean("accountServlet") ? fContext.getBean("accountServlet", HttpServlet.class) : null;
			fRankServer = new ServletWebServer(account == null ? rank : new HttpServlet() { // /account/...: the account services
				@Override
				public void init(javax.servlet.ServletConfig config) throws javax.servlet.ServletException {
					rank.init(config);
				}

				@Override
				protected void service(javax.servlet.http.HttpServletRequest q, javax.servlet.http.HttpServletResponse r)
						throws javax.servlet.ServletException, IOException {
					(q.getRequestURI().startsWith("/account/") ? account : rank).service(q, r);
				}
			}, rankPort);
			fRankServer.start();
			log.info("online ranking on http://localhost:{}/xmlrpc", rankPort);
		}
		log.info("{} started, home {}", getServerName(), fHome);
	}

	private void runTimers() {
		while (fRunning) {
			long now = System.currentTimeMillis();
			fTimers.run(now);
			long wait = fTimers.timeout(System.currentTimeMillis());
			try {
				Thread.sleep(wait <= 0 ? TIMER_TICK_MS : Math.min(wait, TIMER_TICK_MS));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Stops serving: the timers, the admin, the game socket, the context. */
	public void stop() {
		fRunning = false;
		for (Timers t : fTimersBeans)
			t.shutdown();
		fTimersBeans.clear();
		if (fTimerThread != null)
			fTimerThread.interrupt();
		if (fAdminServer != null)
			fAdminServer.shutdown();
		if (fRankServer != null)
			fRankServer.shutdown();
		if (fServer != null)
			fServer.shutdown();
		if (fContext != null)
			fContext.close();
		log.info("{} stopped", getServerName());
	}
}
