package com.ralretia.tt.application;

import com.ralretia.applet.Game;
import com.ralretia.client.ConnectedUser;
import com.ralretia.client.LobbyClient;
import com.ralretia.client.TableChangeListener;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Goes through the list of available tables and find the one to let the player
 * joins or create an adequate one.<br>
 * First we will consider only the score only the map and rules.
 */
public class AutoMatchEngine implements TableChangeListener {

	/**
	 * Wanted rules to play
	 */
	public static class WantedSettings {
		/**
		 * A table matches when its player limits fit within these bounds, its map name is equal
		 * and its rated flag equals ranked.
		 */
		public MapSettings map;
		public int minimumPlayers;
		public int maximumPlayers;
		public boolean ranked;
	}

	private static Logger log = LoggerFactory.getLogger(AutoMatchEngine.class);

	private LobbyClient		fLobbyClient;
	private ConnectedUser	fConnectedUser;
	private ArrayList<PBGame.Table>		fTables;
	private ArrayList<PBGame.Client>	fClients;
	private Thread			fLobbyThread;
	private String			fDefaultTableName;
	private Game			fGame;

	public AutoMatchEngine(LobbyClient lobbyClient, ConnectedUser connectUser, String defaultTableName) {
		fLobbyClient = lobbyClient;
		fConnectedUser = connectUser;
		fLobbyClient.addTableChangeListener(this);
		// fGame is assigned only after dispatch() returns on the lobby thread.
		fLobbyThread = new Thread(new Runnable() {
			public void run() {
				fLobbyClient.askForTableList();
				fLobbyClient.dispatch();
				fGame = fLobbyClient.getGame();
			}
		});
		fLobbyThread.start();
		fDefaultTableName = defaultTableName;
	}

	@Override
	public synchronized boolean tableChanged(int nbtables, boolean open, List<PBGame.Table> tables, List<PBGame.Client> clients) {
		// Only the first table list is kept; the listener is removed, so later updates are
		// ignored.
		if (fTables == null) {
			fTables = Lists.newArrayList(tables);
		}
		if (fClients == null) {
			fClients = Lists.newArrayList(clients);
		}
		fLobbyClient.removeTableChangeListener(this);
		// Wakes joinOrCreateGame, which waits on this monitor.
		notifyAll();
		return true;
	}
	
	public synchronized void joinOrCreateGame(WantedSettings settings) {
		// Wait for fTables to be populated
		int i = 10;
		while (fTables == null && i > 0) {
			AutoMatchEngine.log.debug("Waiting for the tables list {}", i--);
			try {
				wait(500);
			} catch (InterruptedException ignore) {
			}
		}

		if (fTables == null) {
			AutoMatchEngine.log.debug("No tables list received");
			return;
		}

		String noPassword = "";
		Iterable<PBGame.Table> tables = findMatch(fConnectedUser.getPlayer(), settings);
		// Takes the first table, which on the ranked path has the smallest distance.
		if (tables.iterator().hasNext()) {
			PBGame.Table table = tables.iterator().next();
			fLobbyClient.selectTable(table.getId(), noPassword, PBGame.PlayerPreferences.getDefaultInstance());
		} else {
			// Without a match, a new table is created with no bots and an empty password.
			int noBots = 0;
			TTApplication.createOnlineGame(settings.map, fDefaultTableName, noPassword, noBots, fLobbyClient);
		}

		// Wait for the game to be available
		i = 10;
		while (fGame == null && i > 0) {
			log.debug("Waiting for the tables list {}", i--);
			try {
				wait(500);
			} catch (InterruptedException ignore) {
			}
		}
		
	}

	/**
	 * Returns the list of tables matching with wanted settings
	 * @param settings
	 * @return the list of tables
	 */
	private List<PBGame.Table> getTables(final WantedSettings settings) {
		List<PBGame.Table> tables = Lists.newArrayList(Iterables.filter(fTables, new Predicate<PBGame.Table>() {
			@Override
			public boolean apply(PBGame.Table table) {
				// Tables without TT game data are never matched.
				if (!table.getGameData().hasExtension(TTPB.TTGameData.ttGameData)) {
					return false;
				}
				TTPB.TTGameData ttSettings = table.getGameData().getExtension(TTPB.TTGameData.ttGameData);
				return ttSettings.getMinPlayer() >= settings.minimumPlayers && ttSettings.getMaxPlayer() <= settings.maximumPlayers
						&& settings.map.getName().equals(ttSettings.getMap()) && settings.ranked == table.getRated();
			}
		}));
		return tables;
	}

	/**
	 * Looks for tables matching the given settings and player characteristics
	 * @param player
	 * @param settings
	 * @return the sorted list of good tables
	 */
	private Iterable<PBGame.Table> findMatch(PBGame.Player player, WantedSettings settings) {
		
		TTPB.TTAccessRights ttAccessRights = player.getRights().getExtension(TTPB.ttRights);
		List<TTPB.TTAccessRights.GamePlayed> gamesPlayed = ttAccessRights.getGamePlayedList();
		int nbGames = 0;
		for (TTPB.TTAccessRights.GamePlayed gamePlayed : gamesPlayed) {
			nbGames += gamePlayed.getNbGames();
		}
		Iterable<PBGame.Table> possibleTables;
		// Fewer than 10 games in total means only newbie tables are offered. Otherwise an unrated
		// (negative) score counts as 1500, and over 20 games adds 1000, e.g. 30 games at 1400
		// gives 2400.
		if (nbGames < 10) {
			possibleTables = findBeginnerTables(settings);
		} else {
			double rankScore = player.getRankScore();
			possibleTables = findTablesMatchingScore(settings, (rankScore < 0.0) ? 1500.0 : (nbGames > 20) ? (rankScore + 1000.0) : rankScore);
		}
		return possibleTables;
	}

	/**
	 * Calculate the 'distance' between the specified rank score of the player and the ones of the players in the table and returns the
	 * sorted list of tables (by distance). Distance is just the sum of the square of the difference of rang score values.
	 * 
	 * @param settings
	 * @param rankScore
	 * @return the sorted list of tables given the the specified 'distance' from the rank score
	 */
	private Iterable<PBGame.Table> findTablesMatchingScore(WantedSettings settings, double rankScore) {
		List<PBGame.Table> tables = getTables(settings);
		// Keyed by distance in ascending order, so the closest table comes first; tables with an
		// equal distance replace each other and only the last is kept.
		TreeMap<Double, PBGame.Table> sortedTables = Maps.newTreeMap();
		for (PBGame.Table table : tables) {
			double score = evaluateTable(table, rankScore);
			sortedTables.put(score, table);
		}
		return sortedTables.values();
	}

	/**
	 * Returns the sum of the squared deltas between the given rank score and the ones of the players in the table
	 * @param table
	 * @param myRankScore
	 * @return the sum of the squared rank score deltas
	 */
	private double evaluateTable(PBGame.Table table, double myRankScore) {
		// Example: my score 1600 with players at 1500 and unrated (1500) gives 100^2 + 100^2 =
		// 20000; an empty table scores 0 and sorts first.
		List<PBGame.Player> players = table.getPlayersList();
		double score = 0.0;
		for (PBGame.Player player : players) {
			double playerRankScore = player.getRankScore();
			if (playerRankScore < 0.0) {
				playerRankScore = 1500.0;
			}
			double delta = playerRankScore - myRankScore;
			score += delta * delta;
		}
		return score;
	}

	/**
	 * Returns the good tables for inexperienced player. Good means tables meant for newbies.
	 * @param settings
	 * @return the list of good tables
	 */
	private Iterable<PBGame.Table> findBeginnerTables(WantedSettings settings) {
		List<PBGame.Table> tables = getTables(settings);
		// A lazy filtered view that keeps the order of the matching tables.
		Iterable<PBGame.Table> beginnerTables = Iterables.filter(tables, new Predicate<PBGame.Table>() {
			@Override
			public boolean apply(PBGame.Table input) {
				return input.getForNewbies();
			}
		});
		return beginnerTables;
	}

}
