/*
 * Integration tests that run the game server inside the test JVM and drive it as clients, bots,
 * the admin command line, JMX, XML-RPC and the desktop's lobby and account screens would. start()
 * writes tickettoride.properties into the temporary home with free ports and the database
 * settings, sets tickettoride.home only while the server starts, and settings() reads that file
 * back for the port, so after a restart the port has to be read again. Raw protocol tests talk
 * through the nested Client, which numbers each request and lets call() wait for the answer
 * carrying that number. Each test makes its accounts with accounts(), which also reruns the schema
 * script, and removes them with their counts, ranks and checkpoints in a finally block.
 */
package com.ralretia.tt.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientAuthRequest;
import com.ralretia.req.ClientLeaveGameRequest;
import com.ralretia.req.ClientStartGameRequest;
import com.ralretia.req.ClientTableListRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.OK;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.req.RequestFactory;
import com.ralretia.req.ServerEndMatch;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.req.ServerYourTurnRequest;
import com.ralretia.tt.req.ClaimedRoute;
import com.ralretia.tt.req.DrawnCard;
import com.ralretia.util.TBMD5MessageDigest;
import com.ralretia.util.Utilities;
import com.ralretia.tt.req.GameAction;
import com.ralretia.tt.req.GameState;
import com.ralretia.tt.req.Score;
import com.ralretia.tt.req.Ticket;

import com.ralretia.game.Broadcaster;
import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.server.TableService;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.map.TTMapImpl;
import com.ralretia.tt.client.BotClient;
import com.ralretia.tt.client.JoinBotClient;
import com.ralretia.tt.client.TextClient;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import com.ralretia.client.ConnectedUser;
import com.ralretia.client.GameFactory;
import com.ralretia.client.LobbyClient;
import com.ralretia.client.Login;
import com.ralretia.client.NetworkLayer;
import com.ralretia.client.OnlineClient;
import com.ralretia.client.OnlineClientImpl;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.gamelib.Game;
import com.ralretia.login.UserCredentials;
import com.ralretia.ui.controls.Controller;
import com.ralretia.views.DummyController;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import static org.junit.jupiter.api.Assertions.assertFalse;
import com.ralretia.application.GamePreferences;
import com.ralretia.application.JavaPreferences;
import com.ralretia.tt.application.DowCredentialsCache;
import com.ralretia.tt.application.TTAppPreferences;
import com.ralretia.util.Config;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.application.AbstractCreateGameView;
import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.TTAppLobbyController;
import com.ralretia.tt.application.TTAppLobbyView;
import com.ralretia.tt.application.TTAppOutOfGameFSM;
import com.ralretia.tt.application.TTApplication;
import com.ralretia.tt.application.ConnectView;
import com.ralretia.tt.application.PrepareDowUserAccountView;
import com.ralretia.tt.application.AccountStatus;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.views.View;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.TextFieldControl;

/**
 * The game server in this process, on free ports, against the MariaDB database (tt.db.url, tt.db.user,
 * tt.db.password; the local tickettoride database by default): a member logs in, creates a table with two bots and
 * plays (he only draws tickets) until the game ends; his game is counted. A trial account at its limit may not
 * create a table.
 */
class TicketToRideServerTest {

	/**
	 * The three database settings are read once when the class loads, so they have to be given on
	 * the JVM's command line.
	 */
	private static final String DB_URL = System.getProperty("tt.db.url", "jdbc:mariadb://localhost:3306/tickettoride");
	private static final String DB_USER = System.getProperty("tt.db.user", "tt");
	private static final String DB_PASSWORD = System.getProperty("tt.db.password", "tt");

	/**
	 * JUnit gives each test its own empty directory; it holds the server's settings, the admin
	 * credentials, the desktop's config.properties, bot logs and the game.db.dir folder.
	 */
	@TempDir
	File fHome;

	@Test
	void aGameWithBotsPlaysToItsEnd() throws Exception {
		// The nanoTime suffix has at most eight digits, which keeps these logins apart from rows
		// left by other runs with high likelihood.
		String member = "member" + System.nanoTime() % 100000000, trial = "trial" + System.nanoTime() % 100000000;
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql, member, "member", trial, "trial");
			// The trial account starts with four counted TT games on the us map, so the table it
			// asks for below meets the server's limit for trial accounts.
			sql.execute("INSERT INTO game_count (playerID, game, variant, count) SELECT id, 'TT', 'us', 4 FROM players WHERE login='" + trial + "'");
			TicketToRide server = start();
			try {
				// The port comes from the file start() just wrote, since it is a free port chosen
				// at random.
				int port = Integer.parseInt(settings().getProperty("game.port"));
				try (Client c = new Client(port)) {
					// A wrong password is answered with an error request instead of OK; this
					// connection is then closed and a new one is used for the game.
					assertInstanceOf(ServerErrorRequest.class, c.logIn(member, "wrong"));
				}
				// Plays a whole game with two bots on its own connection; its count is checked
				// after the server has stopped.
				play(port, member);
				try (Client c = new Client(port)) {
					assertInstanceOf(OK.class, c.logIn(trial, "secret"));
					// call() waits for whichever of the two classes answers this request first, so
					// a table given to the trial account fails the assertion instead of hanging.
					assertInstanceOf(ServerErrorRequest.class, c.call(createTable(), ServerErrorRequest.class, ClientTableRequest.class));
				}
			} finally {
				server.stop();
			}
			// The member is brand new, so the single game just played must leave a count of
			// exactly 1 for TT on us.
			try (ResultSet count = sql.executeQuery("SELECT count FROM game_count c JOIN players p ON p.id=c.playerID WHERE p.login='" + member + "' AND c.game='TT' AND c.variant='us'")) {
				assertTrue(count.next(), "the game is counted");
				assertEquals(1, count.getInt(1));
			}
		} finally {
			// Runs even if the server failed to start, so the rows made above never outlive the
			// test.
			dropAccounts(member, trial);
		}
	}

	/**
	 * The deck and the discard pile exhausted, a draw from an empty face-up slot is refused and a blind draw gives no
	 * card; the turn goes on and the game is checkpointed.
	 */
	@Test
	void aBlindDrawFromAnExhaustedDeckGivesNoCard() throws Exception {
		String login = "deck" + System.nanoTime() % 100000000;
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql, login, "member");
			TicketToRide server = start("server.bot_wait", "0");
			try (Client c = new Client(Integer.parseInt(settings().getProperty("game.port")))) {
				c.logIn(login, "secret");
				// The answer carries both the new table's id, used to reach the table object, and
				// his seat's player id.
				ClientTableRequest table = (ClientTableRequest) c.call(createTable(), ClientTableRequest.class);
				int me = table.getPlayerID();
				c.send(new ClientStartGameRequest());
				// The first game state marks the start; the Ticket sent next keeps the first two
				// tickets offered.
				c.read(GameState.class);
				c.send(new Ticket(Arrays.asList(0, 1), 0));
				// Skips the bots' turns until one is announced for his seat.
				while (c.read(ServerYourTurnRequest.class).getPlayerID() != me)
					;
				// The live table object, reached through the server's Spring context, so the test
				// can change its deck directly.
				TTTable t = (TTTable) server.getApplicationContext().getBean("tableService", TableService.class).getTable(table.getTableID());
				// The table is locked while the test thread empties its deck and the first face-up
				// slot.
				synchronized (t) {
					// Index -1 is a blind draw, the same index the GameAction draws below send.
					while (t.gameTable().drawCard(-1) != null)
						; // cards that go nowhere: the deck and the discard pile are empty
					t.gameTable().drawCard(0); // and the first face-up slot
				}
				PBGame.Player pb = PBGame.Player.newBuilder().setId(me).build();
				// Asks for face-up slot 0, which the block above emptied.
				c.send(new GameAction(pb, 0));
				c.read(com.ralretia.tt.req.Table.class); // the empty slot gives nothing: the table again, and his turn goes on
				c.send(new GameAction(pb, -1));
				// The first blind draw of his turn is still answered for his seat, with no card in
				// it.
				DrawnCard drawn = (DrawnCard) c.read(DrawnCard.class);
				assertEquals(me, drawn.getPlayerID());
				assertNull(drawn.getDrawnCard());
				// His second draw of the turn; the turn then passes even though neither draw gave
				// a card.
				c.send(new GameAction(pb, -1));
				assertNotEquals(me, c.read(ServerYourTurnRequest.class).getPlayerID(), "the next player's turn");
				// The checkpoint is written with an empty deck and discard pile; the test fails if
				// that throws.
				synchronized (t) {
					t.checkpoint();
				}
			} finally {
				server.stop();
			}
		} finally {
			dropAccounts(login);
		}
	}

	/** A player who leaves a game in play and creates another on the same connection starts it as he started the first. */
	@Test
	void aSecondGameStartsClean() throws Exception {
		String login = "again" + System.nanoTime() % 100000000;
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql, login, "member");
			TicketToRide server = start("server.bot_wait", "0");
			try (Client c = new Client(Integer.parseInt(settings().getProperty("game.port")))) {
				c.logIn(login, "secret");
				// One line per game describing his seat at the start: cards, tickets, routes,
				// stations and points.
				List<String> starts = new ArrayList<String>();
				for (int game = 0; game < 2; game++) {
					// Each game gets a new table on the same connection, so his seat id is read
					// from each answer.
					int me = c.call(createTable(), ClientTableRequest.class).getPlayerID();
					c.send(new ClientStartGameRequest());
					// Only his own seat's state is recorded; the bots' seats are skipped.
					for (TTPBRequest.TTRequestGameState.PlayerState ps : ((GameState) c.read(GameState.class)).getDetails().getPlayerList())
						if (ps.getPlayer().getId() == me)
							starts.add(ps.getNbCards() + " cards " + ps.getTicketCount() + " tickets " + ps.getRouteCount() + " routes "
									+ ps.getStationCount() + " stations " + ps.getScore() + " points");
					// He leaves while the game is in play, before the next table is asked for on
					// this connection.
					c.send(new ClientLeaveGameRequest(me));
				}
				// Anything carried over from the first game, such as cards or points, would make
				// the two lines differ.
				assertEquals(starts.get(0), starts.get(1));
			} finally {
				server.stop();
			}
		} finally {
			dropAccounts(login);
		}
	}

	/** TextClient, from what its user types: log in, create a table that bots join, keep two first tickets, draw. */
	@Test
	void aTextClientUserPlaysAgainstServerBots() throws Exception {
		String login = "text" + System.nanoTime() % 100000000;
		// The real keyboard and console are kept so the finally block can put them back.
		InputStream keyboard = System.in;
		PrintStream console = System.out;
		ByteArrayOutputStream screen = new ByteArrayOutputStream();
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql, login, "member");
			TicketToRide server = start("server.bot_wait", "0");
			try {
				// The scripted keyboard: his login and password, the answers TextClient reads to
				// make the table "mine" and keep tickets 0 and 1, then three blind draws.
				System.setIn(new ByteArrayInputStream((login + "\nsecret\n\nmine\n\n0, 1\ndraw -1\ndraw -1\ndraw -1\n").getBytes(StandardCharsets.US_ASCII)));
				// Autoflush sends each printed line into the buffer at once, so the polling loop
				// sees it.
				System.setOut(new PrintStream(screen, true));
				TextClient client = new TextClient("localhost", Integer.parseInt(settings().getProperty("game.port")));
				client.start();
				long end = System.currentTimeMillis() + 120000;
				// With limit -1, split keeps trailing empty pieces, so n prompts give n+1 pieces:
				// "a Play: b Play:" splits into three, meaning two prompts. The loop ends at three
				// prompts or after two minutes.
				while (screen.toString().split("Play:", -1).length < 4 && System.currentTimeMillis() < end)
					Thread.sleep(200);
				client.shutdown();
			} finally {
				// Puts the streams back before the server stops, so nothing printed later lands in
				// the captured screen.
				System.setOut(console);
				System.setIn(keyboard);
				server.stop();
			}
			String seen = screen.toString();
			assertTrue(seen.contains("DumbBot is joining"), "bots take the free seats");
			assertTrue(seen.contains("Keeping: "), "the first tickets are kept");
			// two blind draws a turn; a third draw is asked once the bots have played theirs
			assertTrue(seen.split("Play:", -1).length >= 4, "his turn comes again after the bots'");
		} finally {
			dropAccounts(login);
		}
	}

	/** BotClient: its bot logs in, creates a table that server bots fill, keeps its first tickets and draws cards. */
	@Test
	void aLoadBotPlays() throws Exception {
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			// With no logins, accounts() only runs the schema script.
			accounts(sql);
			// INSERT IGNORE lets a bot0 row left by an earlier run stand; its password is the MD5
			// of its login.
			sql.execute("INSERT IGNORE INTO players (login, password, rights, account) VALUES ('bot0', MD5('bot0'), 'us', 'member')");
			TicketToRide server = start("server.bot_wait", "0");
			// Starts BotClient in a child JVM with one bot, which logs in as bot0.
			Process bots = launch(BotClient.class, "1");
			try {
				TableService tables = server.getApplicationContext().getBean("tableService", TableService.class);
				long end = System.currentTimeMillis() + 120000;
				TTPlayer bot = null;
				// A hand above four cards is taken as proof that the bot has drawn; the loop gives
				// up after two minutes.
				while ((bot == null || bot.getHand().size() <= 4) && System.currentTimeMillis() < end) {
					Thread.sleep(200);
					// All tables are scanned again every 200 ms, and only a started game counts.
					for (Table t : tables.getTablesList())
						for (Player p : t.getPlayers())
							if ("bot0".equals(p.getName()) && ((TTTable) t).gameStarted())
								bot = (TTPlayer) p;
				}
				assertTrue(bot != null && bot.getTickets().size() >= 2 && bot.getHand().size() > 4, "the bot keeps its tickets and draws cards");
			} finally {
				// The child process is killed before the server stops, whatever the assertion
				// gave.
				bots.destroy();
				server.stop();
			}
		} finally {
			dropAccounts("bot0");
		}
	}

	/** JoinBotClient: its bot creates a table, leaves it, and creates another. */
	@Test
	void aChurnBotComesAndGoes() throws Exception {
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql);
			sql.execute("INSERT IGNORE INTO players (login, password, rights, account) VALUES ('bot0', MD5('bot0'), 'us', 'member')");
			// A bot wait of 600 here, against 0 in the tests where bots have to play.
			TicketToRide server = start("server.bot_wait", "600");
			Process bots = launch(JoinBotClient.class, "1");
			try {
				TableService tables = server.getApplicationContext().getBean("tableService", TableService.class);
				// Ids of every table where bot0 was seen; two distinct ids show it sat at one
				// table and then another.
				java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
				long end = System.currentTimeMillis() + 60000;
				while (seen.size() < 2 && System.currentTimeMillis() < end) {
					Thread.sleep(200);
					for (Table t : tables.getTablesList())
						for (Player p : t.getPlayers())
							if ("bot0".equals(p.getName()))
								seen.add(t.getID());
				}
				assertEquals(2, seen.size(), "a table, left, then another");
			} finally {
				bots.destroy();
				server.stop();
			}
		} finally {
			dropAccounts("bot0");
		}
	}

	/** At a table whose bots talk, a player's chat line gets its bot's answer, made from the line by the talking bots. */
	@Test
	void aTalkingBotAnswersAtItsTable() throws Exception {
		String login = "talk" + System.nanoTime() % 100000000;
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql, login, "member");
			TicketToRide server = start();
			try (Client c = new Client(Integer.parseInt(settings().getProperty("game.port")))) {
				assertInstanceOf(OK.class, c.logIn(login, "secret"));
				// Two seats, both required, and talking bots switched on; the single bot asked for
				// below fills the second seat.
				PBGame.GameData data = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData,
						TTPB.TTGameData.newBuilder().setMap("us").setMaxPlayer(2).setMinPlayer(2).setTalkingBots(true).build()).build();
				c.call(new ClientTableRequest(PBRequest.TableRequest.GameDetail.newBuilder().setJoinOrCreate(true).setName("talk")
						.setBotNb(1).build(), data, PBGame.PlayerPreferences.getDefaultInstance()), ClientTableRequest.class);
				// The game's state comes once the bot has taken the free seat; the chat line is
				// sent only after that.
				c.read(GameState.class);
				c.send(new ChatRequest(login, "I want the Denver route", -1));
				ChatRequest answer;
				// Skips chat requests with no text and the echo of his own line, so the first line
				// left is the bot's answer.
				do
					answer = (ChatRequest) c.read(ChatRequest.class);
				while (answer.getChatMsgString() == null || answer.getSender().equals(login));
				assertEquals("Everybody wants the Denver route. Be quick.", answer.getChatMsgString());
			} finally {
				server.stop();
			}
		} finally {
			dropAccounts(login);
		}
	}

	/** The admin command line, in its own process, against the server's XML-RPC admin: maxgame sets and shows. */
	@Test
	void anAdminCommandReachesTheServer() throws Exception {
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			// Only the schema is needed here; the admin signs in from admin.properties, not from
			// the players table.
			accounts(sql);
		}
		try (OutputStream out = new FileOutputStream(new File(fHome, "admin.properties"))) {
			out.write("admin = 5ebe2294ecd0e0f08eab7690d2a6ee69\n".getBytes(StandardCharsets.US_ASCII)); // md5 of "secret"
		}
		// The server gets an admin user and password and is told to check them as MD5 against the
		// file written above.
		TicketToRide server = start("user", "admin", "password", "secret", "credential.type", "md5", "credential.db",
				new File(fHome, "admin.properties").getPath());
		try {
			assertEquals("true", admin("maxgame", "7"));
			// Engine.getInstance() is the singleton in this JVM, so the server's value can be read
			// directly after the command.
			assertEquals(7, ((TTEngine) com.ralretia.game.server.Engine.getInstance()).getMaxGuestGames());
			// The command's output, with its time-stamped log lines removed by admin().
			assertTrue(admin("maxgame").contains("Max Games for Guests: 7"));
			assertTrue(admin("stats").contains("tables:"));
			// admin() starts a new JVM that reads tickettoride.properties from the same home, so
			// rewriting the file with a wrong password changes what the next command sends.
			Properties wrong = settings();
			wrong.setProperty("password", "wrong");
			try (OutputStream out = new FileOutputStream(new File(fHome, "tickettoride.properties"))) {
				wrong.store(out, null);
			}
			assertNotEquals("true", admin("maxgame", "9"), "a wrong password is refused");
		} finally {
			server.stop();
		}
	}

	/** The engine's MBean, through the platform MBean server: a table is listed, then killed. */
	@Test
	void theEngineMBeanKillsATable() throws Exception {
		String login = "jmx" + System.nanoTime() % 100000000;
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql, login, "member");
			TicketToRide server = start("server.bot_wait", "600");
			try (Client c = new Client(Integer.parseInt(settings().getProperty("game.port")))) {
				assertInstanceOf(OK.class, c.logIn(login, "secret"));
				PBGame.GameData data = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData,
						TTPB.TTGameData.newBuilder().setMap("us").setMaxPlayer(3).setMinPlayer(2).build()).build();
				// No bots are asked for here; the trailing comment gives the reason.
				GameRequest table = c.call(new ClientTableRequest(PBRequest.TableRequest.GameDetail.newBuilder().setJoinOrCreate(true)
						.setName("test").build(), data, PBGame.PlayerPreferences.getDefaultInstance()), ClientTableRequest.class); // no bot: none sits down while JMX reads
				// The server runs in this JVM, so its engine MBean is registered in the platform
				// MBean server.
				javax.management.MBeanServer jmx = java.lang.management.ManagementFactory.getPlatformMBeanServer();
				javax.management.ObjectName engine = new javax.management.ObjectName("com.ralretia.tt:type=TTEngine");
				int id = ((ClientTableRequest) table).getTableID();
				// The Tables attribute is read as text; the table's entry contains "{id=>"
				// followed by its id and a comma.
				assertTrue(jmx.getAttribute(engine, "Tables").toString().contains("{id=>" + id + ","), "the table is listed");
				// The signature "int" matches a primitive int parameter; the boxed id is unboxed
				// on the call.
				jmx.invoke(engine, "killTable", new Object[] { id }, new String[] { "int" });
				// Once killed, the table service no longer finds the table.
				assertEquals(null, server.getApplicationContext().getBean("tableService", TableService.class).getTable(id));
			} finally {
				server.stop();
			}
		} finally {
			dropAccounts(login);
		}
	}

	/** The online ranking stand-in (the desktop's hall of fame), on xmlrank.port: ranking and rank from game_rank. */
	@Test
	void theRankingServiceAnswersFromGameRank() throws Exception {
		String top = "top" + System.nanoTime() % 100000000;
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql, top, "member");
			// The score is stored as 9000.4 and must come back as the integer 9000, with 21 games.
			sql.execute("INSERT INTO game_rank (playerID, game, rankscore, nbgames) SELECT id, 'TT', 9000.4, 21 FROM players WHERE login='" + top + "'");
			// The ranking service listens on this free port, given to the server as xmlrank.port.
			int port = freePort();
			TicketToRide server = start("xmlrank.port", Integer.toString(port));
			try {
				org.apache.xmlrpc.client.XmlRpcClientConfigImpl config = new org.apache.xmlrpc.client.XmlRpcClientConfigImpl();
				config.setServerURL(new java.net.URL("http://localhost:" + port + "/xmlrpc"));
				org.apache.xmlrpc.client.XmlRpcClient rank = new org.apache.xmlrpc.client.XmlRpcClient();
				rank.setConfig(config);
				// "ranking" takes the game and the player's login and answers one map for that
				// player.
				java.util.Map<?, ?> me = (java.util.Map<?, ?>) rank.execute("ranking", Arrays.asList("TT", top));
				assertEquals(9000, me.get("score"));
				assertEquals(1, me.get("rank"));
				assertEquals(21, me.get("nbgames"));
				assertEquals("established", me.get("status"));
				// "rank" answers an array of maps, one per ranked player; the new account's high
				// score puts it first.
				Object[] page = (Object[]) rank.execute("rank", Arrays.asList("ranks", "TT", 0, 18, top));
				java.util.Map<?, ?> first = (java.util.Map<?, ?>) page[0];
				assertEquals(top, first.get("name"));
				assertEquals(9000, first.get("rankscore"));
				assertEquals(1, first.get("rank"));
			} finally {
				server.stop();
			}
		} finally {
			dropAccounts(top);
		}
	}

	/**
	 * Two members' game with a bot, checkpointed in play after the bot's turn, goes on after a restart of the server
	 * once both log in again and ask for its table; it doesn't end at the bot's next turn.
	 */
	@Test
	void aCheckpointedGameResumesAfterARestart() throws Exception {
		String one = "one" + System.nanoTime() % 100000000, two = "two" + System.nanoTime() % 100000000;
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql, one, "member", two, "member");
			TicketToRide server = start();
			int port = Integer.parseInt(settings().getProperty("game.port"));
			String before;
			// Seat ids of the two members: index 0 for the first login, 1 for the second.
			int[] ids = new int[2];
			Client c1 = new Client(port), c2 = new Client(port);
			try {
				assertInstanceOf(OK.class, c1.logIn(one, "secret"));
				// Minimum and maximum both 3 with one bot, so the game waits for the second member
				// before it starts.
				PBGame.GameData three_players = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData,
						TTPB.TTGameData.newBuilder().setMap("us").setMaxPlayer(3).setMinPlayer(3).build()).build();
				ClientTableRequest table = (ClientTableRequest) c1.call(new ClientTableRequest(PBRequest.TableRequest.GameDetail.newBuilder()
						.setJoinOrCreate(true).setName("resume").setBotNb(1).build(), three_players, PBGame.PlayerPreferences.getDefaultInstance()), ClientTableRequest.class);
				ids[0] = table.getPlayerID();
				assertInstanceOf(OK.class, c2.logIn(two, "secret"));
				// The second member joins the same table by its id.
				ids[1] = c2.call(new ClientTableRequest("resume", "", table.getTableID(), PBGame.PlayerPreferences.getDefaultInstance()),
						ClientTableRequest.class).getPlayerID();
				// Both members read the start and keep their first two tickets before the turns
				// are played.
				for (Client c : Arrays.asList(c1, c2)) {
					c.read(GameState.class);
					c.send(new Ticket(Arrays.asList(0, 1), 0));
				}
				untilTheBotHasPlayed(new Client[] {c1, c2}, ids);
				// Snapshot of the game at a member's turn just after the bot's, taken while the
				// server still runs.
				before = game(server);
			} finally {
				server.stop(); // the players still connected: the game is in play
				c1.close();
				c2.close();
			}
			// A new server with new free ports on the same database, so the port is read again
			// from the rewritten file.
			server = start();
			port = Integer.parseInt(settings().getProperty("game.port"));
			try (Client b1 = new Client(port); Client b2 = new Client(port)) {
				Client[] members = {b1, b2};
				for (Client b : Arrays.asList(b2, b1)) { // as the lobby's resume: the table list, then the table that has him
					String login = b == b1 ? one : two;
					assertInstanceOf(OK.class, b.logIn(login, "secret"));
					int id = -1;
					// Finds the table whose player list has his login; id stays -1 if none lists
					// him.
					for (PBGame.Table t : ((ClientTableListRequest) b.call(new ClientTableListRequest(), ClientTableListRequest.class)).getList())
						for (PBGame.Player p : t.getPlayersList())
							if (login.equals(p.getName()))
								id = t.getId();
					GameRequest joined = b.call(new ClientTableRequest("", "", id, PBGame.PlayerPreferences.getDefaultInstance()),
							ClientTableRequest.class, ServerErrorRequest.class);
					assertInstanceOf(ClientTableRequest.class, joined);
					// Seat ids are read again from the resumed table; game() uses website ids, so
					// the snapshot comparison does not depend on them.
					ids[b == b1 ? 0 : 1] = joined.getPlayerID(); // his seat's id at the resumed table
				}
				// The first turn after the resume is read from b1; as the snapshot was taken at a
				// member's turn, it maps to seat 0 or 1.
				int seat = Arrays.asList(ids[0], ids[1]).indexOf(b1.read(ServerYourTurnRequest.class).getPlayerID());
				assertEquals(before, game(server), "the same game, the same turn");
				// The member whose turn it is plays, and the game must then get past the bot's
				// next turn without ending.
				takeTickets(members[seat], ids[seat]);
				untilTheBotHasPlayed(members, ids);
			} finally {
				server.stop();
			}
		} finally {
			dropAccounts(one, two);
		}
	}

	/**
	 * A game on a map with long tickets, checkpointed while its players choose their first tickets, is restored; a
	 * player then keeps his short tickets and gives his long one back to its deck.
	 */
	@Test
	void aLongTicketGoesBackToItsDeckAfterARestore() throws Exception {
		// A four-city map with one route and seven tickets, the last two marked long, read from
		// text so the test needs no map file.
		TTMap map = TTMapImpl.newMap(new ByteArrayInputStream(String.join("\n", "[global]", "guid=long", "tickets=long",
				"ticketstart=1,2", "recyclestarttickets=true", "[city]", "A,0,0", "B,10,0", "C,20,0", "D,30,0", "[route]", "A,B,2,red",
				"[ticket]", "A,B,4", "B,C,5", "C,D,6", "A,C,7", "B,D,8", "A,D,20,long", "D,A,21,long", "").getBytes(StandardCharsets.UTF_8)));
		// Drops every broadcast, as no client is connected to this table.
		Broadcaster nobody = new Broadcaster() {
			public void broadcastAll(GameRequest r) {}
			public void broadcastEither(GameRequest all, GameClient except, GameRequest exceptReq) {}
			public void broadcastNewTurn(GameRequest r) {}
			public void tableChanged() {}
		};
		// A core table built directly, with no server behind it.
		TTCoreTable played = new TTCoreTable(nobody, null);
		played.loadMap("long", map);
		played.setupMap();
		// Two players with ids 0 and 1, each set up with the map's defaults before the game
		// starts.
		for (int id = 0; id < 2; id++) {
			TTPlayer p = new TTPlayer("p" + id);
			p.setMapDefaults(map);
			p.setID(id);
			played.getPlayers().add(p);
		}
		played.startNormal(false, true);
		ByteArrayOutputStream checkpoint = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(checkpoint);
		out.writeByte(2); // the number of players, which the table writes before the game
		// The checkpoint goes into memory and is read back below from the start, the byte above
		// included.
		played.buildCheckpoint(out);

		TTCoreTable resumed = new TTCoreTable(nobody, null);
		resumed.loadMap("long", map);
		// The restored players are returned, not put on the table, so the next line adds them.
		List<Player> players = resumed.restoreFromCheckpoint(new DataInputStream(new ByteArrayInputStream(checkpoint.toByteArray())));
		resumed.getPlayers().addAll(players);
		// The current player and the state have to be set before the first dispatch.
		resumed.setCurrentPlayer((TTPlayer) players.get(0));
		resumed.startResurrected(TTPB.TableState.WAITING_1ST_TICKETS);
		// Keeps offered tickets 0 and 1; the Ticket is marked as sent by the first player.
		Ticket keepTheShortOnes = new Ticket(Arrays.asList(0, 1), 0);
		keepTheShortOnes.setFrom(players.get(0));
		// The test expects 0 back from dispatch for this keep.
		assertEquals(0, resumed.dispatch(keepTheShortOnes));
		// He ends with exactly the two tickets he kept.
		assertEquals(2, ((TTPlayer) players.get(0)).getTickets().size());
	}

	/**
	 * Plays the members' turns (each takes tickets) until a member's turn comes after the bot's; the game must not end
	 * meanwhile. The turns are read from the first member's connection.
	 */
	private static void untilTheBotHasPlayed(Client[] members, int[] ids) throws IOException {
		boolean botPlayed = false;
		while (true) {
			// All requests are read from the first member's connection, where the turns of every
			// seat, his partner's included, are announced.
			GameRequest r = members[0].read();
			// A score or an end of match before the bot has played and a member's turn has come
			// fails the test.
			assertFalse(r instanceof Score || r instanceof ServerEndMatch, "the game ended before its last turn");
			if (!(r instanceof ServerYourTurnRequest))
				continue;
			// indexOf gives -1 for a seat outside the two members, which is the bot's.
			int seat = Arrays.asList(ids[0], ids[1]).indexOf(r.getPlayerID());
			if (seat < 0)
				botPlayed = true;
			else if (botPlayed)
				return;
			else
				takeTickets(members[seat], ids[seat]);
		}
	}

	/** The member's turn: he draws tickets and keeps the first. */
	private static void takeTickets(Client member, int id) throws IOException {
		// A game action with only the player in it asks for tickets.
		member.send(new GameAction(PBGame.Player.newBuilder().setId(id).build()));
		while (true) {
			GameRequest r = member.read(Ticket.class);
			// An offer is a Ticket with -1 kept tickets addressed to this player; other Ticket
			// messages are skipped.
			if (((Ticket) r).getDetails().getKeptTicketsCount() == -1 && ((Ticket) r).getDetails().getPlayerId() == id) {
				// Keeps the first ticket offered, which ends his turn.
				member.send(new Ticket(Arrays.asList(0), 0));
				return;
			}
		}
	}

	/** The game of the server's only table: its id, whose turn it is, and each player's hand and tickets. */
	private static String game(TicketToRide server) {
		// Takes the first table in the list; the tests that call this have a single table on the
		// server.
		TTTable t = (TTTable) server.getApplicationContext().getBean("tableService", TableService.class).getTablesList().get(0);
		// Website ids identify the players across a restart, while seat ids are handed out again
		// at the resumed table.
		StringBuilder game = new StringBuilder(t.getTableID() + " turn " + t.getCurrentPlayer().getWebsiteID());
		for (Player p : t.getPlayers())
			game.append(" ").append(p.getWebsiteID()).append(((TTPlayer) p).getHand()).append(((TTPlayer) p).getTickets());
		return game.toString();
	}

	/** The admin command line's output. */
	private String admin(String... command) throws Exception {
		// The java binary of the JVM running the tests.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The home ends with a slash, the same form start() gives tickettoride.home, and the class
		// path is the tests' own.
		List<String> line = new ArrayList<String>(Arrays.asList(java, "-Dtickettoride.home=" + fHome.getPath() + "/", "-cp",
				System.getProperty("java.class.path"), TicketToRide.class.getName()));
		line.addAll(Arrays.asList(command));
		// Error output is merged into standard output, so a failure message shows in the assertion
		// below.
		Process p = new ProcessBuilder(line).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// A non-zero exit fails the test and shows the command's whole output.
		assertEquals(0, p.waitFor(), out);
		// Drops each line that starts with a time stamp such as "12:03:44 ...", leaving the
		// command's answer.
		return out.replaceAll("(?m)^\\d\\d:\\d\\d:.*\\R", "").trim();
	}

	/** A client program in its own process, against the test's server. */
	private Process launch(Class<?> program, String count) throws IOException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The program gets the host, the game port from the current settings file and the bot
		// count; its output goes to a log file named after the class in the test's home.
		return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), program.getName(), "localhost",
				settings().getProperty("game.port"), count).redirectErrorStream(true).redirectOutput(new File(fHome, program.getSimpleName() + ".log")).start();
	}

	/** The desktop's network client: a wrong password refused; the right one logs in, gets the table list, creates a table and sits at it. */
	@Test
	void theDesktopClientLogsInAndSitsAtATable() throws Exception {
		String login = "client" + System.nanoTime() % 100000000;
		// Registers the TT request classes so the desktop client can decode the server's answers.
		RequestFactory.addRequests("ttrequest.properties");
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql, login, "member");
			TicketToRide server = start();
			try {
				int port = Integer.parseInt(settings().getProperty("game.port"));

				OnlineClient refused = connect(port);
				try {
					// The wrong password must end in BadLoginException; the connection is closed
					// either way.
					assertThrows(BaseGame.BadLoginException.class,
							() -> Login.login(refused, new UserCredentials(login, "wrong"), UserAgentImpl.Downloadable, "test/Downloadable/1.0"));
				} finally {
					refused.disconnect();
				}

				OnlineClient client = connect(port);
				try {
					ConnectedUser user = Login.login(client, new UserCredentials(login, "secret"), UserAgentImpl.Downloadable, "test/Downloadable/1.0");
					assertEquals(login, user.getLogin());
					assertEquals(Arrays.asList("us"), user.getPlayer().getRights().getRightsList(), "the log-in's answer tells his rights");

					// An empty game whose identity is all that matters: the lobby must end up
					// holding this exact object.
					Game game = new Game() {
					};
					// The instance initializer stores the new factory in fInstance, so the lobby
					// creates its game through it; createGame also checks that the map is us.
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
					// A one-element array lets the listener hand the tables to the test thread;
					// the array's monitor guards it.
					List<?>[] seen = new List<?>[1];
					lobby.addTableChangeListener((nb, open, tables, clients) -> {
						synchronized (seen) {
							seen[0] = tables;
							seen.notifyAll();
						}
						return true;
					});
					lobby.askForTableList();
					// The lobby's dispatch loop runs on its own thread while the test waits.
					Thread lobbyThread = new Thread(lobby::dispatch, "lobby");
					lobbyThread.start();
					synchronized (seen) {
						long end = System.currentTimeMillis() + 10000;
						// Waits in 100 ms slices, at most 10 seconds, for the first table list.
						while (seen[0] == null && System.currentTimeMillis() < end)
							seen.wait(100);
					}
					assertNotNull(seen[0], "the table list came");

					PBGame.GameData data = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData,
							TTPB.TTGameData.newBuilder().setMap("us").setMaxPlayer(3).setMinPlayer(2).build()).build();
					lobby.createTable(PBRequest.TableRequest.GameDetail.newBuilder().setJoinOrCreate(true).setName("mine").build(),
							data, PBGame.PlayerPreferences.getDefaultInstance());
					// Gives the lobby thread up to 10 seconds before the game is checked.
					lobbyThread.join(10000);
					assertEquals(game, lobby.getGame(), "sat at the table");
					// The table answer is still queued for the game, so it is the first request
					// the game reads.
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

	/**
	 * The desktop's credentials cache, as its start signs the saved user in: a wrong password is refused and leaves
	 * the credentials invalid; the right one signs in and keeps the rights the server tells.
	 */
	@Test
	void theDesktopSignsInWithItsSavedCredentials() throws Exception {
		String login = "saved" + System.nanoTime() % 100000000;
		desktop(login, new String[] { login, "member" }, new String[0], server -> {
			File config = new File(fHome, "config.properties");
			// The desktop's config file points at the test's server.
			Files.write(config.toPath(), ("server = localhost\nport = " + settings().getProperty("game.port") + "\n").getBytes(StandardCharsets.US_ASCII));
			TTAppPreferences prefs = TTAppPreferences.getInstance();
			prefs.setLogin(login);
			prefs.setPassword("wrong");
			// The cache reads the saved login and password from the preferences set above.
			DowCredentialsCache cache = new DowCredentialsCache(new Config(config.getPath()), null, UserAgentImpl.Downloadable, "test/Downloadable/1.0");
			OnlineClient refused = cache.connectToAllPorts();
			try {
				assertThrows(BaseGame.BadLoginException.class, () -> cache.connectAndSynchronizeUserRights(refused));
				// The refused log-in has marked the saved credentials invalid.
				assertFalse(prefs.getCredentialsAreValid());
			} finally {
				refused.disconnect();
			}
			prefs.setPassword("secret");
			// The cache is cleared so the next log-in uses the new password.
			cache.resetCredentialsCache();
			OnlineClient client = cache.connectToAllPorts();
			try {
				assertEquals(login, cache.connectAndSynchronizeUserRights(client).getLogin());
				assertTrue(prefs.getCredentialsAreValid());
				// The rights the server sent are stored in the preferences under his login.
				assertEquals(Arrays.asList("us"), prefs.getXUserRights(login).getRightsList());
			} finally {
				client.disconnect();
			}
		});
	}

	/** The desktop's lobby: one member creates a table for two from it, another joins it from his; both go to the online game. */
	@Test
	void aTableIsCreatedAndJoinedFromTheDesktopLobby() throws Exception {
		String one = "lone" + System.nanoTime() % 100000000, two = "ltwo" + System.nanoTime() % 100000000;
		desktop(one, new String[] { one, "member", two, "member" }, new String[] { "server.bot_wait", "600" }, server -> {
			int port = Integer.parseInt(settings().getProperty("game.port"));
			// No bots, so the table waits for the second member.
			TTAppPreferences.getInstance().setBotsCount(0);
			new GameFactory() {
				{
					fInstance = this;
				}

				@Override
				public Game createGame(PBGame.GameData data) {
					return new Game() {
					};
				}

				@Override
				public Player createPlayer(PBGame.Player player) {
					return null;
				}
			};
			TTAppLobbyView creator = lobby(port, one);
			((TextFieldControl) creator.getControlByName("createname")).setText("from the lobby");
			// The name typed above goes into the "go" action that creates the table.
			creator.actionPerformed(creator.getControlByName("go"), "go", null);
			assertEquals(ApplicationWorkflow.State.GO_ONLINE, creator.getMenu());
			assertTrue(seated(creator), "the creator sits at his table");

			TTAppLobbyView joiner = lobby(port, two);
			EventListControl tables = (EventListControl) joiner.getControlByName("opened.tables.list");
			long end = System.currentTimeMillis() + 10000;
			// The joiner's list fills once the lobby has received the tables; the test waits at
			// most 10 seconds.
			while (tables.getModel().getRowCount() == 0 && System.currentTimeMillis() < end)
				Thread.sleep(100);
			TextFieldControl search = (TextFieldControl) joiner.getControlByName("table_name_search");
			// A name matching no table empties the list; clearing the field brings the table back.
			search.setText("no such table");
			assertEquals(0, tables.getModel().getRowCount(), "the name typed filters the tables");
			search.setText("");
			// Row 0 is the table the first member made.
			tables.select(0);
			Thread.sleep(500); // his own player's rights
			joiner.actionPerformed(joiner.getControlByName("join"), "join", null);
			assertEquals(ApplicationWorkflow.State.GO_ONLINE, joiner.getMenu());
			assertTrue(seated(joiner), "the other member sits at it");
		});
	}

	/** A table made in the desktop's lobby with a bot invited: its game plays on the desktop's TTGame to its scores. */
	@Test
	void anOnlineGameFromTheDesktopLobbyGoesToItsScores() throws Exception {
		String one = "lgame" + System.nanoTime() % 100000000;
		desktop(one, new String[] { one, "member" }, new String[] { "server.bot_wait", "0" }, server -> {
			// One bot and at most two players, so the game starts as soon as he sits down.
			TTAppPreferences.getInstance().setBotsCount(1);
			TTAppPreferences.getInstance().setMaximumPlayers(2);
			// Sets up the factory that makes the TTGame cast to below.
			com.ralretia.tt.application.TTAppGameFactory.setup();
			TTAppLobbyView creator = lobby(Integer.parseInt(settings().getProperty("game.port")), one);
			creator.actionPerformed(creator.getControlByName("go"), "go", null);
			assertEquals(ApplicationWorkflow.State.GO_ONLINE, creator.getMenu());
			assertTrue(seated(creator), "he sits at his table");
			// The TTGame the lobby made, set up as an online game on the lobby's connection.
			TTGame game = (TTGame) creator.getLobbyClient().getGame();
			game.setGameKind(TTGame.GameKind.ONLINE);
			game.setClient(creator.getLobbyClient().getClient());
			game.setController(new com.ralretia.views.DummyController());
			// play() runs until the game ends; an exception here marks that end and is ignored.
			Thread play = new Thread(() -> {
				try {
					game.play();
				} catch (Exception e) {
					// the game ended
				}
			});
			play.start();
			boolean kept = false;
			// At most 1200 rounds of 100 ms, about two minutes, to reach the scores.
			for (int i = 0; i < 1200 && !game.isScorePhase(); i++) {
				TTPlayer me = game.getTTMe();
				if (!kept && game.isFirstTicketChoosing() && game.getPresentedTickets() != null) {
					// Keeps the first three tickets, once.
					game.sendKeptTickets(List.of(0, 1, 2));
					kept = true;
				} else if (game.isPlayPhase() && com.ralretia.tt.application.SoloGameTest.claim(game, me)) {
					// a route his cards pay
				} else if (game.isMyTurn() && game.isDrawingPhase()) {
					// Draws blind while cards remain, otherwise takes the first face-up card.
					game.drawCard(me, game.getRemainingCards() > 0 ? com.ralretia.tt.TTTrainCarCard.BACKCARD : game.getDrawnCards()[0]);
				}
				Thread.sleep(100);
			}
			assertTrue(game.isScorePhase(), "the game ends with its scores");
			assertEquals(2, game.getPlayers().size());
			assertTrue(game.getTTMe().getRoutes().size() > 0, "he claimed routes");
			// Stops the play thread once the scores are reached.
			play.interrupt();
		});
	}

	/** A chat line typed in one member's lobby shows in the sender's and in another member's lobby. */
	@Test
	void aChatLineGoesFromOneLobbyToAnother() throws Exception {
		String one = "cone" + System.nanoTime() % 100000000, two = "ctwo" + System.nanoTime() % 100000000;
		// The lobbies add lines from their own threads, so a copy-on-write list is used.
		List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<String>();
		desktop(one, new String[] { one, "member", two, "member" }, new String[0], server -> {
			int port = Integer.parseInt(settings().getProperty("game.port"));
			TTAppLobbyView speaker = lobby(port, one, listener(heard, one));
			// The second lobby's view is not kept; its listener still records what it shows.
			lobby(port, two, listener(heard, two));
			((TextFieldControl) speaker.getControlByName("chattext")).setText("hello");
			// The line typed above is sent with the send control's action.
			speaker.actionPerformed(speaker.getControlByName("send"), "chat.send", null);
			long end = System.currentTimeMillis() + 10000;
			while (heard.size() < 2 && System.currentTimeMillis() < end)
				Thread.sleep(100);
			// Both lobbies, the sender's included, must show the line with the sender's name.
			assertTrue(heard.contains(one + " heard " + one + ": hello") && heard.contains(two + " heard " + one + ": hello"), heard.toString());
		});
	}

	/** Automatch, any number of players: a new member sits at the server's beginners' table. */
	@Test
	void anAutomatchSeatsANewMemberAtTheBeginnersTable() throws Exception {
		String one = "auto" + System.nanoTime() % 100000000;
		desktop(one, new String[] { one, "member" }, new String[0], server -> {
			// Sets up the factory the lobby uses when he is seated.
			com.ralretia.tt.application.TTAppGameFactory.setup();
			TableService tables = server.getApplicationContext().getBean("tableService", TableService.class);
			Table newbies = null;
			// Waits up to 10 seconds for the server's table marked for newbies.
			for (long end = System.currentTimeMillis() + 10000; newbies == null && System.currentTimeMillis() < end; Thread.sleep(100))
				for (Table t : tables.getTablesList())
					if (((TTTable) t).isForNewbies())
						newbies = t;
			OnlineClient client = connect(Integer.parseInt(settings().getProperty("game.port")));
			ConnectedUser user = Login.login(client, new UserCredentials(one, "secret"), UserAgentImpl.Downloadable, "test/Downloadable/1.0");
			// The lobby is made with the TT game's own factory method; no dispatch thread is
			// started for it.
			LobbyClient lobby = TTGame.createLobbyClient(client, user, new DummyController());
			com.ralretia.tt.application.AutoMatchEngine.WantedSettings any = new com.ralretia.tt.application.AutoMatchEngine.WantedSettings();
			any.map = com.ralretia.tt.application.MapSettings.US;
			any.minimumPlayers = 2;
			// Any count from 2 to 5 players on the us map is accepted.
			any.maximumPlayers = 5;
			new com.ralretia.tt.application.AutoMatchEngine(lobby, user, "mine").joinOrCreateGame(any);
			assertNotNull(lobby.getGame(), "he sits at a table");
			// He is the first player at the newbies' table.
			assertEquals(one, newbies.getPlayers().get(0).getName());
		});
	}

	/** A game in play observed from the desktop's lobby: the observer gets his place, then the game as it stands. */
	@Test
	void aGameInPlayIsObservedFromTheDesktopLobby() throws Exception {
		String one = "look" + System.nanoTime() % 100000000, two = "play" + System.nanoTime() % 100000000;
		desktop(one, new String[] { one, "member", two, "member" }, new String[0], server -> {
			try (Client player = new Client(Integer.parseInt(settings().getProperty("game.port")))) {
				com.ralretia.tt.application.TTAppGameFactory.setup();
				assertInstanceOf(OK.class, player.logIn(two, "secret"));
				// A table that may be observed, with two bots, so a game is in play when the
				// observer looks.
				player.call(new ClientTableRequest(PBRequest.TableRequest.GameDetail.newBuilder().setJoinOrCreate(true).setName("watched")
						.setLurkable(true).setBotNb(2).build(), createTable().getTableData(), PBGame.PlayerPreferences.getDefaultInstance()), ClientTableRequest.class);
				TTAppLobbyView observer = lobby(Integer.parseInt(settings().getProperty("game.port")), one);
				EventListControl tables = (EventListControl) observer.getControlByName("closed.tables.list");
				// The table list is asked for again every 100 ms until the closed tables' list
				// shows the game, for at most 10 seconds.
				for (long end = System.currentTimeMillis() + 10000; tables.getModel().getRowCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(100))
					observer.getLobbyClient().askForTableList();
				tables.select(0);
				synchronized (observer) { // as the screen's controls call it
					observer.actionPerformed(observer.getControlByName("observe"), "observe", null);
				}
				assertEquals(ApplicationWorkflow.State.OBSERVE_GAME, observer.getMenu());
				assertTrue(seated(observer), "he watches the game");
				// The observer first gets his place at the table, then the game's current state.
				assertInstanceOf(ClientTableRequest.class, observer.getLobbyClient().getClient().dequeue());
				assertInstanceOf(GameState.class, observer.getLobbyClient().getClient().dequeue());
			}
		});
	}

	/** Settings' Change login: the log-in screen checks another member's login at the account service, keeps it and goes back. */
	@Test
	void changeLoginKeepsTheAccountLoggedIn() throws Exception {
		String login = "relog" + System.nanoTime() % 100000000;
		// One free port serves both the ranking service and the account URL given to the desktop.
		int port = freePort();
		desktop(login, new String[] { login, "member" }, new String[] { "xmlrank.port", Integer.toString(port) }, server -> {
			Config settings = desktopSettings("url.login = http://localhost:" + port + "/account/login");
			// An application with the test's settings, a fixed view size, a user agent and no
			// window title.
			TTApplication app = new TTApplication() {
				{
					fConfig = settings;
				}

				@Override
				public com.ralretia.gamelib.Dimension getViewSize() {
					return new com.ralretia.gamelib.Dimension(1366, 768);
				}

				@Override
				public String getFullUserAgent() {
					return "test/Downloadable/1.0";
				}

				@Override
				protected void resetWindowTitle() { // no window
				}
			};
			com.ralretia.gamelib.GameHelper.setDelegate(null); // the views need no running application's images
			app.setSteamApplicationDelegate(new com.ralretia.steam.SteamPoweredApplication(null, 108200, "test"));
			app.initializeSteam();
			// The state machine runs on its own thread and blocks until the log-in screen is
			// answered; its result is read with a 10-second limit.
			java.util.concurrent.FutureTask<ApplicationWorkflow.State> change = new java.util.concurrent.FutureTask<>(
					() -> new TTAppOutOfGameFSM(app, null, null, null).perform(ApplicationWorkflow.State.CONNECT_USER));
			new Thread(change).start();
			// Waits up to 10 seconds for the log-in screen to become the current view.
			for (long end = System.currentTimeMillis() + 10000; !(app.getCurrentView() instanceof ConnectView) && System.currentTimeMillis() < end; Thread.sleep(100))
				;
			View view = assertInstanceOf(ConnectView.class, app.getCurrentView(), "the log-in screen shows");
			((TextFieldControl) view.getControlByName("dialogBox.login")).setText(login);
			((TextFieldControl) view.getControlByName("dialogBox.password")).setText("secret");
			// Accepts the dialog with the login and password typed above.
			view.actionPerformed(null, "yesno.yes", null);
			assertEquals(ApplicationWorkflow.State.BACK, change.get(10, java.util.concurrent.TimeUnit.SECONDS), "back to the settings");
			// The login checked at the account service is kept in the preferences.
			assertEquals(login, TTAppPreferences.getInstance().getLogin());
		});
	}

	/** The lobby asked for with a wrong saved password: once the log-in screen has the right one, the lobby opens. */
	@Test
	void aRefusedLogInLeadsOnToTheLobby() throws Exception {
		String login = "retry" + System.nanoTime() % 100000000;
		desktop(login, new String[] { login, "member" }, new String[0], server -> {
			TTAppPreferences prefs = TTAppPreferences.getInstance();
			prefs.setLogin(login);
			prefs.setPassword("wrong");
			// The wrong saved password makes the lobby ask for credentials first.
			DowCredentialsCache cache = new DowCredentialsCache(desktopSettings(), null, UserAgentImpl.Downloadable, "test/Downloadable/1.0");
			java.util.concurrent.BlockingQueue<View> shown = new java.util.concurrent.LinkedBlockingQueue<View>();
			// A proxy answers only the view manager methods this flow uses; any other call returns
			// null.
			ViewManager manager = (ViewManager) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ViewManager.class }, (p, m, args) -> {
				switch (m.getName()) {
				case "getCredentialsCache": return cache;
				case "getCreateGameViewConfig": return desktopConfig(null);
				case "canPlayOnline": return true;
				case "getFontScaleRatio": return 1.0;
				case "askForCredentials": // the player types the right password, as in the log-in screen
					prefs.setPassword("secret");
					cache.resetCredentialsCache();
					// The call's second argument is handed back as its result.
					return args[1];
				// Each view is set up as the screen would set it up and queued for the test
				// thread.
				case "installView":
					((View) args[0]).installUI();
					((View) args[0]).init();
					shown.add((View) args[0]);
					return null;
				default: return null;
				}
			});
			// A state machine that starts in the online state, with only the lobby's performer
			// added.
			com.ralretia.tt.fsm.AbstractTTOutOfGameFSM fsm = new com.ralretia.tt.fsm.AbstractTTOutOfGameFSM(manager, null) {
				{
					states.put(ApplicationWorkflow.State.PLAY_ONLINE, new com.ralretia.tt.fsm.LobbyStatePerformer(manager));
				}

				@Override
				public ApplicationWorkflow.State getStartupState() {
					return ApplicationWorkflow.State.PLAY_ONLINE;
				}
			};
			Thread run = new Thread(fsm::run);
			run.start();
			// The first view shown within 30 seconds must be the lobby.
			View lobby = shown.poll(30, java.util.concurrent.TimeUnit.SECONDS);
			assertInstanceOf(TTAppLobbyView.class, lobby, "the lobby opens after the log-in");
			// "back" leaves the lobby so the machine's thread can end; it is given 10 seconds.
			lobby.actionPerformed(null, "back", null);
			run.join(10000);
		});
	}

	/** Sign-up from the desktop's "Play online" screen: the account made holds the us map, which its log-in then gives the player. */
	@Test
	void anAccountSignedUpFromTheDesktopHoldsTheUsMap() throws Exception {
		String login = "signup" + System.nanoTime() % 100000000;
		int port = freePort();
		// No accounts are made: desktop() adds the login to the ones it drops, so the signed-up
		// account goes too.
		desktop(login, new String[0], new String[] { "xmlrank.port", Integer.toString(port) }, server -> {
			Config settings = desktopSettings("url.signup = http://localhost:" + port + "/account/signup");
			DowCredentialsCache cache = new DowCredentialsCache(settings, null, UserAgentImpl.Downloadable, "test/Downloadable/1.0");
			// This view only needs the credentials cache from its manager.
			ViewManager manager = (ViewManager) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ViewManager.class },
					(p, m, args) -> m.getName().equals("getCredentialsCache") ? cache : null);
			View view = new PrepareDowUserAccountView(desktopConfig(settings), ApplicationWorkflow.State.GO_AUTOMATCH, new AccountStatus(), manager);
			view.installUI();
			view.init();
			view.actionPerformed(null, "yesno.yes", null); // make an account
			((TextFieldControl) view.getControlByName("prepare_account.email.address")).setText(login + "@example.com");
			// The second yes sends the sign-up with the address typed above.
			view.actionPerformed(null, "yesno.yes", null);
			OnlineClient client = cache.connectToAllPorts();
			try {
				// Logs in with the new account and copies its rights into the preferences read
				// below.
				cache.connectAndSynchronizeUserRights(client);
				assertEquals(Arrays.asList("us"), TTAppPreferences.getInstance().getXUserRights(login).getRightsList());
			} finally {
				client.disconnect();
			}
		});
	}

	private interface DesktopTest {
		void run(TicketToRide server) throws Exception;
	}

	/**
	 * Runs the test against a server in this process (started with the settings: name, value, ...) that has the
	 * accounts (login, kind, ...), with the desktop's preferences in the node "tt-test-" + name; then the server stops
	 * and the node and the accounts (and the login name's) go.
	 */
	private void desktop(String name, String[] accounts, String[] settings, DesktopTest test) throws Exception {
		RequestFactory.addRequests("ttrequest.properties");
		// A preferences node per login, so tests don't share saved credentials; it is removed in
		// the finally block.
		java.util.prefs.Preferences node = java.util.prefs.Preferences.userRoot().node("tt-test-" + name);
		// The name is dropped even when it is not among the accounts, as in the sign-up test.
		List<String> logins = new ArrayList<String>(List.of(name));
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			accounts(sql, accounts);
			// Logins sit at the even indexes of the login and kind pairs.
			for (int i = 0; i < accounts.length; i += 2)
				logins.add(accounts[i]);
			TicketToRide server = start(settings);
			try {
				// The preferences are bound to this test's node before the test code runs.
				TTAppPreferences.createInstance(new JavaPreferences(node));
				GamePreferences.setCommonInstance(TTAppPreferences.getInstance());
				test.run(server);
			} finally {
				server.stop();
			}
		} finally {
			node.removeNode();
			dropAccounts(logins.toArray(new String[0]));
		}
	}

	/** A lobby's controller that notes the chat lines it shows ("who heard name: line"). */
	private static TTAppLobbyController listener(List<String> heard, String who) {
		return new TTAppLobbyController() {
			@Override
			public void chat(String name, String line) {
				// The view's own chat handling runs first, then the line is noted.
				super.chat(name, line);
				heard.add(who + " heard " + name + ": " + line);
			}
		};
	}

	/** A member's lobby view on its own connection, its lobby dispatching. */
	private static TTAppLobbyView lobby(int port, String login) throws Exception {
		return lobby(port, login, new TTAppLobbyController());
	}

	private static TTAppLobbyView lobby(int port, String login, TTAppLobbyController controller) throws Exception {
		OnlineClient client = connect(port);
		ConnectedUser user = Login.login(client, new UserCredentials(login, "secret"), UserAgentImpl.Downloadable, "test/Downloadable/1.0");
		LobbyClient lobby = TTGame.createLobbyClient(client, user, controller);
		// The view gets the player's website id, the lobby and its chat client, and the desktop's
		// settings.
		TTAppLobbyView view = new TTAppLobbyView(user.getPlayer().getWWWId(), lobby, null, controller, lobby.getChatClient(), desktopConfig(null));
		view.installUI();
		view.init();
		// Each lobby dispatches on its own thread, named after its login.
		new Thread(lobby::dispatch, "lobby " + login).start();
		return view;
	}

	/** The desktop screens' settings (those of its settings file, if given), as the lobby and the account screens get them. */
	private static AbstractCreateGameView.CreateGameViewConfig desktopConfig(Config settings) {
		// A 1366 by 768 view size with a 2560 by 1440 maximum, English locale and text.
		TTViewConfig config = new TTViewConfig(new com.ralretia.gamelib.Dimension(1366, 768), new com.ralretia.gamelib.Dimension(2560, 1440),
				null, null, settings, UserAgentImpl.Downloadable, "test/Downloadable/1.0", null, null, null, java.util.Locale.ENGLISH, null, null,
				new String[] { "en" }, new String[] { "en" });
		return new AbstractCreateGameView.CreateGameViewConfig(new com.ralretia.tt.application.PreferencesLocalRights(), UserAgentImpl.Downloadable, null, config, true);
	}

	/** The desktop's settings file: the test's game server, and these lines. */
	private Config desktopSettings(String... lines) throws IOException {
		File file = new File(fHome, "config.properties");
		// Rewrites the file on each call with the current game port first, then the extra lines.
		Files.writeString(file.toPath(), "server = localhost\nport = " + settings().getProperty("game.port") + "\n" + String.join("\n", lines) + "\n");
		return new Config(file.getPath());
	}

	private static boolean seated(TTAppLobbyView view) throws InterruptedException {
		// Waits up to 10 seconds for the lobby to hold a game.
		long end = System.currentTimeMillis() + 10000;
		while (view.getLobbyClient().getGame() == null && System.currentTimeMillis() < end)
			Thread.sleep(100);
		return view.getLobbyClient().getGame() != null;
	}

	private static OnlineClient connect(int port) throws IOException {
		Socket socket = new Socket();
		// Ten seconds to connect, then reads that wait longer than 60 seconds fail.
		socket.connect(new InetSocketAddress("localhost", port), 10000);
		socket.setSoTimeout(60000);
		return new OnlineClientImpl(new NetworkLayer(socket), "localhost", port);
	}

	/** The schema, and accounts (login, kind, ...) with the password "secret" and the us map. */
	private static void accounts(Statement sql, String... loginsAndKinds) throws Exception {
		// Lines starting with "--" are removed and the rest split on semicolons; blank pieces,
		// such as the text after the last semicolon, are skipped. The script runs on every call,
		// so it has to run over an existing schema.
		for (String statement : resource("/sql/schema.sql").replaceAll("(?m)^--.*$", "").split(";"))
			if (!statement.trim().isEmpty())
				sql.execute(statement);
		// Each pair gives a login and its account kind; every account gets the password "secret"
		// and the us rights.
		for (int i = 0; i < loginsAndKinds.length; i += 2)
			sql.execute("INSERT INTO players (login, password, rights, account) VALUES ('" + loginsAndKinds[i] + "', MD5('secret'), 'us', '"
					+ loginsAndKinds[i + 1] + "')");
	}

	private static void dropAccounts(String... logins) throws Exception {
		// Builds a list such as ('a','b') for the IN clauses below.
		String in = "('" + String.join("','", logins) + "')";
		try (Connection db = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD); Statement sql = db.createStatement()) {
			// A checkpoint goes if its comma-separated player list holds any of these players;
			// this and the two deletes below run first because they find the rows through the
			// players table.
			sql.execute("DELETE c FROM game_checkpoint c JOIN players p ON FIND_IN_SET(p.id, c.players) WHERE p.login IN " + in);
			for (String table : new String[] { "game_count", "game_rank" })
				sql.execute("DELETE t FROM " + table + " t JOIN players p ON p.id=t.playerID WHERE p.login IN " + in);
			sql.execute("DELETE FROM players WHERE login IN " + in);
		}
	}

	/** Logs in, creates a table with two bots, starts it, keeps tickets, tries a claim without cards, then takes tickets until the game ends. */
	private void play(int port, String login) throws Exception {
		try (Client c = new Client(port)) {
			assertInstanceOf(OK.class, c.logIn(login, "secret"));
			GameRequest table = c.call(createTable(), ClientTableRequest.class, ServerErrorRequest.class);
			assertInstanceOf(ClientTableRequest.class, table, "table created");
			int me = table.getPlayerID();
			c.send(new ClientStartGameRequest());
			// scored turns true only when a score for three players, him and the two bots, arrives
			// before the end of the match.
			boolean scored = false, claimed = false;
			long end = System.currentTimeMillis() + 120000;
			// Two minutes for the whole game; the loop then fails the test.
			while (System.currentTimeMillis() < end) {
				GameRequest r = c.read();
				if (r instanceof GameState && ((GameState) r).getDetails().getFirstTickets())
					c.send(new Ticket(Arrays.asList(0, 1), 0));
				else if (r instanceof ServerYourTurnRequest && r.getPlayerID() == me) {
					// On each of his turns he asks for tickets; the claim is sent once, before the
					// first such request.
					PBGame.Player pb = PBGame.Player.newBuilder().setId(me).build();
					if (!claimed) // a claim without cards is refused, and the turn stays his
						c.send(new GameAction(pb, TTPB.Hand.getDefaultInstance(), TTPB.Route.newBuilder().setId(0).build()));
					claimed = true;
					// A game action with only the player in it asks for tickets, the only move he
					// makes.
					c.send(new GameAction(pb));
				}
				else if (r instanceof ClaimedRoute && r.getPlayerID() == me)
					fail("a claim without cards was accepted");
				else if (r instanceof Ticket && ((Ticket) r).getDetails().getKeptTicketsCount() == -1
						&& ((Ticket) r).getDetails().getPlayerId() == me)
					c.send(new Ticket(Arrays.asList(0), 0));
				else if (r instanceof Score)
					scored = ((Score) r).getDetails().getPlayerCount() == 3;
				else if (r instanceof ServerEndMatch) {
					// The end of the match must come after the three-player scores.
					assertTrue(scored, "the scores came before the end");
					return;
				}
			}
			fail("the game did not end");
		}
	}

	private static ClientTableRequest createTable() {
		PBGame.GameData data = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData,
				TTPB.TTGameData.newBuilder().setMap("us").setMaxPlayer(3).setMinPlayer(2).build()).build();
		// A new table named "test" on the us map for two or three players, two of them bots.
		return new ClientTableRequest(PBRequest.TableRequest.GameDetail.newBuilder().setJoinOrCreate(true)
				.setName("test").setBotNb(2).build(), data, PBGame.PlayerPreferences.getDefaultInstance());
	}

	/** The server on free ports, with these settings added (name, value, ...). */
	private TicketToRide start(String... more) throws Exception {
		Properties settings = new Properties();
		// Extra settings come in name and value pairs and are set first, so the fixed settings
		// below replace any of the same name.
		for (int i = 0; i < more.length; i += 2)
			settings.setProperty(more[i], more[i + 1]);
		settings.setProperty("game.port", Integer.toString(freePort()));
		settings.setProperty("jetty.port", Integer.toString(freePort()));
		settings.setProperty("db.url", DB_URL);
		settings.setProperty("db.user", DB_USER);
		settings.setProperty("db.password", DB_PASSWORD);
		// The chatbot directory is the resource's URL without "/core.xml": ".../chatbot/core.xml"
		// gives ".../chatbot".
		String core = TicketToRideServerTest.class.getResource("/chatbot/core.xml").toString();
		settings.setProperty("chatbot.dir", core.substring(0, core.length() - "/core.xml".length()));
		// The game's files stay in the test's home.
		settings.setProperty("game.db.dir", new File(fHome, "db").getPath());
		try (OutputStream out = new FileOutputStream(new File(fHome, "tickettoride.properties"))) {
			settings.store(out, null);
		}
		// The server reads the home during start; the previous value is put back afterwards, or
		// cleared if there was none.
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
		// Read again from the file each time, so the values are those of the last start().
		Properties settings = new Properties();
		try (InputStream in = new java.io.FileInputStream(new File(fHome, "tickettoride.properties"))) {
			settings.load(in);
		}
		return settings;
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; the socket is closed on return so the server
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String resource(String name) throws IOException {
		// Read as UTF-8 from the test class path.
		try (InputStream in = TicketToRideServerTest.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A blocking client, as TextClient talks to the server. */
	private static class Client implements AutoCloseable {
		private final Socket fSocket;
		private final InputStream fIn;
		private final OutputStream fOut;
		private int fNextID = 1;

		Client(int port) throws IOException {
			// Registers the TT request classes and protobuf extensions before anything is read, so
			// answers decode to their TT types.
			RequestFactory.addRequests("ttrequest.properties");
			TTPB.registerAllExtensions(ProtobufRequest.getRegistry());
			TTPBRequest.registerAllExtensions(ProtobufRequest.getRegistry());
			fSocket = new Socket("localhost", port);
			// A read waiting more than 30 seconds fails with an exception instead of hanging the
			// test.
			fSocket.setSoTimeout(30000);
			fIn = new BufferedInputStream(fSocket.getInputStream());
			fOut = new BufferedOutputStream(fSocket.getOutputStream());
		}

		GameRequest logIn(String login, String password) throws Exception {
			// The password goes out as its MD5 digest, turned into text by dumpRawBytes.
			String hash = Utilities.dumpRawBytes(new TBMD5MessageDigest().digest(password.getBytes(StandardCharsets.US_ASCII)));
			return call(new ClientAuthRequest(login, hash, UserAgentImpl.Downloadable, "test/Downloadable/1.0"),
					OK.class, ServerErrorRequest.class);
		}

		void send(GameRequest r) throws IOException {
			// Ids start at 1 and rise per connection; call() matches the answer by this id.
			r.setId(fNextID++);
			r.writeToStream(fOut);
		}

		/** The next request of that class, skipping others. */
		GameRequest read(Class<?> wanted) throws IOException {
			while (true) {
				GameRequest r = read();
				// Requests of other classes read meanwhile are dropped, not kept for later reads.
				if (wanted.isInstance(r))
					return r;
			}
		}

		GameRequest read() throws IOException {
			GameRequest r = new GameRequest();
			// Any result but -2, as when the server has closed the stream, fails the test with
			// this message.
			assertEquals(-2, r.readFromStream(fIn), "the server closed the connection");
			// Turns the generic request just read into its registered class.
			return (GameRequest) RequestFactory.makeRequest(r);
		}

		/** Sends r and returns the first answer of one of the classes to it. */
		GameRequest call(GameRequest r, Class<?>... answers) throws IOException {
			send(r);
			while (true) {
				// Every message read while waiting, including ones a later read() would want, is
				// dropped unless it answers this request.
				GameRequest a = read();
				for (Class<?> c : answers)
					if (c.isInstance(a) && a.id() == r.id())
						return a;
			}
		}

		@Override
		public void close() throws IOException {
			fSocket.close();
		}
	}
}
