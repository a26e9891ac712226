/*
 * Runs a single-player game against bots on this device. perform shows a spinner and passes the
 * state's SoloGame to playSolo. playSolo builds an in-process server context with a bot service,
 * bot factory and bot manager, loads robot names, and creates a SOLO TTGame bound to a
 * SoloGameHost. It then seats the user and one bot for each entry of fRobots, and calls
 * game.play(). Afterwards the animation engine and the static packet factory are cleared. Unless
 * the game was aborted, the next state comes from the view. The game is reset and the timers are
 * shut down last.
 */
package com.ralretia.tt.fsm;

import com.ralretia.client.ShutdowningException;
import com.ralretia.game.FakeTalkingBots;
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
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.application.AppBotService;
import com.ralretia.tt.application.AppEngine;
import com.ralretia.tt.application.AppTableLogService;
import com.ralretia.tt.application.AppTableService;
import com.ralretia.tt.application.AppTimers;
import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.CreateGameView;
import com.ralretia.tt.application.GameViewConfig;
import com.ralretia.tt.application.PlayerClient;
import com.ralretia.tt.application.SoloGameHost;
import com.ralretia.tt.application.TTAppController;
import com.ralretia.tt.application.TTAppPreferences;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.tt.application.animation.AppAnimationFactory;
import com.ralretia.tt.application.tutorial.TutorialManager;
import com.ralretia.tt.server.ResourceMapLoader;
import com.ralretia.tt.server.TTClientController;
import com.ralretia.tt.server.TTClientFactory;
import com.ralretia.tt.server.TTPlayerFactory;
import com.ralretia.tt.server.TTServerContext;
import com.ralretia.tt.server.TTTable;
import com.ralretia.util.SecureRandomGenerator;
import com.ralretia.util.SlabAllocator;
import com.ralretia.util.TimeKeeper;
import com.google.common.eventbus.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoloGameStatePerformer extends StatePerformer {

    private static Logger log = LoggerFactory.getLogger(SoloGameStatePerformer.class);

    public SoloGameStatePerformer(ViewManager viewManager) {
        super(viewManager);
    }
    
    public GameViewConfig getGameViewConfig(EventBus eventBus) {
        return viewManager.getGameViewConfig(eventBus);
    }

	@Override
	public ApplicationWorkflow.State perform(ApplicationWorkflow.State state) throws ShutdowningException {
		viewManager.getCurrentView().showSpinningWheel();
		// The state's data must be a SoloGame, or the cast throws.
		CreateGameView.SoloGame soloGame = (CreateGameView.SoloGame) state.getData();
		return playSolo(soloGame);
	}
	
    ApplicationWorkflow.State playSolo(CreateGameView.SoloGame soloGame) throws ShutdowningException {
        EventBus eventBus = new EventBus("t2r-game");
        eventBus.register(this);
        
        log.debug("soloGame: {}, {}", soloGame.fMap, soloGame.fRobots);
        
        GameViewConfig gameViewConfig = getGameViewConfig(eventBus);
        
        gameViewConfig.jukebox.playMapMusic(soloGame.fMap.getName(), 120);
        ProtobufRequest.setPacketFactory(gameViewConfig.packetFactory);
        SlabAllocator.getInstance().initializeLowMemory();
        // The engine singleton must be an AppEngine. It receives the talking-bots core below.
        AppEngine gameEngine = (AppEngine)AppEngine.getInstance();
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
        // The bot service feeds the factory. The factory shares the player factory, player service
        // and client service with the server context. The manager built on the factory runs on the
        // app timers' internal timers.
        AppBotService botService = new AppBotService();
        FrameworkBotFactory botFactory = new FrameworkBotFactory( botService );
        botFactory.setPlayerFactory(factory);
        botFactory.setPlayerService(playerService);
        botFactory.setClientService(clientService);
        BotManager botManager = new BotManager( botFactory );
        botManager.setTimers(timers.getInternalTimers());
        
        TableLogService tableLogService = new AppTableLogService();
        tableLogService.setGame("TT");
        tableLogService.setTimer(timer);
        ResourceMapLoader mapLoader = new ResourceMapLoader();

        
		TTServerContext sc = new TTServerContext(tableService,
				clientService, null, null, null, playerService, null, null,
				new Locks(), botManager, botFactory, factory, null,
				tableLogService, new com.ralretia.game.server.ActiveConfiguration(),
				new com.ralretia.game.server.DefaultTableAccessRights(),
				null,
				mapLoader
				);

        // The context can only be set here, because the server context is built after the bot
        // factory. The bot service needs the context before it loads robots.
        botService.setContext(sc);
        // The list is reset, then loaded from robots.conf and from a file named with %s of fMap.
        // That file name uses fMap's toString, not getName().
        botService.resetRobotsList();

        // Load robot names
        botService.loadRobots(new File( "robots.conf" ));
        
        // Load robot names for current map
        botService.loadRobots(new File( String.format("robots_%s.conf", soloGame.fMap)));
        
        // Create a fake Talking Bots core
        gameEngine.setTalkingBotsCore(new FakeTalkingBots());
        
        // Create a dummy client controller
        TTClientController cc = new TTClientController(new TTClientFactory());
        cc.setup(1, 1, null);
        // The client controller is started before botManager.setup is given it further down.
        cc.start();

        // Create a new game
        TTGame game = new TTGame();
        game.setAnimationFactory(new AppAnimationFactory());
        game.setGameKind(TTGame.GameKind.SOLO);
        game.setMapName(soloGame.fMap.getName());
        game.setSoundManager(gameViewConfig.soundManager);

        // Create a fake table client (the game host)
        SoloGameHost ghost = new SoloGameHost();
        ghost.setApplication(gameViewConfig.applicationShutdown);
        // Internally the user's player is named "you". The displayed name comes from the "you"
        // string resource when the table is faked below.
        PlayerClient pc = new PlayerClient("you", ghost);
        // The game sends through the host. The host only gets its client just before game.start.
        game.setClient(ghost);

        botManager.setup( cc, 1, 1);

        // Create a new table
        int maxplayer = 5;

        TTPB.TTGameData ttgamedata = TTPB.TTGameData.newBuilder()
        .setMap(soloGame.fMap.getName())
        .setMaxPlayer(maxplayer)
        .setLurkMode(0)
        .setNotFirst(false)
        .setNoCards(false)
        .setMinPlayer(2)
        .setTalkingBots(false)
        .build();
        // Unlike the table, this game is built directly rather than through a factory, so the data
        // must be set on it explicitly.
        PBGame.GameData data = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData, ttgamedata).build();

        game.setGameData(data);

        Vector<String> botsNames = new Vector<>();
        String[] bots = botService.getBots();
        log.debug("bots: {}", Arrays.asList(bots));
        int botsnb = 0;
        int currentbot = 0;
        // Bot names cycle over the first nb names, and colors skip the user's avatar. For example,
        // with avatar 1, three robots and names A and B: A gets color 0, B skips 1 and gets 2, and
        // A gets 3. An empty bot list throws on bots[0].
        int nb = Math.min(bots.length, soloGame.fRobots.length);
        // botsnb rises in step with the player index, so this array ends up parallel to botsNames.
        int[] botsColors = new int[soloGame.fRobots.length];
        int myAvatar = viewManager.getCurrentAvatar();
        for (int player = 0, color=0; player < soloGame.fRobots.length; player++) {
            if (color == myAvatar) color++;
            log.debug("adding {} color: {}", bots[currentbot], color);
            botsNames.addElement(bots[currentbot]);
            botsColors[botsnb] = color;
            botsnb++;
            currentbot++;
            if (currentbot >= nb) {
                currentbot = 0;
            }
            color++;
        }

        ServerTableContext ttcontext = sc.getServerTableContext();
        // botsnb equals fRobots.length, which tells the table how many bots to expect.
        TTTable table = new TTTable(ttcontext, "", "", true, false, botsnb, 0, data);
        table.setVerifyTimeout(false);
        // The player ID is taken before the join, and fakeCreateTable reuses it.
        int id = table.getPlayerID();
        ghost.setClient(pc);

        game.start();

        TTSoloGameView gv = null;
        try {
                table.join(pc, id);
                game.fakeCreateTable( viewManager.getString("you"), table.getID(), id, myAvatar );
                
                // If the view fails to build, the error is logged and the bots are still
                // instantiated. gv stays null when the constructor itself throws, and the next
                // state then falls back to BACK.
                try {
                        gv = new TTSoloGameView(gameViewConfig, game);
                       // Tutorial mode adds a TutorialManager on the same bus and view.
                       if (soloGame.tutorial) {
                                new TutorialManager(eventBus, game, gv);
                        }
                        this.installView(gv);
                        new TTAppController(eventBus, game, gv);
                } catch (Exception e) {
                        log.error("", e);
                }
                // Instantiate the bots
                botFactory.instantiateBotsByName(table, table.isResurrected(), botsNames, botsColors);
        } catch (Exception e) {
                log.debug("", e);
        }

        try {
            game.dontReset();
            game.play();
        } catch (InterruptedException ie) {
            log.info("---> Game interrupted...");
        } finally {
                // This runs whether play ends normally, is interrupted, or throws. Exceptions
                // other than InterruptedException still propagate after this cleanup.
                AnimationEngine.getInstance().shutdown();
                AnimationEngine.getInstance().setGame(null);
                ProtobufRequest.setPacketFactory(null);
        }
        gameViewConfig.jukebox.playMainMusic(120);
        ApplicationWorkflow.State nextState = ApplicationWorkflow.State.BACK;
        // An aborted game always leads back. Otherwise the start-help flag is turned off, and the
        // view, when it exists, picks the next state.
        if (!(game.isAborted())) {
                TTAppPreferences.getInstance().setShowStartHelp(false);
                if (gv != null) {
                        nextState = gv.getNextState();
                }
        }
        // The game is reset before the timers it relies on are shut down.
        game.reset();
        timers.shutdown();

        return nextState;
    }

}
