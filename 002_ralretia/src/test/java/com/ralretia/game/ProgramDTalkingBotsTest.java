package com.ralretia.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.util.Config;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's talking bots on the shipped chatbot data, with predicates in a JE store under a temp game.db.dir.
 */
class ProgramDTalkingBotsTest {

	@TempDir
	File fDir;

	/** A fresh ProgramD core, as TicketToRide.postInit sets it up, on the JE store in fDir. */
	private TalkingBots bots() throws Exception {
		new File(fDir, "predicates").mkdirs();
		File settings = new File(fDir, "server.properties");
		Properties properties = new Properties();
		properties.setProperty("game.db.dir", fDir.getPath());
		try (OutputStream out = new FileOutputStream(settings)) {
			properties.store(out, null);
		}
		URL core = ProgramDTalkingBotsTest.class.getResource("/chatbot/core.xml");
		TalkingBots bots = new ProgramDTalkingBots();
		bots.setup(new URL(core, "."), core, new Config(settings.getPath()));
		return bots;
	}

	@Test
	void repliesAreBuiltFromTheInput() throws Exception {
		TalkingBots bots = bots();
		String want = bots.respond("alice", "DumbBot", "I want the Denver route");
		String mine = bots.respond("alice", "DumbBot", "Chicago is mine!");
		String other = bots.respond("alice", "LongBot", "The ferry to Miami");
		assertTrue(want.contains("the Denver route"), want);
		assertTrue(mine.startsWith("Chicago"), mine);
		assertTrue(other.contains("The ferry to Miami"), other);
		assertNotEquals(bots.respond("alice", "DumbBot", "Pittsburgh"), bots.respond("alice", "DumbBot", "Boston"));
		// each bot of core.xml is there, with its own categories
		for (String bot : new String[] { "DumbBot", "NebulousBot", "DirectBot", "LongBot", "ObjectiveBot" })
			assertTrue(bots.respond("bob", bot, "Who are you?").contains("I am " + bot), bot);
	}

	@Test
	void predicatesAreStored() throws Exception {
		TalkingBots bots = bots();
		// respond sets "name" to the user
		assertEquals("Hello alice.", bots.respond("alice", "DirectBot", "hello"));
		assertEquals("Hello bob.", bots.respond("bob", "DirectBot", "Hello there"));

		bots.setPredicate("DumbBot", "alice", "likes", "ferries");
		assertTrue(bots.respond("alice", "DumbBot", "What do I like?").contains("ferries"));
		bots.respond("carol", "DirectBot", "I like long tunnels");

		// a new core reads them back from the JE store, per bot and per user
		TalkingBots again = bots();
		assertEquals("You told me you like ferries.", again.respond("alice", "DumbBot", "what do I like"));
		assertEquals("You told me you like long tunnels.", again.respond("carol", "DirectBot", "what do I like"));
		assertFalse(again.respond("bob", "DumbBot", "what do I like").contains("ferries"));
		assertFalse(again.respond("alice", "DirectBot", "what do I like").contains("ferries"));

		// as JEMultiplexor keeps them: key botid+userid+name, in <game.db.dir>/predicates
		EnvironmentConfig environmentConfig = new EnvironmentConfig();
		environmentConfig.setTransactional(true);
		Environment environment = new Environment(new File(fDir, "predicates"), environmentConfig);
		DatabaseConfig databaseConfig = new DatabaseConfig();
		databaseConfig.setTransactional(true);
		Database database = environment.openDatabase(null, "predicates", databaseConfig);
		DatabaseEntry value = new DatabaseEntry();
		assertEquals(OperationStatus.SUCCESS,
				database.get(null, new DatabaseEntry("DumbBotalicelikes".getBytes()), value, LockMode.DEFAULT));
		assertEquals("ferries", new String(value.getData()));
		database.close();
		environment.close();
	}
}
