/*
 * Links game logic to the on-screen view: the constructor ties a TTGame to this controller, and it
 * forwards mouse and key events to the View, routes chat, help and alert messages to named
 * controls, and turns claims, kept tickets and stations into TTBoardControl calls. The "chat",
 * "help", "board" and "start" controls are fetched from the view by name on first use and cached
 * in fields until release clears them. batchRepaint lets callers group many updates so the view
 * repaints once when batching ends. Many methods are empty defaults, and subclasses must supply
 * setBoard and askTunnel.
 */
package com.ralretia.tt.appcore;

import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.KeyListener;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseListener;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.map.TTMap;
import com.ralretia.ui.animations.Animation;
import com.ralretia.ui.controls.AbstractController;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.HelpControl;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.views.View;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TTController extends AbstractController
implements ActionListener, MouseListener, KeyListener {

    
  private static Logger log = LoggerFactory.getLogger(TTController.class);
  
  /**
   * Help message ids given to help(int, Object[]) and formatted by the view; the three welcome ids
   * also get their first argument localized.
   */
  public static final int HELP_YOUR_TURN = 1;
  public static final int HELP_PLAYER_TURN = 2;
  public static final int HELP_NEW_PLAYER = 3;
  public static final int HELP_YOU_PLAYED = 4;
  public static final int HELP_PLAYER_LEFT_GAME = 5;
  public static final int HELP_PLAYER_WON_GAME = 6;
  public static final int HELP_SUPPORT = 7;
  public static final int HELP_LURKER_TURN = 8;
  public static final int HELP_RING = 9;
  public static final int HELP_PLAYER_KICKED = 700;
  public static final int HELP_PLAYER_MUTED = 701;
  public static final int HELP_YOU_MUTED = 702;
  public static final int HELP_USER = 10;
  
  
  /**
   * Alert ids handed unchanged to the view by alert.
   */
  public static final int ALERT_SERVER_ENDED_GAME = 0;
  public static final int ALERT_FATAL_EXCEPTION = 1;
  public static final int ALERT_SERVER_BADPLAY = 2;
  public static final int ALERT_SERVER_DISCO_GAME = 5;
  public static final int ALERT_SERVER_CONNECTIONLOST_GAME = 6;
  public static final int ALERT_KICKED_OUT = 7;
  
  public static final int HELP_WELCOME = 11;
  public static final int HELP_WELCOME_LURKER = 12;
  public static final int HELP_3_LOCOS = 13;  
  public static final int HELP_YOU_DRAW = 14;
  public static final int HELP_PLAYER_DRAW = 15;
  public static final int HELP_NEW_CARD = 16;
  public static final int HELP_PLAYER_CLAIMED = 17;
  public static final int HELP_YOU_CLAIMED = 18;
  public static final int HELP_RECEIVED_TICKETS = 19;
  public static final int HELP_KEEP_TICKETS = 20;
  public static final int HELP_TABLE_LEADER_WELCOME = 21;
  public static final int HELP_PLAYER_BLIND_DRAW = 22;
  public static final int HELP_LAST_TURN = 23;
  public static final int HELP_KEPT_TICKETS_LURKER = 24;
  public static final int HELP_SECOND_CARD = 25;
  public static final int HELP_LAST_TURN_FOR_YOU = 26;
  public static final int HELP_DECK_SHUFFLED = 27;
  public static final int HELP_THREE_PLAYERS = 28;
  public static final int HELP_CHANGED_PLAYER = 29;
  public static final int HELP_PLAYER_CLAIMED_CITY = 30;
  public static final int HELP_YOU_CLAIMED_CITY = 31;
  public static final int HELP_PLAYER_CLAIMED_TUNNEL_REMOVED = 32;
  public static final int HELP_PLAYER_CLAIMED_TUNNEL = 33;
  public static final int HELP_PLAYER_CLAIMED_TUNNEL_FAILURE = 34;
  public static final int HELP_YOU_CLAIMED_TUNNEL_REMOVED = 35;
  public static final int HELP_YOU_CLAIMED_TUNNEL = 36;
  public static final int HELP_YOU_CLAIMED_TUNNEL_FAILURE = 37;
  public static final int HELP_PLAYER_CLAIMED_TUNNEL_REFUSED = 38;
  public static final int HELP_YOU_CLAIMED_TUNNEL_REFUSED = 39;
  
  static final public int YESNO_TICKETS = 0;
  public static final int ALERT_LAST_TURN = 4;
  
  public static final int MAP_LOADING_ERROR = 50;
  
/**
 * Reached only through getGame and setGame.
 */
private TTGame fGame;
protected View fView;
/**
 * True while repaints are held back: repaintView does nothing, and batchRepaint(false) then
 * repaints once.
 */
protected boolean fBatchRepaint;
/**
 * Cached controls: chat, help, board and start are looked up by name on first use, and release
 * sets every field to null.
 */
protected ChatControl fChat;
protected HelpControl fHelp;
protected TTBoardControl fBoardControl;
protected Control fTicketChooser;
protected Control fMiniTicketChooser;
protected Control fOtherPlayers;
protected Control fScore;
protected Control fUpHelp;
protected Control fDownHelp;
protected Control fUpChat;
protected Control fDownChat;
protected Control fSend;
protected Control fTunnel;
protected Control fColorCardChooser;
protected StartGameControl fStart;
  
  /**
   * Links both ways, so game must not be null, and the game gets this controller before any event
   * reaches it.
   */
  public TTController(TTGame game, View view) {
	  setGame(game);
	  fView = view;
	  game.setController(this);
  }

  /**
   * After this, chat and the mouse and key forwarders skip their work because they check fView,
   * but methods that use fView directly, such as help, alert or repaintView, throw
   * NullPointerException.
   */
  @Override
  public void release() {
	  fBoardControl = null;
	  fView = null;
	  setGame(null);
	  fChat = null;
	  fHelp = null;
	  fBoardControl = null;
	  fTicketChooser = null;
	  fMiniTicketChooser = null;
	  fOtherPlayers = null;
	  fScore = null;
	  fUpHelp = null;
	  fDownHelp = null;
	  fUpChat = null;
	  fDownChat = null;
	  fSend = null;
	  fTunnel = null;
	  fColorCardChooser = null;
	  fStart = null;
  }
  
  /**
   * Waits for the view to finish initializing before the lookup, so the chat control exists when
   * the first message arrives.
   */
  public void chat(String name, int chatmsg, int wid) {
    if (fView != null)
      fView.waitInit();
    if (fChat == null && fView != null)
      fChat = (ChatControl)fView.getControlByName("chat");
    if (fChat != null) {
      fChat.chat(name, chatmsg);
      fChat.repaint();
    }
  }  
    
  /**
   * Same flow as the numeric form, but a null message is dropped without a repaint.
   */
  public void chat(String name, String chatmsg, int wid) {
    if (fView != null)
      fView.waitInit();
    if (fChat == null && fView != null)
      fChat = (ChatControl)fView.getControlByName("chat");
    if (fChat != null) {
    	if (chatmsg != null) {
	        fChat.chat(name, chatmsg);
	        fChat.repaint();
    	}
    }
  }
  
  /**
   * Only the first control found is cached, so later calls return it whatever controlName they
   * pass.
   */
  protected HelpControl getHelpControl(String controlName) {
    fView.waitInit();
    if (fHelp == null)
      fHelp = (HelpControl)fView.getControlByName(controlName);
    return fHelp;
  }
  
  /**
   * For the three welcome ids, array must hold a String key at index 0; it is replaced in place by
   * the localized string for "map." plus that key, so the caller's array changes.
   */
  public void help(int helpmsg, Object[] array) {
    HelpControl helpControl = getHelpControl("help");
    if (helpmsg == HELP_WELCOME || helpmsg == HELP_WELCOME_LURKER || helpmsg == HELP_TABLE_LEADER_WELCOME) {
      array[0] = fView.getStrings().getString("map." + (String)array[0]);
    }
    helpControl.help(fView.format(helpmsg, array));
    helpControl.repaint();
  }
  
  public void help(String helpmsg, Object[] array) {
    HelpControl helpControl = getHelpControl("help");
    helpControl.help(fView.format(helpmsg, array));
    helpControl.repaint();
  }
  
  /**
   * Only changes of state act: false to true starts batching, true to false ends it and repaints
   * once, and repeating the current value does nothing.
   */
  public void batchRepaint(boolean on) {
    if (!fBatchRepaint && (on == true))
      fBatchRepaint = on;
    else if (fBatchRepaint && (on == false)) {
      fBatchRepaint = on;
      fView.repaint();
    }
  }

  /**
   * The per-change repaint, skipped while batching is on.
   */
  public void repaintView() {
    if (!fBatchRepaint)
      fView.repaint();
  }

  public void alert(int alertmsg, Object[] array) {
	  log.debug("--> alert {}", alertmsg);
    fView.alert(alertmsg, array);
  }
  
  /**
   * Returns the answer directly; the overload below hands it to a callback instead.
   */
  public boolean yesno(int yesnomsg, int ynid) {
	  log.debug("--> yesno {}", yesnomsg);
    return fView.yesno(yesnomsg, ynid);
  }
  
  public void yesno(int msg, View.ConfirmationDialogCallback callback) {
	  log.debug("--> yesno {}", msg);
	  fView.yesno(msg, callback);
  }


  public void actionPerformed(ActionEvent e) {
  }

  /**
   * Mouse and key events reach the view only while fView is set, so events arriving after release
   * are dropped.
   */
  public void mouseClicked(MouseEvent e) {
    if (fView != null)
      fView.mouseClicked(e);
  }

  public void mousePressed(MouseEvent e) {
    if (fView != null)
      fView.mousePressed(e);
  }

  public void mouseReleased(MouseEvent e) {
    if (fView != null)
      fView.mouseReleased(e);
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
    if (fView != null)
      fView.mouseDragged(e);
  }

  public void mouseMoved(MouseEvent e) {
    if (fView != null)
      fView.mouseMoved(e);
  }
  
  public void mouseWheelMoved(MouseWheelEvent event) {
	  
  }

  public void keyPressed(KeyEvent e) {
    if (fView != null)
      fView.keyPressed(e);
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
    if (fView != null)
      fView.keyTyped(e);
  }
  
  public void setLastHand(boolean b) {
  }
  
  public void setMyTurn() {
  }
  
  /**
   * Expects the view to have a "player" control of type PlayerControl; if it is missing, this
   * throws NullPointerException.
   */
  public void reset() {
	  PlayerControl me = (PlayerControl)fView.getControlByName("player");
	  me.resetPlayer();
  }
  
  public void beep(int pid) {
  }

  public void setPlayerInfo(ClientPlayerInfoRequest req) {
  }

  public void setFindInfo(ClientFindInfoRequest req) {
  }  
    
  /**
   * Both overloads delegate to animate(anim, nbframes) from a supertype.
   */
  public void animate(Animation anim, int nbframes, boolean exclusive) throws InterruptedException {
	animate(anim, nbframes);
  }
  
  public void animate(Animation anim, int nbframes, boolean exclusive, boolean wait) throws InterruptedException {
	animate(anim, nbframes);
  }  

  /**
   * fView must be a GameView, or the cast throws ClassCastException.
   */
  public GameView getView() {
	return (GameView)fView;
  }
  
  /**
   * The board is fetched on demand; if the view has no board control, the claim is simply not
   * drawn. The track color comes from the player's index.
   */
  public void claim(TTRoute route, int player) {
	  initBoardControl();
	  if( fBoardControl != null ) {
		  fBoardControl.addTrack(route, getGame().getPlayerColorByIndex(player));
		  fBoardControl.redisplay();
	  }
  }
  
  public void unclaim(TTRoute route) {
	  initBoardControl();
	  if( fBoardControl != null ) {
		  fBoardControl.removeTrack(route);
		  fBoardControl.redisplay();
	  }
  }  
  
  /**
   * kept holds indexes into tickets, and only those cards are shown in that order: kept [2, 0]
   * with tickets [A, B, C] gives [C, A]. A null kept shows every ticket, and an index out of range
   * throws IndexOutOfBoundsException.
   */
  public void addCities(List<Integer> kept, List<TTTicketCard> tickets) {
	  initBoardControl();
	  if( fBoardControl != null ) {
		  List<TTTicketCard> c = null;
		  if( kept != null ) {
			  c = new ArrayList<TTTicketCard>(kept.size());
			  for (int i = 0; i < kept.size(); ++i) {
				  int k = kept.get(i);
				  c.add(tickets.get(k));
			  }
		  } else {
			  c = tickets;
		  }
		  fBoardControl.addCities(c);
		  fBoardControl.redisplay();
	  }
  }
  
  public void clearCities() {
	  initBoardControl();
	  if( fBoardControl != null ) {
		  fBoardControl.clearCities();
		  fBoardControl.redisplay();
	  }
  }
  
  public void highlight(TTMap map, Vector path) {
  }
  
  /**
   * Loads the board with selected set to false and reports current of max to cb; current is
   * returned unchanged, and no progress is reported when there is no board.
   */
  public int setBoardHitmap(TTMap map, boolean shadowed, Object img, ProgressInputStream.ProgressCallback cb, int current, int max) {
	  initBoardControl();
	  if( fBoardControl != null ) {
		  fBoardControl.setBoard(map, shadowed, false, img);
		  cb.update(current, max);
	  }
	  return current;
  }
  
  public abstract int setBoard(TTMap map, boolean shadowed, boolean showcards, Hashtable cardheavy, ProgressInputStream.ProgressCallback cb, int current, int max);
  
  /**
   * Looks the board up only while the field is null, so a failed lookup is tried again on the next
   * call.
   */
  protected void initBoardControl() {
	  if( fBoardControl == null)
		  fBoardControl = (TTBoardControl)fView.getControlByName("board");
  }
  
  /**
   * Same as setBoardHitmap but passes selected through; cb must not be null when a board exists.
   */
  public int setBoard(TTMap map, boolean shadowed, boolean selected, Object img, ProgressInputStream.ProgressCallback cb, int current, int max) {
	  initBoardControl();
	  if( fBoardControl != null ) {
		  fBoardControl.setBoard(map, shadowed, selected, img);
		  cb.update(current, max);
	  }
	  return current;
  }
  
  /**
   * Adds each route of p in p's color, then redisplays once for all of them.
   */
  public void displayTrain(TTPlayer p) {
	  initBoardControl();
	  if( fBoardControl != null ) {
		  List<TTRoute> array = p.getRoutes();
		  for( int i = 0; i < array.size(); i++) {
			  fBoardControl.addTrack(array.get(i),getGame().getPlayerColor(p));
		  }
		  fBoardControl.redisplay();
	  }
  }
  
  /**
   * Every route of the map is drawn with color 0.
   */
  public void displayAllTrains(TTMap map) {
	  initBoardControl();
	  if( fBoardControl != null ) {
		  Vector array = map.getRoutes();
		  for( int i = 0; i < array.size(); i++) {
			  fBoardControl.addTrack((TTRoute)array.elementAt(i), 0);
		  }
		  fBoardControl.redisplay();
	  }
  }

  /**
   * Adds each of p's stations in p's color, then redisplays once.
   */
  public void displayStation(TTPlayer p) {
	  initBoardControl();
	  if( fBoardControl != null ) {
		  List<TTCity> array = p.getStations();
		  for( int i = 0; i < array.size(); i++) {
			  fBoardControl.addStation(array.get(i), getGame().getPlayerColor(p));
		  }
		  fBoardControl.redisplay();
	  }
  }

  /**
   * The "start" control is the progress callback for map loading; it is cached after the first
   * lookup, and null is returned if the view has none.
   */
  public ProgressInputStream.ProgressCallback getLoadingMapCallback() {
    if( fStart == null )
      fStart = (StartGameControl)fView.getControlByName("start");
    return fStart;
  }
  	  
  public void displayVideo(TTRoute route, boolean tunnel) {
  }

  public String getName(String name, int color) {
	  return name;
  }

  public abstract void askTunnel(TTRoute player, Hand account, Hand pick);
  
  public boolean hasGameHelp() {
	  return false;
  }
  
  public void showHelp(boolean display) {
	  
  }

  /**
   * A null name means the local player was muted, giving HELP_YOU_MUTED; otherwise
   * HELP_PLAYER_MUTED gets the name as its argument.
   */
  public void muted(String name) {
	  if( fView != null )
		  help(name != null ? HELP_PLAYER_MUTED : HELP_YOU_MUTED, new Object[] {name});
  }
  
  public void chatError(String helpmsg, Object[] array) {
  }

  public void stopAnimations() {
	  
  }
  
  public void publish(Object event) {
	  
  }
  
    public boolean shallWaitForUserAction() {
    	return true;
    }
    
    public void updateCompletedTicketNumber(List<TTTicketCard> justCompletedTickets) {}

	public TTGame getGame() {
		return fGame;
	}

	public void setGame(TTGame fGame) {
		this.fGame = fGame;
	}
  
}
