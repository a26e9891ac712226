package com.ralretia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.game.Player;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.TTPB;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.gamelib.Game;
import com.ralretia.login.UserCredentials;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.RequestFactory;
import com.ralretia.tt.server.TicketToRide;
import com.ralretia.ui.controls.Controller;
import com.ralretia.views.DummyController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop's network client against the game server in this process (on free ports, against the MariaDB database
 * as TicketToRideServerTest): a wrong password is refused; the right one logs in, the lobby gets the table list,
 * creates a table and sits at it.
 */
class OnlineClientTest {

	private static final String DB_URL = System.getProperty("tt.db.url", "jdbc:mariadb://localhost:3306/tickettoride");
	private static final String DB_USER = System.getProperty("tt.db.user", "tt");
	private static final String DB_PASSWORD = System.getProperty("tt.db.password", "tt");

	@TempDir
	File fHome;

	@Test
	void logsInAndSitsAtATable() throws Exception {
		String login = "client" + System.nanoTime() % 100000000;
		RequestFactory.addRequests("ttrequest.properties");
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql, login);
			TicketToRide server = start();
			try {
				int port = Integer.parseInt(settings().getProperty("game.port"));

				OnlineClient refused = connect(port);
				try {
					assertThrows(BaseGame.BadLoginException.class,
							() -> Login.login(refused, new UserCredentials(login, "wrong"), UserAgentImpl.Downloadable, "test/Downloadable/1.0"));
				} finally {
					refused.disconnect();
				}

				OnlineClient client = connect(port);
				try {
					ConnectedUser user = Login.login(client, new UserCredentials(login, "secret"), UserAgentImpl.Downloadable, "test/Downloadable/1.0");
					assertEquals(login, user.getLogin());

					Game game = new Game() {
					};
					new GameFactory() {
						{
							fInstance = this;
						}

						@Override
						public Game createGame(PBGame.GameData data) {
							assertEquals("us", data.getExtension(TTPB.TTGameData.ttGameData).getMap());
							return game;
						}

						@Override
						public Player createPlayer(PBGame.Player player) {
							return null;
						}
					};
					Controller controller = new DummyController();
					LobbyClient lobby = new LobbyClient(client, user, controller);
					List<?>[] seen = new List<?>[1];
					lobby.addTableChangeListener((nb, open, tables, clients) -> {
						synchronized (seen) {
							seen[0] = tables;
							seen.notifyAll();
						}
						return true;
					});
					lobby.askForTableList();
					Thread lobbyThread = new Thread(lobby::dispatch, "lobby");
					lobbyThread.start();
					synchronized (seen) {
						long end = System.currentTimeMillis() + 10000;
						while (seen[0] == null && System.currentTimeMillis() < end)
							seen.wait(100);
					}
					assertNotNull(seen[0], "the table list came");

					PBGame.GameData data = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData,
							TTPB.TTGameData.newBuilder().setMap("us").setMaxPlayer(3).setMinPlayer(2).build()).build();
					lobby.createTable(PBRequest.TableRequest.GameDetail.newBuilder().setJoinOrCreate(true).setName("mine").build(),
							data, PBGame.PlayerPreferences.getDefaultInstance());
					lobbyThread.join(10000);
					assertEquals(game, lobby.getGame(), "sat at the table");
					GameRequest first = client.dequeue();
					assertInstanceOf(ClientTableRequest.class, first, "the game reads the server's answer first");
					assertTrue(((ClientTableRequest) first).getPlayerID() >= 0);
				} finally {
					client.disconnect();
				}
			} finally {
				server.stop();
			}
		} finally {
			dropAccounts(login);
		}
	}

	private static OnlineClient connect(int port) throws IOException {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress("localhost", port), 10000);
		socket.setSoTimeout(60000);
		return new OnlineClientImpl(new NetworkLayer(socket), "localhost", port);
	}

	/** The schema, and member accounts with the password "secret" and the us map. */
	private static void accounts(Statement sql, String... logins) throws Exception {
		for (String statement : resource("/sql/schema.sql").replaceAll("(?m)^--.*$", "").split(";"))
			if (!statement.trim().isEmpty())
				sql.execute(statement);
		for (String login : logins)
			sql.execute("INSERT INTO players (login, password, rights, account) VALUES ('" + login + "', MD5('secret'), 'us', 'member')");
	}

	private static void dropAccounts(String... logins) throws Exception {
		String in = "('" + String.join("','", logins) + "')";
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			for (String table : new String[] { "game_count", "game_rank" })
				sql.execute("DELETE t FROM " + table + " t JOIN players p ON p.id=t.playerID WHERE p.login IN " + in);
			sql.execute("DELETE FROM players WHERE login IN " + in);
		}
	}

	/** The server on free ports. */
	private TicketToRide start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("game.port", Integer.toString(freePort()));
		settings.setProperty("jetty.port", Integer.toString(freePort()));
		settings.setProperty("db.url", DB_URL);
		settings.setProperty("db.user", DB_USER);
		settings.setProperty("db.password", DB_PASSWORD);
		String core = OnlineClientTest.class.getResource("/chatbot/core.xml").toString();
		settings.setProperty("chatbot.dir", core.substring(0, core.length() - "/core.xml".length()));
		settings.setProperty("game.db.dir", new File(fHome, "db").getPath());
		try (OutputStream out = new FileOutputStream(new File(fHome, "tickettoride.properties"))) {
			settings.store(out, null);
		}
		String old = System.setProperty("tickettoride.home", fHome.getPath() + "/");
		try {
			TicketToRide server = new TicketToRide(new String[0]);
			server.setApplicationContextURL("tickettorideServerContext.xml");
			server.start(new String[0]);
			return server;
		} finally {
			if (old == null)
				System.clearProperty("tickettoride.home");
			else
				System.setProperty("tickettoride.home", old);
		}
	}

	private Properties settings() throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new java.io.FileInputStream(new File(fHome, "tickettoride.properties"))) {
			settings.load(in);
		}
		return settings;
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String resource(String name) throws IOException {
		try (InputStream in = OnlineClientTest.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
