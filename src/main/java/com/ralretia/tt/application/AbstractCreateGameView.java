/*
 * Base view for picking the map of a new game and for sending the create-table request to the
 * lobby. init reads the parallel available.games and available.variants lists, registers the
 * optional callback and selects the map remembered in TTAppPreferences. The next and previous
 * commands then move one step at a time, hiding the old map's group and showing the new one. Each
 * selection checks its variant against cached access rights to show setup or purchase controls,
 * and stores the choice back in the preferences. The lobby client and its thread are supplied from
 * outside and shut down on quit or on leaving to certain states.
 */
package com.ralretia.tt.application;

import com.ralretia.client.ConnectedUser;
import com.ralretia.client.LobbyClient;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.TTPB;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.tt.TTAccessRights;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.KarmaUtils;
import com.ralretia.views.AbstractView;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCreateGameView extends OutOfGameView implements GameListView
{
    /**
     * Settings handed to the view constructor; the setters return the config so calls can be
     * chained.
     */
    public static class CreateGameViewConfig extends TTViewConfig
    {
        public LocalRights localRights;
        public UserAgentImpl userAgent;
        public CreateGameViewCallback callback;
        public boolean canPlayOnline;
        public String tableNameTemplate;

        public CreateGameViewConfig(LocalRights rights,
                UserAgentImpl userAgent, CreateGameViewCallback callback,
                TTViewConfig ttViewConfig, boolean canPlayOnline)
        {
            super(ttViewConfig);

            this.localRights = rights;
            this.userAgent = userAgent;
            this.callback = callback;
            this.canPlayOnline = canPlayOnline;
        }

        public CreateGameViewConfig setLocalRights( LocalRights rights )
        {
            this.localRights = rights;
            return this;
        }

        public CreateGameViewConfig setUserAgent( UserAgentImpl agent )
        {
            this.userAgent = agent;
            return this;
        }

        /**
         * Builds the default table name for the given user.
         *
         * @param connectUser the connected user
         * @return the table name
         */
        public String generateTableNameFor(ConnectedUser connectUser) throws IOException
        {
            // With the built-in template, login "player1" gives "player1's game".
            String name = String.format(getTableNameTemplate(), connectUser.getLogin());
            return name;
        }

        public String getTableNameTemplate()
        {
            // Loaded on first use and then kept; the built-in "%s's game" remains only when
            // reading the lobby message file throws IOException.
            if( tableNameTemplate == null )
            {
                tableNameTemplate = "%s's game";

                try
                {
                    String lobbyDefaultTableName = GameHelper.loadProperties(AbstractView.getMessageFile("lobby"))
                            .getProperty("default.game.name");
                    tableNameTemplate = lobbyDefaultTableName;
                }
                catch( IOException ex )
                {
                    // well too bad
                    log.error("Exception caught", ex);
                }
            }
            return tableNameTemplate;
        }
    }

    private static Logger log = LoggerFactory.getLogger(AbstractCreateGameView.class);
    protected String[] fAvailableGames;
    protected String[] fAvailableVariants;

    private int fSelectedGame;
    private LobbyClient fLobbyClient;
    private Thread fLobbyClientThread;

    private LocalRights fLocalRights;
    private UserAgentImpl fUserAgent;
    /**
     * Filled on the first getRights call and reused until clearRightsCache.
     */
    private PBGame.AccessRights fCachedRights;
    private CreateGameViewCallback callback;

    public AbstractCreateGameView( CreateGameViewConfig config )
    {
        super( config);
        this.fLocalRights = config.localRights;
        this.fUserAgent = config.userAgent;
        this.callback = config.callback;
    }

    public UserAgentImpl getUserAgent()
    {
        return fUserAgent;
    }

    boolean isVariantAllowed( String variant )
    {
        return TTAccessRights.isAllowed( getRights(), getUserAgent(), variant);
    }

    protected PBGame.AccessRights getRights()
    {
        if(fCachedRights == null)
            fCachedRights = fLocalRights.getRights();
        return fCachedRights;
    }

    public void clearRightsCache()
    {
        this.fCachedRights = null;
    }

    abstract void enablePlayButtonIfPossible();

    @Override
    public void init() throws IOException
    {
        super.init();

        // Matched by index: selectGame reads fAvailableVariants at the same position it shows from
        // fAvailableGames.
        fAvailableGames = getProperties().getStrings("available.games");
        fAvailableVariants = getProperties().getStrings("available.variants");

        if( callback != null )
            callback.registerCallbacks(this);

        // Cleared before initSelectedGame so the restored selection is checked against freshly
        // loaded rights.
        clearRightsCache();
        initSelectedGame();
    }

    @Override
    public synchronized void shutdown()
    {
        if( callback != null )
            callback.unregisterCallback(this);

        super.shutdown();
    }

    public void initSelectedGame()
    {
        // The index must be valid for fAvailableVariants; showGame clamps only what it displays.
        fSelectedGame = TTAppPreferences.getInstance().getLastMap();
        selectGame( fSelectedGame);
    }

    public void refreshSelectGame()
    {
        initSelectedGame();
    }

    @Override
    public synchronized void actionPerformed( Object source, String command, InputEvent event )
    {
        log.debug("got acp: {}", command);

        if( command != null )
        {
            if( command.equals( "next.game") )
            {
                // Arguments are evaluated left to right, so from gets the old index and to gets
                // the new one: at 2 this calls changeSelectedGame(2, 3). At either end nothing
                // happens and the event is not consumed.
                if( fSelectedGame < fAvailableGames.length - 1 )
                {
                    changeSelectedGame( fSelectedGame, ++fSelectedGame);
                    consume( event);
                }
            }
            else if( command.equals( "previous.game") )
            {
                if( fSelectedGame > 0 )
                {
                    changeSelectedGame( fSelectedGame, --fSelectedGame);
                    consume( event);
                }
            }
            else if( command.startsWith("purchase.") )
            {
                // Receives the whole command, prefix included.
                onPurchaseButtonPressed(command, event);
            }
            else
            {
                super.actionPerformed( source, command, event);
            }
        }
        else
            super.actionPerformed( source, command, event);

        // Runs after every command, handled or not. If fMenuItem is now one of these four states,
        // the lobby client is shut down together with its thread.
        if( fMenuItem == ApplicationWorkflow.State.BACK || fMenuItem == ApplicationWorkflow.State.STORE || fMenuItem == ApplicationWorkflow.State.QUIT || fMenuItem == ApplicationWorkflow.State.QUICK_PLAY)
        {
            if( getLobbyClient() != null )
            {
                getLobbyClient().shutdown(fLobbyClientThread);
            }
        }
    }

    protected abstract void onPurchaseButtonPressed( String purchase, InputEvent event );

    protected void changeSelectedGame( int from, int to )
    {
        unselectGame( from);
        selectGame( to);
    }

    protected void selectGame( int game )
    {
        fSelectedGame = game;
        showGame( game, true);

        // Uses the unclamped index, unlike showGame.
        boolean allowed = isVariantAllowed(fAvailableVariants[game]);

        // Hide the setup controls if the player does not own the map
        showVariantSetupControls(allowed);

        // Remember the last selected map
        TTAppPreferences.getInstance().setLastMap(game);
        enablePlayButtonIfPossible();
    }

    public void showVariantSetupControls( boolean allowed )
    {
        // When the variant is not allowed only setup is hidden, and the purchase group keeps
        // whatever visibility it had.
        if(allowed)
        {
            setGroupVisible( "setup", true );

            setGroupVisible( "purchase", false );
        }
        else
        {
            setGroupVisible( "setup", false );
        }
    }

    protected void unselectGame( int game )
    {
        boolean unvisible = false;
        showGame( game, unvisible);
    }

    protected void showGame( int game, boolean visible )
    {
        // Out-of-range indexes are clamped, so -1 shows entry 0. The arrow buttons follow the
        // clamped index: previous is hidden on the first map and next on the last.
        game = game < 0 ? 0 : game;
        game = game >= fAvailableGames.length ? fAvailableGames.length - 1 : game;

        setGroupVisible( fAvailableGames[game], visible);

        getControlByName( "previous.game.button").setVisible( game != 0);
        getControlByName( "next.game.button").setVisible( game != fAvailableGames.length - 1);
    }

    protected MapSettings getSelectedGame()
    {
        // Maps the selected index to MapSettings by its position in the enum.
        return MapSettings.values()[fSelectedGame];
    }

    public void setLobbyClient( LobbyClient client, Thread clientThread )
    {
        fLobbyClient = client;
        fLobbyClientThread = clientThread;
    }

    public LobbyClient getLobbyClient()
    {
        return fLobbyClient;
    }

    // Sends a request to the server to create an online game
    public void createOnlineGame( MapSettings map, String tablename, String pass, int botsinvited)
    {
        // Any exception from building or sending the request is logged and reported through
        // internalAlert(2, null) instead of propagating.
        try
        {
            createOnlineGame( map, tablename, pass, botsinvited, fLobbyClient);
        }
        catch( Exception ex )
        {
            log.error("Table creation failed.", ex);
            internalAlert( 2, null );
        }
    }

    @Override
    public synchronized void enforceQUIT()
    {
        // Sets QUIT first, then stops the lobby client the same way actionPerformed does for that
        // state.
        fMenuItem = ApplicationWorkflow.State.QUIT;
        if( getLobbyClient() != null )
        {
            getLobbyClient().shutdown(fLobbyClientThread);
        }
    }

    public static void createOnlineGame( MapSettings map,
                                         String tablename,
                                         String pass,
                                         int botsinvited,
                                         LobbyClient lobbyClient)
    {
        // Gathers the table settings from TTAppPreferences, bounds the name and password, and
        // sends one createTable request. GameDetail holds the lobby-level options, and TTGameData
        // travels as an extension of GameData.
        TTAppPreferences preferences = TTAppPreferences.getInstance();

        int minplayer = preferences.getMinimumPlayers();
        int maxplayer = preferences.getMaximumPlayers();
        int lurkmode = preferences.getLurkMode();
        boolean notfirst = preferences.getDoNotPlayFirst();
        boolean talkingbots = preferences.getTalkingBots();
        boolean nocards = preferences.getLurkableCards();
        boolean unrated = !preferences.getRanked();

        // Cut to 25 characters, so a 30-character name keeps its first 25; a null tablename throws
        // here.
        tablename = tablename.substring( 0, Math.min( tablename.length(), 25 ) );

        // A null password becomes empty, and a non-empty one is cut to 25 characters.
        if (pass == null)
        {
            pass = "";
        }
        else if (pass!=null && pass.length() > 0)
        {
            pass = pass.substring( 0, Math.min( pass.length(), 25) );
        }

        boolean lurkable = (lurkmode != 3); // Lurking is allowed unless lurk mode is 3

        // Turns the preferred karma category into the numeric minimum placed in the request.
        int minkarma = KarmaUtils.getMinimumKarmaForCategory(preferences.getMinimumKarmaCategory());
        PBRequest.TableRequest.GameDetail gameDetails = PBRequest.TableRequest.GameDetail.newBuilder()
            .setName(tablename)
            .setPass(pass)
            .setJoinOrCreate(true)
            .setUnrated(unrated)
            .setLurkable(lurkable)
            .setBotNb(botsinvited)
            .setMinKarma(minkarma)
            .build();

        TTPB.TTGameData ttgamedata = TTPB.TTGameData.newBuilder()
            .setMap(map.getName())
            .setMaxPlayer(maxplayer)
            .setLurkMode(lurkmode)
            .setNotFirst(notfirst)
            .setNoCards(nocards)
            .setMinPlayer(minplayer)
            .setTalkingBots(talkingbots)
            .build();

        PBGame.GameData data = PBGame.GameData.newBuilder()
            .setExtension(TTPB.TTGameData.ttGameData, ttgamedata)
            .build();

        //Sending the requests for creating a game
        lobbyClient.createTable(gameDetails, data, PBGame.PlayerPreferences.getDefaultInstance());
    }
}
