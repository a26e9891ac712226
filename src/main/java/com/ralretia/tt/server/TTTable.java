/*
 * Runs one server-side game table: it wraps a TTCoreTable, sets it up from client game data or
 * from a checkpoint, and controls the move from waiting for players to play. Constructors load a
 * map through the server context's map loader and clamp the player counts, then preSetup installs
 * a TTContext state machine. Each incoming request goes through dispatch into subdispatch.
 * Subdispatch applies inactivity timeouts and waits either for the leader's start request or for a
 * resurrected table to fill. It then starts the game once, and after that forwards requests to the
 * core table. The core table calls back into this class as broadcaster and winner announcer, wired
 * in initCoreTable. The state is serialized into fLastCheckpoint on game start, on each full state
 * broadcast, on each new turn, on hot swap and at match end.
 */
package com.ralretia.tt.server;

import com.ralretia.game.BuddyList;
import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.server.AbstractTable;
import com.ralretia.game.server.Checkpointer;
import com.ralretia.game.server.ServerTableContext;
import com.ralretia.game.server.WinnerAnnouncement;
import com.ralretia.ranking.GameStatistics;
import com.ralretia.req.ClientLeaveGameRequest;
import com.ralretia.req.ClientStartGameRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ServerEndMatch;
import com.ralretia.tt.TTAccessRights;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.states.InGameState;
import com.ralretia.tt.states.TTContext;
import com.ralretia.util.Utilities;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Entry points that read or change table state (canLurk, subdispatch, getProgressPercent,
 * getCurrentPlayerID) synchronize on this instance.
 */
public class TTTable extends AbstractTable implements WinnerAnnouncement  {
  private final static Logger log = LoggerFactory.getLogger(TTTable.class); 
	/**
	 * Default seat count before any game data is applied and the value reported by
	 * getMaxNbOfPlayers; the constructor may lower it to the map's limit.
	 */
	private final static int MAX_PLAYER = 5;
  private final static int LONGUEST_PATH_SCORE = 10;
	
	/**
	 * Initial value of fVerifyTimeout; the timeouts below are in seconds and verifyClient compares
	 * them with the time keeper's current time minus the client's last activity divided by 1000.
	 */
	private final static boolean VERIFY_LAST_ACTIVITY = true;
	private final static long LAST_ACTIVITY_SEC = 120;
	private final static long LAST_ACTIVITY_WAITING_TICKETS_SEC = 180;
	private final static long LAST_ACTIVITY_WAITING_SECONDCARD_SEC = 60;
	/**
	 * Applied only to clients flagged as table leader while the table is still in WAITING_PLAYER.
	 */
	private final static long LAST_ACTIVITY_WAITING_PLAYER = 360;
	/**
	 * Replaces whatever timeout the game state chose whenever the client's last activity was chat.
	 */
	private final static long CHATONLY_TIMEOUT = 300;
	
	private final static long LAST_PING_TIMEOUT = 60;

  /**
   * Gates both the periodic verifyTimeout scan and the scan that subdispatch runs on each request;
   * setVerifyTimeout changes it at runtime.
   */
  private boolean fVerifyTimeout = VERIFY_LAST_ACTIVITY;
  
  /**
   * Lurk modes compared with fLurkMode; isLurkable accepts only EVERYBODY and BUDDIES, and canLurk
   * refuses NOBODY outright.
   */
  private final static int EVERYBODY = 0;
  private final static int BUDDIES = 1;
  private final static int NOGUEST = 2;
  private final static int NOBODY = 3;
  
  /**
   * Seat count for this table, copied to the core table through setChoosenNbPlayers; on start it
   * shrinks to the number actually seated, so acceptPlayers stops admitting new joins.
   */
  private int fChoosenNbPlayers = MAX_PLAYER;
  /**
   * Prefix "[" + fStringID + "]" built in preSetup and prepended by localTrack to every debug
   * line.
   */
  private String fLocalID;
  /**
   * Stays -1 when no game data is given, which isLurkable treats as not lurkable.
   */
  private int fLurkMode = -1;
  
  /**
   * Website IDs of the last and current player read from a checkpoint; clientJoining hands the
   * matching rejoining player back to the core table.
   */
  private int fLastPlayerChk;
  private int fCurrentPlayerChk;
  /**
   * Game state read from the checkpoint, given to startResurrected when a resumed table fills up.
   */
  private TTPB.TableState fStateChk;
  /**
   * Smallest seat count at which the leader may start; the constructor clamps it into the range 2
   * to fChoosenNbPlayers.
   */
  private int fMinPlayers;
  
  private boolean fTalkingBots;
  
  /**
   * fNotFirst and fMeFirst are passed to startNormal; fNoCards is only stored and echoed back by
   * getGameData.
   */
  private boolean fNotFirst = false;
  private boolean fMeFirst = false;
  private boolean fNoCards = false;
  
  private final Checkpointer checkpointer = new TTCheckpointer(this);
  
  public TTTable(TTCoreTable table, ServerTableContext context,
      String name,
      String pass,
      boolean unrated, boolean lurkable, int nbbots, int minkarma, PBGame.GameData gamedata) {
    // The super call sets gameTable, so initCoreTable and preSetup can run only after it; the
    // callbacks are wired before preStart runs inside preSetup.
    super(table, context, name, pass, unrated, lurkable, nbbots, minkarma, gamedata);
    initCoreTable();
    preSetup();

    try {
      // Any failure from here on, including a map that fails to load, is only logged, and the
      // table keeps whatever fields were already set.
      TTPB.TTGameData data = (TTPB.TTGameData)gamedata.getExtension(TTPB.TTGameData.ttGameData);      
      setChoosenNbPlayers(data.getMaxPlayer());
      fLurkMode = data.getLurkMode();
      fNotFirst = data.getNotFirst();
      fMeFirst = data.getMeFirst();
      fNoCards = data.getNoCards();
      fMinPlayers = data.getMinPlayer();
      fTalkingBots = data.getTalkingBots();
      
      gameTable().setMapName(data.getMap());
      gameTable().loadMap(gameTable().getMapName(),
          ((TTServerTableContext)serverContext).getMapLoader().load(gameTable().getMapName()));
      // Caps seats at the map's limit, e.g. a request for 5 on a map allowing 4 gives 4.
      if (fChoosenNbPlayers >= gameTable().getMap().getMaxNbPlayers()) {
        setChoosenNbPlayers(gameTable().getMap().getMaxNbPlayers());
      }
      // Lowers the minimum to the seat count first, then raises it to 2, e.g. max 4 with min 6
      // gives 4, and min 0 gives 2.
      if (fMinPlayers>fChoosenNbPlayers) {
        fMinPlayers = fChoosenNbPlayers;
      }
      if (fMinPlayers<2) {
        fMinPlayers = 2;
      }
      // Runs after the seat count is final.
      gameTable().setupMap();
    } catch (Exception exc) {
      log.error("Can't loadb " + gameTable().getMapName() + " map", exc);
    }
  }
  
  public TTTable(ServerTableContext context,
      String name,
      String pass,
      boolean unrated, boolean lurkable, int nbbots, int minkarma, PBGame.GameData gamedata) {
    this(new TTCoreTable(), context, name, pass, unrated, lurkable, nbbots, minkarma, gamedata);
  }

  private void setChoosenNbPlayers(int maxPlayer) {
    fChoosenNbPlayers = maxPlayer;
    gameTable().setChoosenNbPlayers(maxPlayer);
  }

  public TTTable(ServerTableContext context,
      String name,
      long tableid,
      String pass,
      boolean rated, boolean lurkable) {
    this(new TTCoreTable(), context, name, tableid, pass, rated, lurkable);
  }
  
  /**
   * Variant without game data: uses the map named "us" at its full player count, leaving
   * fMinPlayers at 0 and fLurkMode at -1.
   */
  public TTTable(TTCoreTable table, ServerTableContext context, String name, long tableid, String pass, boolean rated, boolean lurkable) {
    super(table, context, name, tableid, pass, rated, lurkable);
    initCoreTable();

    preSetup();
    
    try {
      gameTable().setMapName("us");
      gameTable().loadMap(gameTable().getMapName(),
          ((TTServerTableContext)serverContext).getMapLoader().load(gameTable().getMapName()));
      setChoosenNbPlayers(gameTable().getMap().getMaxNbPlayers());
      gameTable().setupMap();
    } catch (Exception exc) {
      log.error("Can't loadb " + gameTable().getMapName() + " map", exc);
    }
  }
  
  public TTTable(ServerTableContext context,
                 String name,
                 long tableid,
                 String pass,
                 byte[] data, int nbgames, boolean now, boolean rated, boolean lurkable, String variant) {
    this(new TTCoreTable(), context, name, tableid, pass, data, nbgames, now, rated, lurkable, variant);
  }
  
  /**
   * Resume path: the checkpoint is decoded before preSetup, so preStart runs on the restored map
   * and state; bytes that cannot be decoded abort construction with IllegalStateException.
   */
  public TTTable(TTCoreTable table, ServerTableContext context,
                 String name,
                 long tableid,
                 String pass,
                 byte[] data, int nbgames, boolean now, boolean rated, boolean lurkable, String variant) {
    super(table, context, name, tableid, pass, nbgames, now, rated, lurkable);
    initCoreTable();
    log.info("Resuming: " + tableid + " as localid: " + getID());
    try {
      restoreFromCheckpoint(data);
    } catch (IOException ex) {
      log.error("Could not deserialize checkpointed game", ex);
      throw new IllegalStateException(tableid + " table can't be deserialized...", ex);
    }
    preSetup();
  }
  
  /**
   * Each constructor calls this once; it installs a new TTContext bound to this table and then
   * lets the core table run preStart.
   */
  public void preSetup() {
    StringBuffer buf = new StringBuffer(); 
    buf.append('[').append(fStringID).append(']');
    fLocalID = buf.toString();
    gameTable().setStateMachine(new TTContext(gameTable(), this));
    
    gameTable().preStart();
  }

  /**
   * Joins are open only during WAITING_PLAYER and while seats remain free.
   */
  public boolean acceptPlayers() {
    return (gameTable().getGameState() == TTPB.TableState.WAITING_PLAYER) && (getPlayers().size() < fChoosenNbPlayers);
  }
  
  /**
   * A resumed table is complete only when every checkpointed seat is filled again; a new table
   * only once the leader's start request was accepted, and restoreFromCheckpoint clears that flag.
   */
  public boolean isTableComplete() {
    return ((fResurrected && (getPlayers().size() == fChoosenNbPlayers)) || (fGotStartMessage));
  }
  
  /**
   * Relies on the enum numbering: any state numbered above WAITING_PLAYER counts as started.
   */
  public boolean gameStarted() {
    return isTableComplete() && (gameTable().getGameState().getNumber() > TTPB.TableState.WAITING_PLAYER.getNumber());
  }
  
  @Override
  public boolean canJoin(GameClient c, boolean resurrected) {
    if (resurrected) {
      boolean res = false;
      TTPlayer p = (TTPlayer)c.getPlayer();
      int wid = ((Player)c.getPlayer()).getWebsiteID();
      for (Player player: (List<Player>)fPlayerChk) {
        if ((player != null) && (wid == player.getWebsiteID())) {
          log.debug("canJoin: found " + player);
            res = true;
            break;
         }
      } 
      return res;
    } else {
      if (super.canJoin(c, resurrected)) {
        return TTAccessRights.isAllowed(c, gameTable().getMapName());
      } else {
        return false;
      }
    }
  } 
  
  /**
   * A rejoining client takes back its saved player data and takes its checkpoint index as order
   * ID, and becomes current or last player again when its website ID matches the checkpoint; a new
   * client just gets the map defaults.
   */
  public void clientJoining(GameClient c, boolean resurrected) {
    if (resurrected) {
      TTPlayer p = (TTPlayer) c.getPlayer();
      int wid = ((Player)c.getPlayer()).getWebsiteID();
      if (wid == fCurrentPlayerChk) {
        gameTable().setCurrentPlayer(p);        
      }
      if (wid == fLastPlayerChk) {
        gameTable().setLastPlayer(p);        
      }
      for (int i = 0; i < fPlayerChk.size();i++) {
      Player player = (Player)fPlayerChk.get(i);
        if ((player != null) && (wid == player.getWebsiteID())) {
          localTrack("Found playerchk for wid: {} local id {} ", wid, p.getID());          
          p.setMap(gameTable().getMap());
          // We first setup the GPlayer part
          p.restore(player);
          p.setOrderID(i);
          player = null;
          localTrack("Player: {}", p);
          break;
        }
      }
    } else {
      TTPlayer p = (TTPlayer) c.getPlayer();
      p.setMapDefaults(gameTable().getMap());
    }
  }
  
  
  @Override
  public void setup() {
    getStateMachine().setState(InGameState.getInstance());
    super.setup();
  }
  
  /**
   * Returns true when it disconnects the client. Bots are never timed out, and neither is the
   * player who sent the action being handled. Example: now 1000 s and last activity 870000 ms
   * gives 1000 - 870 = 130 > 120, so the client is sent a leave request. It then leaves at once
   * when toreap is null, or else is added to toreap for the caller.
   */
  public boolean verifyClient(List<GameClient> toreap, long now, GameClient client, long timeout, GameRequest action) {
    if (client != null) {
      localTrack("last activity: " + client.getPlayerString() + " ischat=" + client.getLastActivityTypeIsChat());
      if (client.getLastActivityTypeIsChat()) {
        timeout = CHATONLY_TIMEOUT;
        localTrack("last activity: " + client.getPlayerString() + " chatonly timeout=" + timeout);        
      } else {
        localTrack("last activity: " + client.getPlayerString() + " timeout=" + timeout);
      }
      if (!client.isBot() && (((now - client.getLastActivity()/1000) > timeout) &&
          (action == null || (action != null && client.getPlayer() != action.getFrom())))) {
        log.info(client.getPlayerString() + " killed on no action timeout now=" + now + " la=" +
            client.getLastActivity() + " timeout=" + timeout + ((action != null)?(" on action " +
                action):("")));
        // Build a first client leave request
        client.writeRequest(new ClientLeaveGameRequest(client.getPlayer().getID(), false));
        if (toreap == null) {
          client.leave(true, false);
        } else {
          toreap.add(client);
        }
        return true;
      }
    }
    return false;
  }
  
  public void verifyTimeout() {
    verifyTimeout(null);
  }
  
  /**
   * Picks whose silence to check from the game state: the current player in the ticket, tunnel,
   * second-card and action states, every player still missing first tickets, or table leaders
   * while waiting for players; other states check nobody.
   */
  public void verifyTimeout(List<GameClient> toreap) {
    if (fVerifyTimeout && (gameTable().getGameState() != TTPB.TableState.WAITING_PLAYER)) {
      localTrack("[AUTOSCAN] verifying player last activity");
      GameClient client = null;
      long ct = getTimeKeeper().getCurrentTime();
      // Default for WAITING_ACTION; the ticket, tunnel and second-card states replace it below.
      long timeout = LAST_ACTIVITY_SEC;
      if ((gameTable().getGameState() == TTPB.TableState.WAITING_TICKETS) ||
          (gameTable().getGameState() == TTPB.TableState.WAITING_TUNNEL_CONFIRMATION)) {
        localTrack("[AUTOSCAN] verifying player last activity: WAITING_TICKETS");
        client = getCurrentPlayer().getClient();
        timeout = LAST_ACTIVITY_WAITING_TICKETS_SEC;
      } else if ((gameTable().getGameState() == TTPB.TableState.WAITING_SECOND_CARD) &&
            (getCurrentPlayer() != null)) {
        localTrack("[AUTOSCAN] verifying player last activity: WAITING_SECOND_CARD");
          client = getCurrentPlayer().getClient();
          timeout = LAST_ACTIVITY_WAITING_SECONDCARD_SEC;
        } else if (gameTable().getGameState() == TTPB.TableState.WAITING_ACTION && 
          getCurrentPlayer() != null) {
        localTrack("[AUTOSCAN] verifying player last activity: normal");
        client = getCurrentPlayer().getClient();
      } else if (gameTable().getGameState() == TTPB.TableState.WAITING_1ST_TICKETS) {
        localTrack("[AUTOSCAN] verifying player last activity: WAITING_1ST_TICKETS");
        for (int i=0;i<getPlayers().size();i++) {
          TTPlayer p = (TTPlayer)getPlayers().get(i);
          if (!p.gotFirstTickets()) {
            verifyClient(toreap, ct, p.getClient(), LAST_ACTIVITY_WAITING_TICKETS_SEC, null);
          }
        }
        client = null;
      }
      if (client != null) {
        verifyClient(toreap, ct, client, timeout, null);
      }
    } else if (fVerifyTimeout && (gameTable().getGameState() == TTPB.TableState.WAITING_PLAYER)) {
      long ct = getTimeKeeper().getCurrentTime();
      for (GameClient p: gameTable().getClients()) {
        if (((GameClient)p).isTableLeader()) {
          verifyClient(toreap, ct, p, LAST_ACTIVITY_WAITING_PLAYER, null);
        }
      }        
    }
  }
  
  /**
   * A lurker needs a lurked player to watch, must not be seated at this table (matched by website
   * ID), and passes the mode checks. It is admitted only once the game has started.
   */
  public synchronized boolean canLurk(GameClient c) {
    if (fLurkedPlayer == null) return false;
    if (fLurkMode == NOBODY) return false;
    TTPlayer player = (TTPlayer) c.getPlayer();
    if ((fLurkMode == NOGUEST) && 
        TTAccessRights.isAllowed(c, getVariant())) return false;
    // then look if player is playing
    for(Player p: getPlayers()) {
      if (p.getWebsiteID() == player.getWebsiteID()) {
        log.info(c.getPlayerString() + " denied lurking because playing in game");
        return false;
      }
    }
    // We must check if the lurker is among the table leader's buddies
    if (fLurkMode == BUDDIES && getPlayers().size()>0) {
      GameClient creator = gameTable().getClients().get(0);
      if (creator.isTableLeader()) {
        BuddyList buddyList = creator.asFrameworkGameClient().getBuddyList();
        if (!buddyList.contains(c)){
          return false;
        }
      }
    }
    return gameStarted();
  }
  
  public boolean isLurkable() {
    return ((fLurkMode == EVERYBODY) || (fLurkMode == BUDDIES));
  }
  
  @Override
  public int dispatch(GameRequest action) {
    if (super.dispatch(action) == 0) {
      return 0;
    } else {
      return subdispatch(action);
    }
  }
  
  /**
   * Handles one request in phases: a timeout scan, the waiting phase, one-time game start, then
   * forwarding to the core table. It returns -1 once the match has ended.
   */
  public synchronized int subdispatch(GameRequest action) {
    // Tags log lines from this thread with the table's string ID.
    MDC.put("table", fStringID);
    
    // Requests that were not built locally get the map as unicity manager before any state logic
    // reads them.
    if ((gameTable().getMap() != null) && (action != null) && (!action.mustMake())) {
        localTrack("-->deserialize: {}", action);
        action.setUnicityManager(gameTable().getMap());
        localTrack("-->end deserialize: {}", action);
      }
    localTrack("-->state =" + gameTable().getGameState() + 
        " dispatch {} " + ((action != null)?(" from:" + action.getFrom()):("")), action);
    // Now in state WAITING_PLAYER we must wait for players JOINING
    // only when the max number of players have joined can we switch
    // to game state
    if (fVerifyTimeout && (gameTable().getGameState() != TTPB.TableState.WAITING_PLAYER)) {
      localTrack("verifying player last activity");
      GameClient client = null;
      long ct = getTimeKeeper().getCurrentTime();
      long timeout = LAST_ACTIVITY_SEC;
      if ((gameTable().getGameState() == TTPB.TableState.WAITING_TICKETS) ||
          (gameTable().getGameState() == TTPB.TableState.WAITING_TUNNEL_CONFIRMATION)) {
        localTrack("verifying player last activity: WAITING_TICKETS");
        client = getCurrentPlayer().getClient();
        timeout = LAST_ACTIVITY_WAITING_TICKETS_SEC;
      } else if ((gameTable().getGameState() == TTPB.TableState.WAITING_SECOND_CARD) &&
          (getCurrentPlayer() != null)) {
        localTrack("verifying player last activity: WAITING_SECOND_CARD");
        client = getCurrentPlayer().getClient();
        timeout = LAST_ACTIVITY_WAITING_SECONDCARD_SEC;
      } else if (gameTable().getGameState() == TTPB.TableState.WAITING_ACTION && 
          getCurrentPlayer() != null) {
        localTrack("verifying player last activity: normal");
        client = getCurrentPlayer().getClient();
      } else if (gameTable().getGameState() == TTPB.TableState.WAITING_1ST_TICKETS) {
        for (int i = 0; i < getPlayers().size(); i++) {
          TTPlayer p = (TTPlayer)getPlayers().get(i);
          if (!p.gotFirstTickets()) {
            verifyClient(null, ct, p.getClient(), LAST_ACTIVITY_WAITING_TICKETS_SEC, action);
          }
        }
        client = null;
      }
      if (client != null) {
        verifyClient(null, ct, client, timeout, action);
      }
    }

    // While waiting, only a ClientStartGameRequest from the first seated player with at least
    // fMinPlayers seated starts the game; e.g. with a minimum of 3 and 2 seated, the request is
    // dropped and 0 returned.
    if (!isTableComplete() && (gameTable().getGameState() == TTPB.TableState.WAITING_PLAYER)) {
      localTrack("{} new player, but waiting other to joins", action);
      log.info("[" + getName() + "/" + getIDString() + "] got a new player, still waiting players");
      // We listen for a Start message from the
      // Table Creator (getPlayers().get(0))
      if ((action instanceof ClientStartGameRequest) &&
          (action.getFrom() == getPlayers().get(0)) &&
          (getPlayers().size() >= fMinPlayers) ) {
        log.info("[" + getName() + "/" + getIDString() + "] started");
        fGotStartMessage = true;
        // Shrinks the seat count to the players present, e.g. 3 seated at a 5-seat table gives 3.
        setChoosenNbPlayers(getPlayers().size());
        serverContext.getClientService().tableChanged(null);
        // We change lastactivity to avoid timeout at game start
        resetActivity();
      } else {
        return 0;
      }
    }
    
    // Reached on a new table right after the start request, or on a resumed table once all seats
    // refill.
    if (isTableComplete() && (gameTable().getGameState() == TTPB.TableState.WAITING_PLAYER)) {
      localTrack("-->table complete");
      setup();
      
      // Now no more players will be joining
      // so we can allocate a table ID now...
      fLogged = false;
      // A table that already has an ID keeps it; a new one gets an ID here because its players are
      // now fixed.
      if (fTableID == -1) {
        fTableID = serverContext.getTableService().generateTableID(this);
        log.info("[" + getName() + "/" + getIDString() + "] as id: " + fTableID);
      }
      
      // A new table with only bots becomes unrated.
      if (!fResurrected && fullOfBot(null)) {
        log.info("[" + getName() + "/" + getIDString() + "] " + fTableID + " is unrated because full of bot");
        fRated = false;
      }
      
      serverContext.getTableService().addFullTable(this);
      serverContext.getTableService().reserveTable(this);
      log.info(fTableID + " table complete: " + "Rated=" + fRated + ",Lurk=" + fLurkMode + 
          ",Resur=" + fResurrected);
      TTPlayer firstPlayer = null;
      if (!fResurrected) { 
        serverContext.getTableLogService().logNewTable(getID(), gameTable().getPlayers(), fRated, "");
        log.info("[" + getName() + "/" + getIDString() + "] [" + fTableID + "] new game");
        firstPlayer = gameTable().startNormal(fNotFirst, fMeFirst);
      } else { // is a resurrected game
        // During the wait time playerChk should contains the correct info about player
        // => restore them.
        log.info("[" + getName() + "/" + getIDString() + "] [" + fTableID + "] resurrected game");
        // Runs after each rejoining player got back its checkpoint order in clientJoining.
        reorderPlayers();
        firstPlayer = gameTable().startResurrected(fStateChk);
        serverContext.getTableLogService().logResumeTable(getID(), gameTable().getPlayers());
      }
      for (int i = 0; i < getPlayers().size();i++) {
        TTPlayer p = (TTPlayer)getPlayers().get(i);
        log.info(fLocalID + " player state=" + p.toFullString());
      }

      gameTable().start(firstPlayer);
      // The TTPlayer overload is chosen, so this broadcast also checkpoints.
      broadcastState(firstPlayer);
      // A resumed game announces whose turn it is; a new game is checkpointed and logged again.
      if (fResurrected) {
        gameTable().broadcastNextPlayer(firstPlayer);
      } else {
        // Then we checkpoint it for future resurrection ...
        try {
          checkpoint();
          serverContext.getTableLogService().logGameDB(this);
        } catch (IOException ioe) {
          log.error("Error: could not store checkpointed data", ioe);
        }                        
      }
      return 0;
    } else {
      // After start, every request goes to the core table; reaching END_MATCH makes this return
      // -1.
      int c = gameTable().dispatch(action);
      if (gameTable().getGameState() == TTPB.TableState.END_MATCH) {
        return -1;
      }
      localTrack("-->out");
      MDC.remove("table");      
      return c;
    }
  }
  
  /**
   * Reports the largest share of the 45 train cars used by any player, e.g. 27 cars left gives (45
   * - 27) / 45 * 100 = 40. The floor is 0 during first tickets and 1 otherwise, and a null player
   * counts as 1.
   */
  public synchronized int getProgressPercent() {
    int max = (gameTable().getGameState() == TTPB.TableState.WAITING_1ST_TICKETS)?(0):(1);
    for (int i = 0; i < getPlayers().size(); i++) {
      TTPlayer p = (TTPlayer)getPlayers().get(i);
      // Share of the 45 train cars already used
      int percentUsed = (p != null)?
          (int)((45.0f - p.getNbTrainCar()) / 45.0f * 100.0f):
            1;
      if (percentUsed > max) {
        max = percentUsed;
      }
    }

    return max;
  }
  
  /**
   * Bytes from the most recent call to checkpoint().
   */
  public byte[] getGameData() {
    return fLastCheckpoint;
  }
  
  /**
   * The pid argument is not used; the data is rebuilt from the current fields, so it carries the
   * clamped counts rather than the ones first requested.
   */
  public PBGame.GameData getGameData(int pid) { 
    TTPB.TTGameData ttGameData = TTPB.TTGameData.newBuilder().setMap(gameTable().getMapName()).setMaxPlayer(fChoosenNbPlayers).setLurkMode(fLurkMode).setNotFirst(fNotFirst).setMeFirst(fMeFirst).setNoCards(fNoCards).setMinPlayer(fMinPlayers).setTalkingBots(fTalkingBots).build();
    PBGame.GameData.Builder gameData = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData, ttGameData);
    return gameData.build();
  }
  
  /**
   * Layout is a state byte, the map name in UTF, a seat-count byte, the core table's block, then a
   * min-player byte; writeByte keeps only the low 8 bits of each count. The order must match
   * restoreFromCheckpoint, which reads the state and map itself and hands the rest of the stream
   * to the core table.
   */
  public void checkpoint() throws IOException {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bout);
    
    out.writeByte(((TTCoreTable)gameTable).getGameState().getNumber());
    out.writeUTF(gameTable().getMapName());
    out.writeByte(fChoosenNbPlayers);
    gameTable().buildCheckpoint(out);
    out.writeByte(fMinPlayers);
    out.flush();
    fLastCheckpoint = bout.toByteArray();
    
    out.close();
  }
  
  /**
   * Leaves the table waiting: the start flag is cleared and fPlayerChk holds the saved players
   * that canJoin and clientJoining match against. The counts, bots and player IDs are then read
   * back from the core table.
   */
  public void restoreFromCheckpoint(byte[] checkpoint)  throws IOException {
    ByteArrayInputStream bin = new ByteArrayInputStream(checkpoint);
    DataInputStream in = new DataInputStream(bin);
    
    localTrack("restoreFromCheckpoint...");
    fStateChk = TTPB.TableState.valueOf(in.readByte());
    gameTable().setMapName(in.readUTF());
    
    // Load appropriate map
    localTrack("Loading map: " + gameTable().getMapName());
    gameTable().loadMap(gameTable().getMapName(),
        ((TTServerTableContext)serverContext).getMapLoader().load(gameTable().getMapName()));

    // Forces player re-join
    fGotStartMessage = false;
    fPlayerChk = gameTable().restoreFromCheckpoint(in);
    fChoosenNbPlayers = gameTable().getChoosenNbPlayers();
    fNbBots = gameTable().getNbBots();

    fLastPlayerChk = gameTable().getLastPlayerChk();
    fCurrentPlayerChk = gameTable().getCurrentPlayerChk();
    
    fMinPlayers = gameTable().getMinPlayers();
  }
  
  /**
   * Checkpoints and logs first, then sends each client a state request built for that client's own
   * view. A copy goes to the client, the original goes to lurkers when that client's player is the
   * lurked one, and then the original is released.
   */
  public void broadcastState(TTPlayer first) {
    localTrack("-->broadcastState: entering");
    try {
      // Update checkpoint when board is altered...
      checkpoint();
      serverContext.getTableLogService().logGameDB(this);
    } catch (IOException ioe) {
      log.error("Error: could not store checkpointed data", ioe);
    }

    /*
     * Send, to each player, details for other players and forward
     * the lurked player's state to lurkers.
     */   
    for (GameClient c: gameTable().getClients()) {
      GameRequest req = gameTable().newGameStateRequest(fTableID, c.getPlayer(), first, getOrderedIDs());
      c.writeRequest(req.duplicate());
      if (c.getPlayer() == fLurkedPlayer) {
        broadcastLurkers(req);
      }
      req.release();
    }
  }

  /**
   * Same per-client send as above but without checkpointing; an argument typed Player, not
   * TTPlayer, selects this overload.
   */
  public void broadcastState(Player firstPlayer) {
    localTrack("-->broadcastState: entering");
    for (GameClient c: gameTable().getClients()) {
      GameRequest req = gameTable().newGameStateRequest(fTableID, c.getPlayer(), firstPlayer, getOrderedIDs());
      c.writeRequest(req.duplicate());
      if (c.getPlayer() == fLurkedPlayer) {
        broadcastLurkers(req);
      }
      req.release();
    }
  }

  /**
   * Checkpoints before sending, so the stored state matches the turn being announced.
   */
  public void broadcastNewTurn(GameRequest req) {
    // Update checkpoint
    try {
      checkpoint();
      serverContext.getTableLogService().logGameDB(this);
    } catch (IOException ioe) {
      log.error("Error: could not store checkpointed data", ioe);
    }
    broadcast(req);
  }

  /**
   * The client except gets exceptReq and all others get all; lurkers see the version that matches
   * the lurked player. except must be non-null, and both requests are released at the end.
   */
  public void broadcastEither(GameRequest all, GameClient except, GameRequest exceptReq) {
    for (GameClient cur: gameTable().getClients()) {
      GameRequest r = null;
      
      if (cur == except) {
        r = (GameRequest)exceptReq.duplicate();
      } else {
        r = (GameRequest)all.duplicate();
      }
      cur.writeRequest(r);
    }
    if (fLurkedPlayer == except.getPlayer()) {
      broadcastLurkers(exceptReq);
    } else {
      broadcastLurkers(all);
    }
    all.release();
    exceptReq.release();
  }

  /**
   * Clients get copies and lurkers get the original, which is released afterwards, so callers must
   * not reuse req.
   */
  public void broadcast(GameRequest req) {
    for (GameClient c: gameTable().getClients()) {
      GameRequest r = (GameRequest) req.duplicate();
      c.writeRequest(r);
    }
    // we send request to lurkers
    broadcastLurkers(req);
    req.release();
  }
  
  
  /**
   * Returns 0 when there is no current player.
   */
  public synchronized int getCurrentPlayerID() {
    return (getCurrentPlayer() != null)?(getCurrentPlayer().getID()):(0);
  }    
  
  /**
   * Sends the lurked player's view to one client; nothing is sent when no player is being lurked.
   */
  public void sendState(GameClient cl) {
    if (fLurkedPlayer != null) {
      GameRequest req = gameTable().newGameStateRequest(fLurkedPlayer, getOrderedIDs());
      cl.writeRequest(req);
    }
  }

  /* Checkpoints, logs the end of the game and builds
   * the outcome from all players.
   */
  public PBGame.GameOutcome endMatch() {
    // A checkpoint failure is ignored so that the end is still logged and the outcome still built.
    try {
      checkpoint();
    } catch (Exception e) {
    }
    serverContext.getTableLogService().logEndGame(getID(), 1, gameTable().getPlayers());
    serverContext.getTableLogService().logEndTable(this);
    
    PBGame.GameOutcome.Builder gcb = PBGame.GameOutcome.newBuilder();
    for (Player p: getPlayers()) {
      gcb.addPlayer(p.toPBPlayer());
    }
    return gcb.build();
  }
  
  /**
   * Ranks players by score, highest first, and adds everyone tied for the top score as a winner;
   * the argument is not used. Example: scores 50, 50, 40 add both 50s, since maxScore becomes 50
   * after the first and 40 falls below it. The outcome then gets the winners' website IDs before
   * the end of the match is broadcast.
   */
  public void announceWinner(Player winningPlayer) {
    List<Player> players = Lists.newArrayList(getPlayers());
    
    Collections.sort(players, new Comparator<Player>() {
      @Override
      public int compare(Player left, Player right) {
        // Subtracting left from right sorts in descending order of score.
        return right.getScore() - left.getScore();
      }
    });
    
    int maxScore = 0;
    for(Player p : players) {
      if(p.getScore() >= maxScore) {
        addWinner(p);
        maxScore = p.getScore();
      }
    }
    
    serverContext.getTableLogService().logGameDB(this);
    
    PBGame.GameOutcome gc = endMatch();
    gc = PBGame.GameOutcome.newBuilder(gc)
        .addAllWinner(Collections2.transform(getWinners(), new Function<Player, Integer>() {
          @Override
          public Integer apply(Player from) {
            return from.getWebsiteID();
          }
        }))
        .build();
    
    setGameOutcome(gc);
    broadcastEndGame();
  }

  /**
   * Sent through broadcastAll rather than broadcast.
   */
  public void broadcastEndGame() {
    GameRequest req = new ServerEndMatch(this, 4);
    broadcastAll(req);
  }

  /**
   * Params fill the SLF4J {} placeholders in msg.
   */
  private void localTrack(String msg, Object... params) {
    log.debug(fLocalID + msg, params);
  }
  
  public int getMaxPlayerNumber() {
    return fChoosenNbPlayers;
  }
  
  public static int getMaxNbOfPlayers() {
    return MAX_PLAYER;
  }
  
  /**
   * Returns false here; winners come from the core table calling announceWinner.
   */
  public boolean checkWinner() {
    return false;
  }

  public TTMap getMap() {
    return ((TTCoreTable)gameTable()).getMap();
  }

  /**
   * Does nothing while waiting for players; afterwards the core table sends its state to the
   * client along with the ordered IDs.
   */
  public void synchronize(GameClient client) {
    log.debug("Table.synchronize: begin");
    if (gameTable().getGameState() == TTPB.TableState.WAITING_PLAYER) {
      log.debug("State == WAITING_PLAYER");
    } else {
      gameTable().synchronize(client, getOrderedIDs());
      log.debug("Table.synchronize: end");
    }
  }
  
  /**
   * Checkpoints before the swap; IO errors are dropped so the swap still happens.
   */
  public void hotSwapImpl(GameClient oldClient, GameClient newClient) {
    try {
      checkpoint();
      serverContext.getTableLogService().logGameDB(this);
    } catch (IOException ioe) {
    }
    gameTable().hotswap(oldClient, newClient);
  }

  public TTPlayer getCurrentPlayer() {
    return ((TTCoreTable)gameTable()).getCurrentPlayer();
  }

  public void setVerifyTimeout(boolean to) {
    fVerifyTimeout = to;
  }

  /**
   * The map name serves as the variant, e.g. for the access check in canLurk.
   */
  public String getVariant() {
    return (gameTable().getMapName());
  }

  /**
   * Layout is a 4-byte count, the map name, a 4-byte lurk mode, then two flag bytes, so the name
   * takes length - 10 bytes. Example: 15 bytes gives a 5-byte name at offset 4, lurk mode at 9,
   * notFirst at 13 and noCards at 14. Arrays under 10 bytes throw NegativeArraySizeException. Each
   * flag is true only when its byte equals 1.
   */
  public static Map<String, Object> parseTableData(byte[] gamedata) throws UnsupportedEncodingException {
    int choosenNbPlayers = Utilities.createInteger(gamedata);
    byte[] mapname = new byte[gamedata.length-10];
    System.arraycopy(gamedata, 4, mapname, 0, mapname.length);
    int lurkMode = Utilities.createInteger(gamedata, mapname.length+4);
    boolean notFirst = (gamedata[gamedata.length-2]==1)?(true):(false);
    boolean noCards = (gamedata[gamedata.length-1]==1)?(true):(false);
    
    String mapnamestr = new String(mapname, "UTF-8");
    
          
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("nbplayers", choosenNbPlayers);
    map.put("mapname", mapnamestr);
    map.put("lurkmode", lurkMode);
    map.put("notfirst", notFirst);
    map.put("nocards", noCards);
    
    return map;
  }
  

  public boolean isTalkingBots() {
    return fTalkingBots;
  }

  public boolean match(PBGame.GameData tableData, GameClient c) {
    return false;
  }

  public void shutdown() {
    
  }

  public void queue(GameRequest r) {
    
  }

  public GameStatistics getStatistics() {
    return null;
  }

  public String getGameType() {
    return "TT";
  }

  public byte[] getReplayData() {
    return null;
  }

  /**
   * Makes this table the core table's broadcaster and winner announcer, and attaches the
   * checkpointer created with the table.
   */
  private void initCoreTable() {
    gameTable().setBroadcaster(this);
    gameTable().setCheckpointer(checkpointer);
    gameTable().setAnnouncement(this);
  }

  /**
   * Narrows the inherited gameTable field, which each constructor fills with a TTCoreTable.
   */
  public TTCoreTable gameTable() {
    return (TTCoreTable) gameTable;
  }

  public void tableChanged() {
    serverContext.getClientService().tableChanged(this);
  }

  /**
   * Chat to seated players is allowed once the game was started by the leader, or on a resumed or
   * non-lurkable table, and never on a solo table.
   */
  protected boolean allowChatToLocalPlayers() {
    return (fGotStartMessage || fResurrected || !isLurkable()) && !isSolo();
  }

  public List<PBGame.FinalScore> getFinalScores() {
    return legacyFinalScores();
  }
  
}
