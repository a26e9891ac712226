/*
 * Connects the game state to the solo-game screen. The constructor binds the board, piles, tickets
 * and opponent controls by name. fireStateChange is the main refresh: it waits for view init,
 * lazily binds further controls and sets group and control visibility from the game's phase flags.
 * It then either starts the end-of-game animations or refreshes the counters. Help text, tunnel
 * prompts, board images and loading progress are passed to the view through the other methods.
 * Events are posted to the event bus while the view's monitor is held.
 */
package com.ralretia.tt.application;

import com.ralretia.ui.animations.Animation;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.ui.controls.HelpControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.TTController;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.map.TTMap;
import com.ralretia.util.Log;
import com.ralretia.util.ProgressInputStream;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTAppController extends TTController {
    
    private static Logger log = LoggerFactory.getLogger(TTAppController.class);

	protected Control fPlayer;
	private Control fColorCardChooser;
    private CardsPileControl fTicketsPile;
    private CardsPileControl fTrainCardsPile;
    private final EventBus eventBus;
    private TTSoloGameView fView;
    private Control fLoadingSpinningControl;
    protected BoardControl fBoard;
    protected AppTicketsControl fTicketsControl;
    protected AppOtherPlayersControl fAppOtherPlayersControl;
	
	public TTAppController(EventBus bus, TTGame	game, GameView view) {
		super(game, view);
		fView = (TTSoloGameView) view;
		this.eventBus = bus;
		// The animation engine is a shared singleton, so it is pointed at this game when the
		// controller is built.
		AnimationEngine.getInstance().setGame(game);
		fTicketsPile = (CardsPileControl)fView.getControlByName("tickets.pile");
		fTrainCardsPile = (CardsPileControl) fView.getControlByName("train.cards.pile");
		fBoard = (BoardControl) fView.getControlByName("board");
		fTicketsControl = (AppTicketsControl) fView.getControlByName("tickets");
		fAppOtherPlayersControl = (AppOtherPlayersControl) fView.getControlByName("other");
	}
	
	/**
	 * Defaults to an exclusive animation that the caller waits on.
	 */
	public void animate(Animation anim, int nbframes) throws InterruptedException
	{
		animate(anim, nbframes, true);
	}
	
	public void animate(Animation anim, int nbframes, boolean exclusive) throws InterruptedException
	{
		animate(anim, nbframes, exclusive, true);
	}
	
	public void animate(Animation anim, int nbframes, boolean exclusive, boolean wait) throws InterruptedException
	{
		// When the view reports an aborted animation, abortAnimation is called first; registration
		// below still follows in the code.
		if(fView.animationAborted())
		{
			log.debug("TTController: animation is cancelled, bailing out");
			fView.abortAnimation();
		}
		AnimationEngine.getInstance().register(anim, nbframes, fView, exclusive, wait);
	}
	
	public void fireStateChange()
	{
	    System.out.println("fireStateChange");
		// The name lookups below only work once the view has built its controls, so this must come
		// first.
		fView.waitInit();
		if(fTicketChooser==null)
			fTicketChooser = fView.getControlByName("ticketchooser");
		if(fColorCardChooser==null)
			fColorCardChooser = fView.getControlByName("colorcardchooser");
		if(fTunnel==null)
			fTunnel = fView.getControlByName("tunnel");
		if(fPlayer==null)
			fPlayer = fView.getControlByName("player");
		if(fOtherPlayers==null)
		{
			fOtherPlayers = fView.getControlByName("other");
			// The opponents control is made visible once, when it is first bound.
			fOtherPlayers.setVisible(true);
		}
		if(fLoadingSpinningControl==null)
		{
			fLoadingSpinningControl = fView.getControlByName("loading_spinner");
		}
		// The spinner applies only to solo games and shows while the map loads, decompresses or
		// other players are awaited.
		if((fLoadingSpinningControl!=null)&&(getGame().isSoloGame()))
			fLoadingSpinningControl.setVisible(getGame().isLoadingMap()||getGame().isDecompressingMap()||getGame().isWaitingOtherPlayers());
		
		if(!getGame().isSoloGame())
		{
			TextControl message = (TextControl) fView.getControlByName("start.message");
			if(message!=null)
			{
				if(getGame().isLoadingMap())
					message.setText("loadingtext", fView.getStrings());
				else if(getGame().isDecompressingMap())
					message.setText("decompressingtext", fView.getStrings());
				else if(getGame().isWaitingOtherPlayers())
					message.setText("waitingtext", fView.getStrings());
				else if(getGame().isWaitingPlayers()&&getGame().isTableLeader())
				    message.setText(fView.format(fView.getStrings().getString("starttext"), new Object[] {fView.getStrings().get("map."+getGame().getMapName())}));
			}

			// The "start" group shows for a table leader waiting for players, or during any
			// loading or waiting state; the start button group needs leader and waiting both.
			fView.setGroupVisible("start", (getGame().isTableLeader() && getGame().isWaitingPlayers())||getGame().isLoadingMap()||getGame().isDecompressingMap()||getGame().isWaitingOtherPlayers());
			fView.setGroupVisible("startbutton", getGame().isTableLeader() && getGame().isWaitingPlayers());
			fView.setGroupVisible("startprogress", getGame().isLoadingMap() || getGame().isDecompressingMap());
			ButtonControl startB = (ButtonControl) fView.getControlByName("startb");
            if (startB != null) {
                // For example, with a minimum of 2 and only 1 player seated, the start button
                // stays disabled.
                startB.setEnabled(getGame().getNbPlayers() >= getGame().getTTGameData().getMinPlayer());
            }
		}
	
		if(getGame().isWaitingPlayers()&&hasGameHelp())
			showHelp(true);
		else 
			showHelp(false);
		
		if(fTicketChooser!=null)
		{
			boolean res = getGame().isChooseTicketPhase();
            // res2 is true during any of the three tunnel phases.
            boolean res2 = getGame().isTunnelPhase()||getGame().isTunnelWaitPhase()||getGame().isTunnelConfirmationWaitPhase();
            boolean res3 = getGame().isAskingTunnelColor();
            log.debug("res: "+res+ " res2: "+res2+" res3 "+res3);
            
			if(res)
			{
			    log.debug("ticket chooser : {}",getGame().getPresentedTickets());
                fView.setGroupVisible("hand", false);
                fView.setGroupVisible("ticketchooser", true);
                if (getGame().isFirstTicketChoosing()) {
                    fBoardControl.clearCities();
                }
  			}
			else {
			    showRemainingTicketsCities();
			    fView.setGroupVisible("ticketchooser", false);
			    fView.setGroupVisible("hand", true);
			}
			
            // General help is hidden while tickets are chosen, during any tunnel phase, or while a
            // tunnel color is asked for.
            fView.setGroupVisible("help", !res&&!res2&&!res3);
			
			// The color chooser needs both the color request and a tunnel color already set.
			fColorCardChooser.setVisible(res3 && getGame().getTunnelColor()!=null);
			fTunnel.setVisible(res2);
			
			// Leaving the tunnel phases resets the tunnel control's sprites so the next tunnel
			// starts clean.
			if(!res2&&fTunnel instanceof AppTunnelControl)
				((AppTunnelControl)fTunnel).resetSprites();
			
			fPlayer.setVisible(!res&&!res3);
			
			// Example: with 3 players, opponent groups 0 and 1 are shown, and groups 2 and 3 are
			// hidden along with their "isplaying" markers.
			int nbOpponents = getGame().getNbPlayers() - 1; // not including me
			for (int i = 0; i < nbOpponents; i++) {
				fView.setGroupVisible(String.format("opponent.%d", i), true);
			}
			for (int i = nbOpponents; i < 4; i++) {
				fView.setGroupVisible(String.format("opponent.%d", i), false);
				fView.getControlByName(String.format("opponent.%d.isplaying", i)).setVisible(false);
			}
			
			if(!getGame().hasStations())
				fView.setGroupVisible("stations", false);
		}

	    // The longest-path, stations-routes and score phases all count as end of game; counters
	    // are then no longer refreshed.
	    boolean enteredEndOfGame = getGame().isStationsRoutesPath() || getGame().isLongestPath() || getGame().isScorePhase();
        if (enteredEndOfGame) {
            fView.startEndOfGameAnimations();
        }
        else {
            updateCounters();
        }
	}
	
	public void showRemainingTicketsCities() {
        if (fBoardControl != null) {
            // A copy is filtered so removing completed tickets does not change the player's own
            // ticket list.
            ArrayList<TTTicketCard> myTickets = Lists.newArrayList(getGame().getTTMe().getTickets());
            myTickets.removeAll(getGame().getTTMe().getCompletedTickets());
            // Cities are cleared before adding so only cities of still-open tickets remain marked.
            fBoardControl.clearCities();
            fBoardControl.addCities(myTickets);
        }
	}
	
	public boolean shallWaitForUserAction()
	{
		return false;
	}
	
	public void updateCounters() {
        // Nothing is updated once the game has ended or before the local player exists.
        if(!getGame().isEndGame()&&getGame().getTTMe()!=null)
        {
            TTPlayer me = getGame().getTTMe();
            fView.setCounters(me);
            fTicketsPile.setCardsCount(getGame().getRemainingTickets());
            fTrainCardsPile.setCardsCount(getGame().getRemainingCards());
        }
	}
	
	@Override
	public void help(int helpmsg, Object[] array)
	{
		fView.waitInit();
		if(fHelp==null)
		{
			fHelp = (HelpControl) fView.getControlByName("activity");
		}
		// these messages carry a map key as first argument; replace it by the map's display name
		if(	(array!=null) && 
			(	(helpmsg==11)
				||(helpmsg==12)
				||(helpmsg==21)
			))
		{
			log.debug("help: "+helpmsg+" array: "+ array[0]);
			// The caller's array is changed in place, so after this call it holds the display name
			// rather than the key.
			array[0] = fView.getStrings().getString("map."+(String)array[0]);
			log.debug("help: "+helpmsg+" array: "+ array[0]);
		}
		if(fHelp!=null)
			fHelp.help(fView.format(helpmsg, array));
	}
	
	@Override
	public void help(String helpmsg, Object[] array)
	{
		fView.waitInit();
		if(fHelp==null)
		{
			fHelp = (HelpControl) fView.getControlByName("activity");
		}
		if(fHelp!=null)
			fHelp.help(fView.format(helpmsg, array));
	}
		
	public void displayVideo(TTRoute r, boolean begin) 
	{	
	}
	
	@Override
	public String getName(String name, int color) {
		// The given name is ignored; bots are named only by color through "botname.<color>".
		return fView.getStrings().getString("botname."+color);
	}

	public void askTunnel(TTRoute route, Hand h, Hand removed) 
	{
		// Blocks between showing the tunnel prompt and closing it: waitUserAction returns only
		// after the user acts, so finishAskTunnel never runs while the prompt is still open.
		fView.askTunnel(route, h, removed);
		getGame().waitUserAction();
		fView.finishAskTunnel();
	}
	
	public boolean hasGameHelp()
	{
		
		// True when start help is enabled, or when the map is "u1", "u2" or "u3" and that map
		// set's own start-help preference is on.
		return 	TTAppPreferences.getInstance().showStartHelp()
				|| ((getGame().getMapName().equals("u1")||getGame().getMapName().equals("u2")||getGame().getMapName().equals("u3"))&& TTAppPreferences.getInstance().showUSA1910StartHelp());
	}
	
	public void showHelp(boolean display)
	{
		// Calls the view only when the requested state differs from what is displayed, so repeated
		// refreshes do not toggle the help again.
		if(	(display && !fView.helpDisplayed()) ||
			(!display && fView.helpDisplayed()))
		{
			fView.showHelp(display);
		}
	}

    @Override
    public void publish(Object event) {
        if (fView != null) {
	    	// Guava's EventBus delivers on the posting thread, so subscribers run while this
	    	// thread holds the view's monitor and cannot interleave with the view's synchronized
	    	// methods. No event is posted while fView is null.
	    	synchronized (fView) {
	           eventBus.post(event);
	    	}
	    }
    }

	@Override
	public int setBoard(TTMap map, boolean large, boolean board, Hashtable hash, ProgressInputStream.ProgressCallback cb, int current, int max) {
		initBoardControl();
		if(fBoardControl!=null)
		{
			// A split board comes as four tiles laid out two by two: tile 1 to the right of tile
			// 0, tile 2 below it, and tile 3 at (w0, h0). The positions take tile 0's size, so the
			// tiles must line up with it.
			if(hash.containsKey("board0.jpg"))
			{
				Log.logDebug("before getImage mem: "+ Runtime.getRuntime().totalMemory()+" "+Runtime.getRuntime().freeMemory());
				Pixmap image0 = (Pixmap) GraphicToolkit.convert("board0",GameHelper.getImage((byte[])hash.get("board0.jpg")));
				int w0 = image0.getWidth(null);
				int h0 = image0.getHeight(null);
				fBoardControl.addToBoard(map, image0, 0, 0, w0, h0);
				// Each tile reports progress with the value before incrementing; for example,
				// current=3 and max=10 report 3, 4, 5 and 6 and return 7.
				cb.update(current++, max);
	    	    Log.logDebug("after getImage0 mem: "+ Runtime.getRuntime().totalMemory()+" "+Runtime.getRuntime().freeMemory());
				Pixmap image1 = (Pixmap) GraphicToolkit.convert("board0",GameHelper.getImage((byte[])hash.get("board1.jpg")));
				int w1 = image1.getWidth(null);
				int h1 = image1.getHeight(null);
				fBoardControl.addToBoard(map, image1, w0, 0, w1, h1);
				cb.update(current++, max);
	    	    Log.logDebug("after getImage1 mem: "+ Runtime.getRuntime().totalMemory()+" "+Runtime.getRuntime().freeMemory());
				Pixmap image2 = (Pixmap) GraphicToolkit.convert("board0",GameHelper.getImage((byte[])hash.get("board2.jpg")));
				int w2 = image2.getWidth(null);
				int h2 = image2.getHeight(null);
				fBoardControl.addToBoard(map, image2, 0, h0, w2, h2);
				cb.update(current++, max);
	    	    Log.logDebug("after getImage2 mem: "+ Runtime.getRuntime().totalMemory()+" "+Runtime.getRuntime().freeMemory());
				Pixmap image3 = (Pixmap) GraphicToolkit.convert("board0",GameHelper.getImage((byte[])hash.get("board3.jpg")));
				int w3 = image3.getWidth(null);
				int h3 = image3.getHeight(null);
				fBoardControl.addToBoard(map, image3, w0, h0, w3, h3);
				cb.update(current++, max);
	    	    Log.logDebug("after getImage3 mem: "+ Runtime.getRuntime().totalMemory()+" "+Runtime.getRuntime().freeMemory());
			}
			else
			{
				Object boardImage = hash.get("board.jpg");
				// The single board entry may already be a Pixmap or still be raw image bytes to
				// decode.
				Pixmap image0 = boardImage instanceof Pixmap ? (Pixmap) boardImage : (Pixmap) GraphicToolkit.convert("board0",GameHelper.getImage((byte[])boardImage));
				int w0 = image0.getWidth(null);
				int h0 = image0.getHeight(null);
				fBoardControl.addToBoard(map, image0, 0, 0, w0, h0);
				cb.update(current++, max);
			}
		}
		// Returns the advanced progress count: +4 for tiles, +1 for a single board, and unchanged
		// when no board control exists.
		return current;
	}
	
	/**
	 * The control bound as "start.progress", used directly as the progress callback; the lookup is
	 * retried on each call while it is still null.
	 */
	private Object fLoadingBar;
	
	public ProgressInputStream.ProgressCallback getLoadingMapCallback()
	{
		if(fLoadingBar==null)
		{
			fLoadingBar = fView.getControlByName("start.progress");
		}
		// Without a progress control, a do-nothing callback is returned so callers never need a
		// null check.
		if(fLoadingBar==null)
			return new ProgressInputStream.ProgressCallback() {
				@Override
				public void update(int n, int max) {
					// nothing
					}
				};
		else
			return (ProgressInputStream.ProgressCallback) fLoadingBar;
	}

}
