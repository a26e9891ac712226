/*
 * Finds an online table for the connected player that fits the wanted map, player counts and
 * ranking, or creates one. The constructor registers as a table listener and starts a thread that
 * asks the lobby for the table list, dispatches, and then reads the game. tableChanged stores the
 * first table and client lists and wakes joinOrCreateGame, which waits for them, picks or creates
 * a table, and then waits for the game. Players with fewer than ten games get beginner tables;
 * others get tables ordered by how close the seated players' rank scores are to theirs.
 */
package com.ralretia.tt.application;

import static com.ralretia.game.pb.TTPB.ttRights;

import com.ralretia.client.ConnectedUser;
import com.ralretia.client.LobbyClient;
import com.ralretia.client.TableChangeListener;
import com.ralretia.game.pb.PBGame.Client;
import com.ralretia.game.pb.PBGame.Player;
import com.ralretia.game.pb.PBGame.PlayerPreferences;
import com.ralretia.game.pb.PBGame.Table;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPB.TTAccessRights;
import com.ralretia.game.pb.TTPB.TTAccessRights.GamePlayed;
import com.ralretia.gamelib.Game;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoMatchEngine implements TableChangeListener
{
	
	private static Logger log = LoggerFactory.getLogger(AutoMatchEngine.class);
	
	/**
	 * Search criteria: a table's player range must fit inside minimumPlayers..maximumPlayers, and
	 * ranked must equal the table's rated flag.
	 */
	public static class WantedSettings
	{
		public MapSettings map;
		public int minimumPlayers;
		public int maximumPlayers;
		public boolean ranked;
	}
	
	private LobbyClient fLobbyClient;
	private ConnectedUser fConnectedUser;
	private String fDefaultTableName;
	
	private ArrayList<Table> fTables;
	private ArrayList<com.ralretia.game.pb.PBGame.Client> fClients;

	private Thread fLobbyThread;
	private Game fGame;

	
	
	public AutoMatchEngine(LobbyClient lobbyClient, ConnectedUser connectUser, String defaultTableName)
	{
		fLobbyClient = lobbyClient;
		fConnectedUser = connectUser;
		fLobbyClient.addTableChangeListener(this);
		fLobbyThread = new Thread(new Runnable() {

			@Override
			public void run()
			{
				try
				{
					fLobbyClient.askForTableList();
					fLobbyClient.dispatch();
					fGame = fLobbyClient.getGame();
				}
				catch(Exception e)
				{
					log.error("Exception caught",e );
				}
			}});
		fLobbyThread.start();
		fDefaultTableName = defaultTableName;

	}
	
	@Override
	public synchronized boolean tableChanged(int nbtables, boolean open,List<Table> tables, List<Client> clients)
	{
		// Only the first non-null table list and the first client list are kept, and the listener
		// then removes itself, so later table changes are not seen.
		if (fTables == null && tables != null)
			fTables = Lists.newArrayList(tables);
		if (fClients == null)
			fClients = Lists.newArrayList(clients);
		fLobbyClient.removeTableChangeListener(this);
		// Wakes joinOrCreateGame, whose wait released this monitor so that this synchronized
		// method could run.
		notifyAll();
		return true;
	}

	public synchronized void joinOrCreateGame(final WantedSettings settings)
	{
		int i = 10;
		// Waits at most ten times 500 ms; if no list arrives, getTables sees an empty list and a
		// new game is created.
		while(fTables == null && i > 0)
		{
			log.debug("Waiting for the tables list {}", i--);
			try{wait(500);}catch(InterruptedException e){};
		}
		
		String noPassword = "";
		
		// Now let's find if there are games matching the search criteria
		Iterable<Table> tables = findMatch(fConnectedUser.getPlayer(), settings);
		if (tables.iterator().hasNext())
		{
			Table table = tables.iterator().next();
			fLobbyClient.selectTable(table.getId(), noPassword, PlayerPreferences.getDefaultInstance());
		}
		else
		{
			int noBots = 0;
			AbstractCreateGameView.createOnlineGame(settings.map, fDefaultTableName, noPassword, noBots, fLobbyClient);
		}
		
		// Wait for game creation
		i = 10;
		// fGame is set by the lobby thread without a notify, so this loop relies on the 500 ms
		// timeouts and can return with no game after about five seconds.
		while(fGame == null && i > 0)
		{
			log.debug("Waiting for the tables list {}", i--);
			try{wait(500);}catch(InterruptedException e){};
		}
	}
		
	private List<Table> getTables(final WantedSettings settings)
	{
		List<Table> tables = Lists.newArrayList(Iterables.filter(fTables == null ? new ArrayList<Table>() : fTables,
				new Predicate<Table>() {
					
					@Override
					public boolean apply(final Table table)
					{
						if (!table.getGameData().hasExtension(TTPB.TTGameData.ttGameData))
						{
							return false;
						}
						TTPB.TTGameData ttSettings = table.getGameData().getExtension(TTPB.TTGameData.ttGameData);
						// The table's range must lie within the wanted one: wanting 2 to 5 players
						// accepts a 3 to 4 table but rejects a 2 to 6 table.
						return ttSettings.getMinPlayer() >= settings.minimumPlayers
								&& ttSettings.getMaxPlayer() <= settings.maximumPlayers
								&& settings.map.getName().equals(ttSettings.getMap())
								&& settings.ranked == table.getRated();
					}
				}));
		return tables;
	}
	
	/*
	 * Idea of the algorithm:
	 * How many games did I play?
	 * If I'am a beginner, I want to play with beginners as well
	 * If not, find the sum of square distance to my scores and play with the nearest
	 * 
	 */
	private Iterable<Table> findMatch(Player player, final WantedSettings settings)
	{
		TTAccessRights ttAccessRights = player.getRights().getExtension(ttRights);
		List<GamePlayed> gamesPlayed = ttAccessRights.getGamePlayedList();
		
		int nbGames = 0;
		for (GamePlayed gamePlayed : gamesPlayed)
		{
			nbGames += gamePlayed.getNbGames();
		}
		
		// Get the tables..
		Iterable<Table> possibleTables;
		if (nbGames < 10)
		{
			possibleTables = findBeginnerTables(settings);
		}
		else
		{
			double rankScore = player.getRankScore();
			// Negative scores become 1500, and players with over 20 games get 1000 added: 25 games
			// at 1200 search around 2200, while 15 games at 1200 search around 1200.
			possibleTables = findTablesMatchingScore(settings,(rankScore<0 ? 1500 : (nbGames > 20 ? rankScore+1000 : rankScore)));
		}
		return possibleTables;
	}
	
	private Iterable<Table> findTablesMatchingScore(final WantedSettings settings, double rankScore)
	{
		List<Table> tables = getTables(settings);
		
		/* Now we rank them. Lowest is better */
		TreeMap<Double, Table> sortedTables = Maps.newTreeMap();
		for (Table table:tables)
		{
			double score = evaluateTable(table,rankScore);
			// Tables are keyed by score, so a later table with the same score replaces an earlier
			// one; values() returns them lowest score first.
			sortedTables.put(score, table);
		}
		
		return sortedTables.values();
	}
	
	private double evaluateTable(Table table, double myRankScore)
	{
		List<Player> players = table.getPlayersList();
		double score = 0;
		for (Player player : players)
		{
			double playerRankScore = player.getRankScore();
			// Example: with my score at 1500, players at 1400 and 1700 give 100² + 200² = 50000; a
			// table with no players scores 0 and so ranks first.
			playerRankScore = playerRankScore<0 ? 1500: playerRankScore;
			double delta = (playerRankScore - myRankScore);
			score += delta*delta;
		}
		return score;
	}

	private Iterable<Table> findBeginnerTables(final WantedSettings settings)
	{
		List<Table> tables = getTables(settings);
		Iterable<Table> beginnerTables = Iterables.filter(tables, new Predicate<Table>() {
			
			@Override
			public boolean apply(Table input)
			{
				// The filter is lazy, so it runs again each time the result is iterated.
				return input.getForNewbies();
			}
		});
		return beginnerTables;
	}

}
