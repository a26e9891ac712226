/*
 * Runs a pass-and-play game on this device. perform shows a spinner and hands the state's
 * PassNPlayGameData to play. play builds an in-process server context with no bots, opens one
 * table and seats one TTGame and PlayerClient per player. Each player's game is then bound in turn
 * to a single TTPassNPlayAppController tied to one TTSoloGameView, and startGame is called. Once
 * startGame returns, or an exception is logged, the main music resumes, the first player's game is
 * reset, the timers are shut down and BACK is returned.
 */
package com.ralretia.tt.fsm;

import com.ralretia.client.GameFactory;
import com.ralretia.client.ShutdowningException;
import com.ralretia.game.bot.BotManager;
import com.ralretia.game.bot.FrameworkBotFactory;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.server.ClientService;
import com.ralretia.game.server.Locks;
import com.ralretia.game.server.PlayerService;
import com.ralretia.game.server.ServerTableContext;
import com.ralretia.game.server.TableLogService;
import com.ralretia.game.server.TableService;
import com.ralretia.game.server.TimeKeeperImpl;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.req.ServerNewPlayerRequest;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.application.AppTableLogService;
import com.ralretia.tt.application.AppTableService;
import com.ralretia.tt.application.AppTimers;
import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.AvatarColor;
import com.ralretia.tt.application.CreateGameView;
import com.ralretia.tt.application.GameViewConfig;
import com.ralretia.tt.application.PassNPlayGameHost;
import com.ralretia.tt.application.PlayerClient;
import com.ralretia.tt.application.TTPassNPlayAppController;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.tt.server.ResourceMapLoader;
import com.ralretia.tt.server.TTPlayerFactory;
import com.ralretia.tt.server.TTServerContext;
import com.ralretia.tt.server.TTTable;
import com.ralretia.util.SecureRandomGenerator;
import com.ralretia.util.SlabAllocator;
import com.ralretia.util.TimeKeeper;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassNPlayGameStatePerformer extends StatePerformer {

    private static Logger log = LoggerFactory.getLogger(PassNPlayGameStatePerformer.class);

    public PassNPlayGameStatePerformer(ViewManager viewManager) {
        super(viewManager);
    }
    
    /**
     * Delegates to the view manager with the bus that play creates for each game, so the view
     * config and the controller built later share that bus.
     */
    public GameViewConfig getGameViewConfig(EventBus eventBus) {
        return viewManager.getGameViewConfig(eventBus);
    }

	@Override
	public ApplicationWorkflow.State perform(ApplicationWorkflow.State state) throws ShutdowningException {
		viewManager.getCurrentView().showSpinningWheel();
		// The state's data must be PassNPlayGameData; any other type fails here with a
		// ClassCastException.
		CreateGameView.PassNPlayGameData game = (CreateGameView.PassNPlayGameData) state.getData();
		return play(game);
	}

    ApplicationWorkflow.State play(CreateGameView.PassNPlayGameData gameData) throws ShutdowningException {
        // A fresh bus for each game; the same bus goes to the view config and to the controller
        // below.
        EventBus eventBus = new EventBus("t2r-game");
        eventBus.register(this);
        
        log.debug("Pass n play game: {}, {} players", gameData.map, gameData.nbPlayers);
        
        GameViewConfig gameViewConfig = getGameViewConfig(eventBus);
        
        gameViewConfig.jukebox.playMapMusic(gameData.map.getName(), 120);
        // The packet factory is held statically, so it must be set before any request is built for
        // this game.
        ProtobufRequest.setPacketFactory(gameViewConfig.packetFactory);
        SlabAllocator.getInstance().initializeLowMemory();
        AppTimers timers = new AppTimers();
		timers.init();
		TimeKeeper timer = new TimeKeeperImpl();

        // Create services
        TTPlayerFactory factory = new TTPlayerFactory();
        PlayerService playerService = new PlayerService();
        playerService.setGame("TT");
        playerService.setPlayerFactory( factory );
        TableService tableService = new AppTableService();
        tableService.setConfig( gameViewConfig.config );
        tableService.setGame( "TT" );
        tableService.setTimer(timer);
        tableService.setRandomGenerator(new SecureRandomGenerator());
        ClientService clientService = new ClientService();
        
        TableLogService tableLogService = new AppTableLogService();
        tableLogService.setGame("TT");
        tableLogService.setTimer(timer);
        ResourceMapLoader mapLoader = new ResourceMapLoader();

        // Pass and play seats no bots, so these stay null when they are passed to the server
        // context.
        BotManager botManager = null;
        FrameworkBotFactory botFactory = null;
        
		// Ties the local player, table, client and log services together into a context. The table
		// service and the log service share one TimeKeeper.
		TTServerContext sc = new TTServerContext(tableService,
				clientService, null, null, null, playerService, null, null,
				new Locks(), botManager, botFactory, factory, null,
				tableLogService, new com.ralretia.game.server.ActiveConfiguration(),
				new com.ralretia.game.server.DefaultTableAccessRights(),
				null,
				mapLoader
				);

        // Create a new table
        TTPB.TTGameData ttgamedata = TTPB.TTGameData.newBuilder()
        .setMap(gameData.map.getName())
        .setMaxPlayer(gameData.nbPlayers)
        .setLurkMode(0)
        .setNotFirst(false)
        .setMeFirst(true)
        .setNoCards(false)
        .setMinPlayer(2)
        .setTalkingBots(false)
        .build();
        // The TT settings ride as a protobuf extension on the generic GameData. Both createGame
        // and TTTable are given this one object. Max players equals nbPlayers, and min players is
        // 2.
        PBGame.GameData data = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData, ttgamedata).build();
        // This game belongs to the first player. The other players' games are made from the same
        // data inside the seating loop.
        TTGame game = createGame(data, gameViewConfig.soundManager);

        ServerTableContext ttcontext = sc.getServerTableContext();
        int botsnb = 0;

        // botsnb is 0, so the table expects only human players.
        TTTable table = new TTTable(ttcontext, "pass n play", "", true, false, botsnb, 0, data);
        table.setVerifyTimeout(false);

        // The first game is started before anyone joins the table.
        game.start();

        TTSoloGameView gv = null;
        try {
                // Players are numbered from 1 in their names. For example, with three players, the
                // template is formatted with 1, 2 and 3.
                String name = makePlayerName(1);
                // The first player keeps the user's current avatar. The other players' avatars are
                // derived from it in the loop.
                int myAvatar = viewManager.getCurrentAvatar();
                PlayerClient playerClient = createPlayerClient(name, gameViewConfig, game, myAvatar);
                
                // A player ID is requested from the table for each seat before that seat joins.
                int playerID = table.getPlayerID();
                table.join(playerClient, playerID);
                // Gives the local game this seat's name, table ID, player ID and avatar, so the
                // game knows which seat it plays.
                game.fakeCreateTable( name, table.getID(), playerID, myAvatar );
                gv = new TTSoloGameView(gameViewConfig, game);
                this.setRequiredUIColors(gv, gameData.nbPlayers);
                this.installView(gv);
                // The controller starts bound to the first game. The other games are attached
                // through setGame in the announcement loop.
                TTPassNPlayAppController controller = new TTPassNPlayAppController(eventBus, game, gv);
                controller.setGame(game, playerClient.getPlayer());
                
                // These arrays are indexed by seat. Index 0 holds the player already joined, and
                // the loop fills indexes 1 to nbPlayers-1.
                TTGame[] games = new TTGame[gameData.nbPlayers];
                games[0] = game;
                PlayerClient[] clients = new PlayerClient[gameData.nbPlayers];
                clients[0] = playerClient;
                PBGame.Player[] pbPlayers = new PBGame.Player[gameData.nbPlayers];
                pbPlayers[0] = playerClient.getPlayer().toPBPlayer();
                for (int i = 1; i < gameData.nbPlayers; i++) {
                    int playerID2 = table.getPlayerID();
                    // Each extra seat's avatar is AvatarColor.colorFor applied to the user's
                    // avatar plus the new seat's player ID.
                    int avatar = AvatarColor.colorFor(viewManager.getCurrentAvatar() + playerID2 );
                    String name2 = makePlayerName(i + 1);
                    // Each seat gets its own TTGame and its own host, so each seat has separate
                    // client state.
                    games[i] = createGame(data, gameViewConfig.soundManager);
                    
                    clients[i] = createPlayerClient(name2, gameViewConfig, games[i], avatar);
                    games[i].fakeCreateTable( name2, table.getID(), playerID2, avatar );
                    
                    table.join(clients[i], playerID2);
                    pbPlayers[i] = clients[i].getPlayer().toPBPlayer();
                }

                // Announcing only starts once every seat has joined. For each seat, a new-player
                // request is broadcast, the table is processed, and then the controller is
                // switched to that seat's game. The last setGame call is therefore for the final
                // seat.
                for (int i = 0; i < gameData.nbPlayers; i++) {
                    table.broadcast(clients[i], new ServerNewPlayerRequest(clients[i].getPlayer()));
                    
                    clientService.tableChanged(null);
                    table.dispatch(null);
                    
                    
                    controller.setGame(games[i], clients[i].getPlayer());
                }
                
                // Runs only if seating and announcing raised no exception. Any exception is logged
                // at debug level, and execution falls through to the cleanup below.
                controller.startGame();
        } catch (Exception e) {
                log.debug("", e);
        }


        gameViewConfig.jukebox.playMainMusic(120);
        // This state always returns BACK, whether the game finished or failed.
        ApplicationWorkflow.State nextState = ApplicationWorkflow.State.BACK;
        game.reset();
        timers.shutdown();

        return nextState;
    }
    
    /**
     * Because colorIdx is never negative, the ternary yields colorIdx. The list is therefore the
     * first nbPlayers AvatarColor constants, in declaration order, as lowercase names. For
     * example, 3 players gives the first three names. An nbPlayers larger than the number of
     * constants throws ArrayIndexOutOfBoundsException.
     */
    protected void setRequiredUIColors(TTSoloGameView gv, int nbPlayers) {
        List<String> colors = new ArrayList<String>();
        for (int colorIdx = 0; colorIdx < nbPlayers; colorIdx++) {
            AvatarColor color = AvatarColor.values()[colorIdx > 0 ? colorIdx : 0];
            colors.add(color.name().toLowerCase());
        }
        gv.setRequiredUIColors(colors);
    }
    
    /**
     * The factory result must be a TTGame. It is marked PASS_N_PLAY and given the shared sound
     * manager, so every seat plays through the same sounds.
     */
    protected TTGame createGame(PBGame.GameData data, SoundManager soundManager) {
        TTGame game = (TTGame) GameFactory.getInstance().createGame(data);
        game.setGameKind(TTGame.GameKind.PASS_N_PLAY);
        game.setSoundManager(soundManager);
        return game;
    }
    
    protected String makePlayerName(int i) {
        return String.format(viewManager.getString("player.name.template"), i);
    }
    
    /**
     * Links the host, client and game to one another: the host holds the client and the shutdown
     * hook, and the game is given the host as its client. The player's color is set to the given
     * avatar value.
     */
    protected PlayerClient createPlayerClient(String playerName, GameViewConfig gameViewConfig, TTGame game, int color) {
        PassNPlayGameHost ghost = new PassNPlayGameHost();
        ghost.setApplication(gameViewConfig.applicationShutdown);
        PlayerClient client = new PlayerClient(playerName, ghost);
        ghost.setClient(client);
        game.setClient(ghost);
        client.getPlayer().setColor(color);
        return client;
    }
}
