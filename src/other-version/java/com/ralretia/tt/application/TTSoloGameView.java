/*
 * Runs the single-player game screen: it builds controls from the "solo" UI file, copies sound,
 * help and avatar preferences into them during init, and routes every action through fMode, which
 * records whether the tunnel payment dialog, the audio dialog, a help page or nothing owns the
 * input. Actions go first to the superclass, then to the end-of-game controls once they exist, and
 * handling stops as soon as the event is consumed. One tutorial balloon at a time is kept in
 * currentBalloon and painted after the base view. Mouse clicks and drags post DismissEvents on the
 * shared event bus, which also receives the board and player controls when they are created.
 * shutdownGame aborts the game, interrupts its thread and stops animation, and getNextState
 * decides whether leaving leads to the hall of fame.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.ButtonControl;
import com.ralretia.applet.Checkbox;
import com.ralretia.applet.Control;
import com.ralretia.applet.GameHelper;
import com.ralretia.applet.HelpControl;
import com.ralretia.applet.StateButtonControl;
import com.ralretia.applet.StaticTextControl;
import com.ralretia.applet.TextControl;
import com.ralretia.applet.TooltipControl;
import com.ralretia.applet.View;
import com.ralretia.client.PlayerListChangeListener;
import com.ralretia.game.Player;
import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.applet.AbstractTicketChooser;
import com.ralretia.tt.applet.AbstractTicketsControl;
import com.ralretia.tt.applet.ColorCardControl;
import com.ralretia.tt.applet.TTGame;
import com.ralretia.tt.application.tutorial.AbsoluteBalloonFactory;
import com.ralretia.tt.application.tutorial.BalloonFactory;
import com.ralretia.tt.application.tutorial.ControlRelativeBalloonFactory;
import com.ralretia.tt.application.tutorial.SubcontrolRelativeBalloonFactory;
import com.ralretia.tt.application.tutorial.TutorialPosition;
import com.ralretia.tt.event.ChangedTicketEvent;
import com.ralretia.tt.event.DismissEvent;
import com.ralretia.tt.event.RulesHelpEvent;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.PasswordWindow;
import com.ralretia.ui.controls.SliderControl;
import com.ralretia.util.UIProperties;
import com.google.common.eventbus.EventBus;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTSoloGameView extends AbstractGameView
{
	private static Logger log = LoggerFactory.getLogger(TTSoloGameView.class);
	
	/**
	 * Created at the end of init and painted unconditionally by paint, so init must run before the
	 * first paint.
	 */
	private InstructionsPopup		fInstructions;
	private EventBus 				bus;
	
	/**
	 * The tutorial balloon now on screen, or null; showTutorialBalloon dismisses the old one
	 * before replacing it, and paint draws it each frame.
	 */
	private BalloonFactory currentBalloon;

	/**
	 * Holds one of the mode constants below; key, action and help handlers all read it to decide
	 * which dialog gets Enter, "back" and button actions.
	 */
	protected volatile int 			fMode= 0;
	
	/**
	 * Stays null until startEndOfGameAnimations; once set, it receives every action that the
	 * superclass did not consume.
	 */
	private EndOfGameControls fEndOfGameControls = null;
	
	private Pixmap fTrainCardShadow;
	private Pixmap fHugeNumberShadow;
	private HallOfFame fHallOfFame;
	/**
	 * Set by setOnExitGoToHallOfFame and read only by getNextState.
	 */
	private boolean fOnExitGoToHallOfFame;
	/**
	 * Looked up by name in init and rewritten by updateClock at most twice a second.
	 */
	private TextControl fClockLabel;
	
	/** the modal layer before displaying the audio settings dialog */
	private int fBeforeAudioDialogModalLayer = 0;
	
	// mode constants
	protected static final int NORMAL= 0;
	protected static final int TUNNEL= 1;
	protected static final int SOUND= 2;
	/**
	 * The help modes form one range: a value m in HELP_START..HELP_END shows UI group "help" + (m
	 * - HELP_START + 1), so HELP_3 = 6 shows help4 and HELP_END shows help8.
	 */
	protected static final int HELP_START= 3;
	protected static final int HELP_0= 3;
	protected static final int HELP_1= 4;
	protected static final int HELP_2= 5;
	protected static final int HELP_3= 6;
	protected static final int HELP_4= 7;
	protected static final int HELP_5= 8;
	protected static final int HELP_6= 9;
	protected static final int HELP_7= 10;
	protected static final int HELP_END= 10;
	
	/**
	 * Three blocks of ten digit images: indices 0-9 are standard, 10-19 yellow and 20-29 huge, and
	 * initDigitsImages selects a block by adding 0, 10 or 20 to the digit.
	 */
	protected static final String[] fNumberImageNames = {
		"std0.png", "std1.png", "std2.png", "std3.png",
	    "std4.png","std5.png", "std6.png", "std7.png",
	    "std8.png","std9.png",
	    "yellowstd0.png", "yellowstd1.png","yellowstd2.png", "yellowstd3.png",
	    "yellowstd4.png", "yellowstd5.png", "yellowstd6.png", "yellowstd7.png",
	    "yellowstd8.png", "yellowstd9.png",
	    "huge0.png", "huge1.png",
	    "huge2.png", "huge3.png", "huge4.png", "huge5.png", 
	    "huge6.png", "huge7.png", 
	    "huge8.png", "huge9.png"};
	
    /**
     * Interrupted by shutdownGame when it is not null.
     */
    private Thread fGameThread;
 
    /**
     * The outside pattern is loaded only when a library is given; the hall of fame may be null,
     * and init checks for that before using it.
     */
    public TTSoloGameView(EventBus bus, TTGame aGame, Thread aGameThread, HallOfFame aSoloHallOfFame, Dimension aDimension, Dimension aNominalSize, ImageLibrary aLibrary)
    {
        super(aGame, aDimension, aNominalSize,aLibrary);
        pattern = aLibrary != null ? aLibrary.get("img/T2R-outside-pattern.jpg") : null;
        fGameThread = aGameThread;
        this.bus = bus;
        fHallOfFame = aSoloHallOfFame;
        fOnExitGoToHallOfFame = false;
    }
    
    /* Initialization */
    public void init() throws IOException
    {
    	log.debug("TTSoloGameView init");    	
    	fUseNewTooltips = true;

    	// Images load before super.init, and named controls are looked up only after it returns;
    	// the F5 reload in keyPressed reruns this whole method, so it has to tolerate running more
    	// than once.
    	initImages();
    	
    	super.init();
    	
    	fClockLabel = (TextControl)getControlByName("clock");
    	
    	// Both dialogs start hidden and are opened later by askTunnel and showAudioSettingsDialog.
    	setGroupVisible("tunnelpay", false);
    	setGroupVisible("sound", false);
        
        // initialize checkbox with preferences
        StateButtonControl cbox= (StateButtonControl)getControlByName("help.check");
        // The checkbox means "don't show again", so its state is the inverse of the show-help
        // preference; the maps u1, u2 and u3 read their own preference. displayHelp(false) then
        // hides every help page and resets fMode to NORMAL.
        if (cbox != null)
        {
        	if (fGame.getMapName().equals("u1") || fGame.getMapName().equals("u2") || fGame.getMapName().equals("u3") )
        	{
        		cbox.setState(!TTAppPreferences.getInstance().showUSA1910StartHelp());
        	}
        	else
        	{
        		cbox.setState(!TTAppPreferences.getInstance().showStartHelp());
        	}

        	displayHelp(false);
        }
        
        // A gain is mapped onto the slider range as gain * (max - min) + min, so a gain of 0.5 on
        // a 0..100 slider gives 50; the musicvol and sfxvol actions reverse this mapping. The sfx
        // slider and both mute buttons are set only when the music slider exists.
        SliderControl vol= (SliderControl)getControlByName("musicvol");
        if (vol != null)
        {
        	float gain = AbstractSoundEngine.getInstance().getMusicGain();
        	vol.setValue(gain * (vol.getMax() - vol.getMin()) + vol.getMin());
        	
        	vol= (SliderControl)getControlByName("sfxvol");
        	gain = AbstractSoundEngine.getInstance().getSFXGain();
        	vol.setValue(gain * (vol.getMax() - vol.getMin()) + vol.getMin());
        	
        	StateButtonControl musicmute= (StateButtonControl)getControlByName("musicmute");
        	musicmute.setState(AbstractSoundEngine.getInstance().getMusicMute());
        	
        	StateButtonControl sfxmute= (StateButtonControl)getControlByName("sfxmute");
        	sfxmute.setState(AbstractSoundEngine.getInstance().getSFXMute());
        }
        
        // The avatar preference doubles as the player's color, and the background groups shown
        // depend on that color.
        int playerColor = initializeMyPlayerColor();
       	Player me = fGame.getMe();
       	me.setColor(playerColor);
       	setBackgroundColor(me);
       	
        setGroupVisible("opponents", false);
        // The background is reapplied whenever the player list changes, so a changed color for
        // "me" shows up right away.
        fGame.addPlayerListChangeListener (new PlayerListChangeListener() {
			public void playerChanged(List<Player> players) {
				setBackgroundColor(fGame.getMe());
			}
		});

        fInstructions = new IngameInstructionsPopup(fGame, bus, (TextControl) getControlByName("dialogBar.text"), 
				getControlByName("dialogBar"), getStrings());
        
        // Clears the hall of fame's record of the latest entry before this game starts.
        if (fHallOfFame != null) {
        	fHallOfFame.resetLastestEntryIndex();
        }
    }
    
    public int initializeMyPlayerColor() {
    	int myColor = TTAppPreferences.getInstance().getAvatar();
    	
    	return myColor;  	
    }
    
    /**
     * Hides every colored background and then shows only the group "<color>.background" for the
     * player's AvatarColor. Stations are hidden only when a map is loaded and it has none; with no
     * map they keep their state.
     */
    public void setBackgroundColor(Player player) {
    	// Set color of myself
       	setGroupVisible("colored.backgrounds", false);
       	setGroupVisible(String.format("%s.background",AvatarColor.valueFor(fGame, player)), true);
    	
       	/* Hide the station controls if the map has no stations */
       	if (fGame.getMap() != null && ! fGame.getMap().hasStations())  {
			setGroupVisible("stations", false);
    	}

    }

    public String getUIFile()
    {
    	return getUIFile("solo");
    } 
    
    public String getMessageFile()
    {
    	return getMessageFile("");
    }

    /**
     * Train card file names come from the UI string list "trainscards.<map>", so the map "eu"
     * reads the key "trainscards.eu".
     */
    public void initImages() {
    	super.initImages();

    	String mapName = fGame.getMapName();
    	String[] filenames = fUI.getStrings(String.format("trainscards.%s", mapName));
        loadTrainCardImages(filenames);
        
        fCardBack = GameHelper.loadImage("img/T2R_traincard_us_back.png");
        fSmallCity = GameHelper.loadImage("img/medcity.gif");
        fHugePlus = GameHelper.loadImage("img/hugeplus.png");
        fTrainCardShadow = GameHelper.loadImage("img/T2R_traincard_shadow.png");
    }

    /**
     * F5 clears the running flag, the modal layer and all controls, then reinstalls the UI and
     * reruns init; any exception during this is only logged. F6 only recomputes the layout.
     */
    public void keyPressed(KeyEvent e)
    {
    	if (e.getKeyCode() == KeyEvent.VK_F5)
    	{	// reload the UI
    		try
    		{
    			fIsRunning= false;
    			resetModalLayer();
    			removeAllControls();
    			installUI();
    			init();
    		}
    		catch (Exception ex)
    		{
    			log.error("ex", ex);
    		}
    	}
    	else if (e.getKeyCode() == KeyEvent.VK_F6)
    	{	// redo the layout
    		invalidateLayout();
    	}
    	else if (e.getKeyCode() == KeyEvent.VK_ENTER && fMode == TUNNEL)
    	{	// just yes on return
    		// Enter sends the dialog's confirm action with a null source; the TUNNEL and SOUND
    		// branches of actionPerformed don't require a Control source, so this still works.
    		actionPerformed(null, "tunnelpayyes", e);
    	} 
    	else if (e.getKeyCode() == KeyEvent.VK_ENTER && fMode == SOUND)
    	{	// just ok on return
    		actionPerformed(null, "dialog.audio.ok", e);
    	} 
    	else
    	{
        	super.keyPressed(e);
    	}
    }

    /* Paint */
    @Override
    public synchronized void paint(GraphicContext g)
    {
    	// Drawing order: the clock is updated first, then the base view, the balloon over it, and
    	// the instructions last so that they sit on top.
    	updateClock();
    	
        super.paint(g);
        
        displayCurrentBalloon(g);

        // Display the instructions on top of everything
        fInstructions.paint();
    }

	/**
	 * updateClock uses this as a 500 ms throttle: calls at t and at t+300 update the label only
	 * once. Because it starts at 0, the first call always updates.
	 */
	private long lastNow;
    private final SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
	public void updateClock() {
        // update game clock
        long now = System.currentTimeMillis();
        if (now - lastNow >= 500) {
        	lastNow= now;
        	fClockLabel.setText( clockFormat.format(new Date()));
        } 	 
	}
	
    /**
     * For players other than "me", the done-ticket count is recomputed first. Tickets in progress
     * are total minus done, so 5 tickets with 2 done shows 3. The station counter and the
     * color-specific station panel are made visible only when the game has stations.
     */
    public void setCounters(TTPlayer player)
    {
        if (player != fGame.getMe()) 
        	player.computeNumberDoneTickets();
        setCounterValue(player.getNbTickets()-player.getNbDoneTickets(), "tickets.hand.inprogress");
        setCounterValue(player.getNbDoneTickets(), "tickets.hand.completed");
    	setCounterValue(player.getScore(), "my.score.counter");
    	setCounterValue(player.getNbTrainCar(), "my.trains.counter");
        setCounterValue(player.getNbWagonCards(), "my.cards.counter");
        
		if (fGame.hasStations()) {
        	Control textControl = setCounterValue(player.getNbStations(), "my.station.counter");
			Control stationsPanel = getControlByName(String.format("%1$s.station.panel",AvatarColor.valueFor(fGame, player)));
			textControl.setVisible(true);
			stationsPanel.setVisible(true);
		} 
    }

	private void displayCurrentBalloon(GraphicContext g) {
        if (currentBalloon != null) {
        	currentBalloon.display(this, g);
        }
	}    
    
    // ┌──────────────────────────────────────────────────────────────────────┐ //
    // │                                                                      │ //
    // │                               Slots                                  │ //
    // │                                                                      │ //
    // └──────────────────────────────────────────────────────────────────────┘ //
    
    protected Control setCounterValue(int value, String controlName) {
        // Returns the looked-up control even when it is null, in which case no text is set.
        Control ctrl= getControlByName(controlName);
        TextControl control = (TextControl) ctrl;
        if (control != null)
            control.setText(String.format("%d", value));
        return ctrl;
    }
    
    /**
     * Aborts the game before interrupting its thread and stopping animation; the animation flags
     * are logged before and after abortAnimation.
     */
    public void shutdownGame()
    {
    	fGame.abort();

		if (fGameThread != null)
			fGameThread.interrupt();
    	
    	log.debug("aborting animation: " + fAnimate + " ab " + fAnimationAborted);
		abortAnimation();        
		log.debug("aborting animation: " + fAnimate + " ab " + fAnimationAborted);
    }

	public void actionPerformed(Object aSource, String anAction, InputEvent event)
    {
		System.out.println("got acp: " + anAction);
		super.actionPerformed(aSource, anAction, event);
    	if (isConsumed(event) )
    		return;
    	// Runs only after startEndOfGameAnimations has created these controls, and only for
    	// actions the superclass left unconsumed.
    	if ( fEndOfGameControls != null) {
    		fEndOfGameControls.actionPerformed(aSource,anAction,event);
    	}
    	if (isConsumed(event) )
    		return;

    	// "back" cancels the open tunnel or audio dialog, otherwise asks to leave the game
		if (anAction != null && anAction.equals("back")) {
    		if (fMode == TUNNEL) {
    			anAction= "tunnelpayno";
    		} else if (fMode == SOUND) {
    			anAction= "dialog.audio.ok";
    		} else 
    			this.askConfirmationAndQuitGame(event);
    	}	
    	if (isConsumed(event) )
    		return;
    	
		// Now handle actions based on current mode
		if (anAction != null && fMode == TUNNEL && (anAction.equals("tunnelpayyes") || anAction.equals("tunnelpayno"))) {
    		fMode= NORMAL;

    		closeDialog("tunnelpay");
    		
    		Checkbox cb= (Checkbox)getControlByName("tunnelpaycb");
    		
    		boolean tunnels= fGame.getMap().hasTunnelCards() && fGame.getTTMe().getNbTunnel() > 0;
    		boolean prefer= cb.getState();
    		boolean yes= anAction.equals("tunnelpayyes");

    		if ( tunnels && prefer && yes)
    			fGame.buildTunnel(2);
    		if ( (tunnels && !prefer || !tunnels) && yes)
    			fGame.buildTunnel(1);
    		else if ( !yes )
    			fGame.buildTunnel(0);
    		fGame.releaseFromUserAction();
    	} else if (anAction != null && fMode >= HELP_START && fMode <= HELP_END) {
    		if (anAction.equals("help.ok"))
    			showHelp(false);
        	else if (anAction.equals("help.prev"))
        	{
        		setGroupVisible("help"+(fMode-HELP_START+1), false);
        		fMode--;
        		if (fMode <= HELP_START)
        		{
        			fMode= HELP_START;
        			ButtonControl prev= (ButtonControl)getControlByName("help.prev");
        			prev.setEnabled(false);
        		}
        		ButtonControl next= (ButtonControl)getControlByName("help.next");
        		next.setEnabled(true);
        		setGroupVisible("help"+(fMode-HELP_START+1), true);
        	}
        	else if (anAction.equals("help.next"))
        	{
        		setGroupVisible("help"+(fMode-HELP_START+1), false);
        		fMode++;
        		int last= TTSoloGameView.HELP_END;
        		if (fGame.getMapName().equals("us"))
        			last=  HELP_0 + 2;
        		else if (fGame.getMapName().equals("eu"))
        			last=  HELP_0 + 3;
        		if (fMode >= last)
        		{
        			fMode= last;
        			ButtonControl next= (ButtonControl)getControlByName("help.next");
        			next.setEnabled(false);
        		}
        		ButtonControl prev= (ButtonControl)getControlByName("help.prev");
        		prev.setEnabled(true);
        		setGroupVisible("help"+(fMode-HELP_START+1), true);
        	}
    	} else if (anAction != null && fMode == SOUND) {
    		if (anAction.equals("dialog.audio.ok")) {
    			fMode= NORMAL;
    			closeAudioSettingsDialog();
    			startAnimation();
    		}
    		else if (anAction.equals("musicmute"))
    		{
    			// Toggles the music mute, restarts the map music only when music is now unmuted,
    			// and saves the new mute state as a preference.
    			AbstractSoundEngine.getInstance().changeMuteMusic();
    			if (!AbstractSoundEngine.getInstance().getMusicMute())
    			 TTApplication.playMapMusic(fGame.getMapName(), 120);
    			TTAppPreferences.getInstance().setMusicMute(AbstractSoundEngine.getInstance().getMusicMute());
    		}
    		else if (anAction.equals("sfxmute"))
    		{
    			AbstractSoundEngine.getInstance().changeMuteSFX();
    			TTAppPreferences.getInstance().setSFXMute(AbstractSoundEngine.getInstance().getSFXMute());
    		}
    		else if (anAction.equals("musicvol"))
    		{
    			SliderControl vol= (SliderControl)getControlByName("musicvol");

    	        // This reverses the mapping used in init: the slider position relative to its
    	        // range becomes the gain that is applied and stored.
    	        float val = (vol.getValue() - vol.getMin())/(vol.getMax() - vol.getMin());
    	        AbstractSoundEngine.getInstance().setMusicGain(val);
    	        TTAppPreferences.getInstance().setMusicVolume(val);
    		}
    		else if (anAction.equals("sfxvol"))
    		{
    			SliderControl vol= (SliderControl)getControlByName("sfxvol");

    	        float val = (vol.getValue() - vol.getMin())/(vol.getMax() - vol.getMin());
    	        AbstractSoundEngine.getInstance().setSFXGain(val);
    	        // When the action comes with no input event, sound 31 is stopped and then played
    	        // again, so a repeated preview restarts rather than overlapping.
    	        if (event == null)
    	        {
    	        	fGame.getSoundManager().stop(31);
    	            fGame.getSoundManager().play(31);
    	        }
    	        TTAppPreferences.getInstance().setSFXVolume(val);
    		}
    	} else if (anAction != null && aSource instanceof Control) {  		
    		if (anAction.equals("bell")) {
    			GameHelper.enableBell(!GameHelper.isBellEnabled());
    		} else if (anAction.equals("help")) {
    			bus.post(new RulesHelpEvent(fGame.getMapName()));
    		} else if (anAction.equals("audio.settings")) {
    			// Entering SOUND mode stops animation; "dialog.audio.ok" later returns to NORMAL
    			// and restarts it.
    			fMode = SOUND;
    			stopAnimation();
    			showAudioSettingsDialog();
    		} else if (anAction.equals("chooser.done")) {
    			bus.post(new DismissEvent(true));
    			AbstractTicketChooser tc= (AbstractTicketChooser)getControlByName("ticketchooser");
    	    	log.debug("Chooser.done: " + tc.getSelectedCards());
    			fGame.sendKeptTickets(tc.getSelectedCards());  
    			postTicketEvent();
    		} else if (anAction.equals("colorchooser.done")) {
    			ColorCardControl tc= (ColorCardControl)getControlByName("colorcardchooser");
    	    	log.debug("colorchooser.done: " + tc.getSelectedCards());
    	    	// A tunnel is claimed only when the color chooser is visible and has a selection,
    	    	// and only with the first selected card.
    	    	if (tc.isVisible()  && tc.getSelectedCards().size() > 0)
    	    		fGame.claimTunnel(tc.getSelectedCards().get(0));
    		} else if (anAction.equals("startb.action")) {
    			// The start groups are hidden before the game is asked to start.
    			setGroupVisible("start", false);
    			setGroupVisible("startprogress", false);
    			setGroupVisible("startbutton", false);

    			fGame.askForStart();
    		} else if (anAction.equals("help.up")) {
    			HelpControl help = (HelpControl) getControlByName("help");
    			help.up();
	    	} else if ( anAction.equals("help.down")) {
	    		HelpControl help = (HelpControl) getControlByName("help");
	    		help.down();
    		} else if (anAction.equals("TicketRotate")) {
    			postTicketEvent();    			
    		}
    	}
    }	
    
	/**
	 * Posts nothing when there is no bus or no "tickets" control; otherwise it posts the ticket
	 * now on top.
	 */
	private void postTicketEvent() {
		if (bus != null) {
			AbstractTicketsControl c = (AbstractTicketsControl) getControlByName("tickets");
			if (c != null)
				bus.post(new ChangedTicketEvent(c.getTopmostTicket()));
		}
	}
	
	/**
	 * Does nothing while another dialog is shown. Otherwise it opens a yes/no dialog and consumes
	 * the event at once; the game is shut down later, only if the callback reports confirmation.
	 */
	public void askConfirmationAndQuitGame(InputEvent event) {
    	log.debug("leave game by back");
		if (! isDialogShown()) {
			yesno(fStrings.getString("yesno.leave.title"),fStrings.getString("yesno.leave.text"), new View.ConfirmationDialogCallback() {				
				@Override
				public void call(boolean confirmed) {
					if (confirmed) {
						shutdownGame();  
					}
				}
			});
			consume(event);
		}
	}
    
    // ┌──────────────────────────────────────────────────────────────────────┐ //
    // │                                                                      │ //
    // │                           Control setup                              │ //
    // │                                                                      │ //
    // └──────────────────────────────────────────────────────────────────────┘ //

    public Control createControlImpl(String aType, String aName, UIProperties anUI, UIProperties aStrings)
    {
    	// Type names are matched case-insensitively to this application's controls, and unknown
    	// types fall through to the superclass. The board and player controls are registered on
    	// the bus so that they receive posted events. The hbox variant reports every mouse press
    	// as unhandled.
    	if (aType.equalsIgnoreCase("other"))
        	return new AppOtherPlayersControl(this, aName, anUI, aStrings);
		else if (aType.equalsIgnoreCase("appboard"))
		{
			BoardControl boardControl = new BoardControl(this, aName, anUI, aStrings);
			bus.register(boardControl);
			return boardControl;
		}
		else if (aType.equalsIgnoreCase("miniplayer"))
			return new MiniPlayerControl(this, aName, anUI, aStrings);
		else if (aType.equalsIgnoreCase("myavatar"))
			return new PlayerAvatarControl(this, aName, anUI, aStrings);
		else if (aType.equalsIgnoreCase("start"))
			return new AppStartGameControl(this, aName, anUI, aStrings);
		else if (aType.equalsIgnoreCase("tickets"))
			return new AppTicketsControl(this, aName, anUI, aStrings);
		else if (aType.equalsIgnoreCase("deck"))
			return new AppDeckControl(this, aName, anUI, aStrings);
		else if (aType.equalsIgnoreCase("ticketchooser"))
			return new AppTicketChooserControl(this, aName, anUI, aStrings);
		else if (aType.equalsIgnoreCase("cards.pile"))
			return new CardsPileControl(this, aName, anUI, aStrings);
		else if (aType.equalsIgnoreCase("tunnel"))
			return new AppTunnelControl(this, aName, anUI, aStrings);
		else if (aType.equalsIgnoreCase("player"))
		{
			AppPlayerControl pc= new AppPlayerControl(this, aName, anUI, aStrings);        
			bus.register(pc);
			return pc;
		}
		else if (aType.equalsIgnoreCase("hbox"))
	        return new HBoxControl(this, aName, anUI, aStrings) {

				public boolean mousePressed(MouseEvent e) {
					return false;
				}        	
	        };

		return super.createControlImpl(aType, aName, anUI, aStrings);
    }
    
    /**
     * Loops over the length of fBigNumbersImages and fills all three arrays with the same digit
     * index: for i = 3 that is yellowstd3.png, std3.png and huge3.png.
     */
    public void initDigitsImages()
    {
    	for (int i = 0; i < fBigNumbersImages.length; i++) {
			fBigNumbersImages[i] = GameHelper.loadImage("img/" + fNumberImageNames[i+10]);
			fStandardNumbersImages[i] = GameHelper.loadImage("img/" + fNumberImageNames[i]);
			fHugeNumbersImages[i] = GameHelper.loadImage("img/" + fNumberImageNames[i+20]);

		}
    	fHugeNumberShadow = GameHelper.loadImage("img/T2R-ingame-number-shadow.png");
    }

   
    /**
     * The open dialog is killed before the superclass shuts the view down.
     */
    public void shutdown()
    {
    	killDialog();
    	super.shutdown();
    }

    /**
     * The mode is set to TUNNEL before the dialog is filled in. The preference checkbox is shown,
     * enabled and ticked only when the map uses tunnel cards, the player holds some, and the newly
     * drawn cards are not all tunnel cards.
     */
    public void askTunnel(TTRoute aRoute, Hand aTunnelDeck, Hand aNewTrainCard)
    {
 	   	fMode= TUNNEL;

    	StaticTextControl text= (StaticTextControl)getControlByName("tunnelpaytext");
    	if (text != null)
    	{
   	    	text.setText(format(fStrings.getString("yesno.text.2"), new Object[] {null, aRoute, aTunnelDeck, aNewTrainCard}));
   	    	openDialog("tunnelpay");
  	    	boolean res=  (fGame.getMap().hasTunnelCards()) && fGame.getTTMe().getNbTunnel() > 0 
  	    			&& aNewTrainCard.getNbTunnel() != aNewTrainCard.size();
   	    	Checkbox cb= (Checkbox)getControlByName("tunnelpaycb");
   	    	cb.setVisible(res);
   	    	cb.setEnabled(res);
   	    	cb.setState(res);
    	}
    }
    
    /**
     * Does nothing unless the tunnel dialog is still pending; in that case it closes the dialog
     * and builds with 0, the same as answering "no".
     */
    public void finishAskTunnel() {   	   	
     	if (fMode == TUNNEL) {
        	fMode= NORMAL; 
        	setGroupVisible("tunnelpay", false);	// close it
			fGame.buildTunnel(0);
    	}
    }

    /* Displays the help panel */
    public void showHelp(boolean display)
    {
    	StateButtonControl cbox= (StateButtonControl)getControlByName("help.check");
        if (cbox != null)
        {
        	if (display) {
        		setModalLayer(1);
        		stopAnimation();
        		
        		displayHelp(true);
        	} else if (helpDisplayed()) {
        		displayHelp(false);
        		TTAppPreferences.getInstance().setShowStartHelp(!cbox.getState());
        		TTAppPreferences.getInstance().setShowUSA1910StartHelp(!cbox.getState());	// same setting for usa1910
        		resetModalLayer();
        		startAnimation();
            	fGame.releaseFromUserAction();
        	}
        }  	
   }
    
    public boolean helpDisplayed() {
		return fMode >= HELP_START && fMode <= HELP_END;
    }
    
    /**
     * The start page depends on the map: "us" opens at HELP_0 (help1), "eu" at HELP_0+3, "ch" at
     * HELP_0+4, and uN at HELP_0+4+N, so "u2" gives 9, which is help7. Any other map name leaves
     * fMode as it was. The prev and next buttons are enabled to match.
     */
    protected void displayHelp(boolean display)
    {
    	if (display) {
    		fTooltipsEnabled = true;
			if (fGame.getMapName().equals("us")) {
				fMode= HELP_0;
				ButtonControl prev= (ButtonControl)getControlByName("help.prev");
				prev.setEnabled(false);
				ButtonControl next= (ButtonControl)getControlByName("help.next");
				next.setEnabled(true);
			}
    		if (fGame.getMapName().equals("eu")) {
    			fMode= HELP_0+3;
    			ButtonControl prev= (ButtonControl)getControlByName("help.prev");
    			prev.setEnabled(true);
    			ButtonControl next= (ButtonControl)getControlByName("help.next");
    			next.setEnabled(false);
    		}
			if (fGame.getMapName().equals("ch")) {
				fMode= HELP_0 + 4;
				ButtonControl prev= (ButtonControl)getControlByName("help.prev");
				prev.setEnabled(true);
				ButtonControl next= (ButtonControl)getControlByName("help.next");
				next.setEnabled(false);
			}
			if (fGame.getMapName().equals("u1") || fGame.getMapName().equals("u2") || fGame.getMapName().equals("u3") ) {
				log.debug("u" + Integer.parseInt(fGame.getMapName().substring(1)));
				fMode= HELP_0 + 4 + Integer.parseInt(fGame.getMapName().substring(1));
				ButtonControl prev= (ButtonControl)getControlByName("help.prev");
				prev.setEnabled(true);
				if (!fGame.getMapName().equals("u3")) {
					ButtonControl next= (ButtonControl)getControlByName("help.next");
					next.setEnabled(true);
				} else {
					ButtonControl next= (ButtonControl)getControlByName("help.next");
					next.setEnabled(false);
				}
			}

			log.debug("fMode: " + fMode);

			int onidx= fMode-HELP_START+1;
			// All eight page groups are hidden before the selected one is shown, so a page left
			// over from an earlier visit cannot stay visible.
			for (int i = HELP_START; i <= HELP_END; i++) {
				log.debug("GROUP : " + (i-HELP_START+1) + " invisible");
				setGroupVisible("help"+(i-HELP_START+1), false);
			}
			setGroupVisible("help"+onidx, true);
			log.debug("GROUP : " + onidx + " visible");
			
			PasswordWindow w= (PasswordWindow)getControlByName("help.back");
			w.resetFrame();
		} else {
			// Hiding help also switches tooltips off and removes any tooltip already shown.
			for (int i=HELP_START; i<=HELP_END; i++)
				setGroupVisible("help"+(i-HELP_START+1), false);
			fMode= NORMAL;
			fTooltipsEnabled = false;
			hideTooltip();
		}
    }
 
    /**
     * A tooltip exists only while fTooltipsEnabled is true, which displayHelp(true) sets. The
     * source is asked for its text with a fresh Point at 0,0, and null text means no tooltip.
     */
    public Control  createTooltip(Control aSource)
    { 	    	
    	Point mouse= new Point();
    	if (fTooltipsEnabled && aSource.getTooltipText(mouse) != null) {
    		TooltipControl tooltip= new TooltipControl(this, "tooltip", fUI, fStrings);
    		tooltip.setVisible(true);
    		tooltip.setText(aSource.getTooltipText(mouse));

    		return tooltip;
    	}
    	return null;
    }


	public boolean isDisplayHelp() {
		return false;
	}

	public void setDisplayHelp(boolean b) {
		
	}
	
	/*************
	 * T U T O R I A L B A L L O O N S
	 *****************************************************************************/
	
	public void showTutorialBalloon(String balloon, TutorialPosition position, Object... args) {
		// The message is the localized format string filled with the resolved args. The three
		// overloads differ only in placement: an absolute position, relative to a control, or
		// relative to a rectangle inside a control.
		log.debug("Displaying: {} with {}",balloon, args);

		String msg = String.format(fStrings.getString(balloon),parseArgs(args));
		dismissBalloon();
		currentBalloon = new AbsoluteBalloonFactory(this,msg, position);
		currentBalloon.setup();
	}
	

	public void showTutorialBalloon(String balloon, Control c, Object... args) {
		log.debug("Displaying: {} with {}",balloon, args);
		String msg = String.format(fStrings.getString(balloon),parseArgs(args));
		dismissBalloon();
		currentBalloon = new ControlRelativeBalloonFactory(this, msg, c);
		currentBalloon.setup();
		
	}

	public void showTutorialBalloon(String balloon, Rectangle part, Control c, Object[] args) {
		log.debug("Displaying: {} with {}",balloon, args);
		String msg = String.format(fStrings.getString(balloon),parseArgs(args));
		dismissBalloon();
		currentBalloon = new SubcontrolRelativeBalloonFactory(this, msg, c,part);
		currentBalloon.setup();
	}



/**
 * Any String argument that starts with "card." is replaced by its localized text; all other
 * arguments pass through unchanged, in the same positions.
 */
private Object[] parseArgs(Object[] args) {
	Object[] results = new Object[args.length];
	for (int i = 0; i < args.length; i++) {
		Object o = args[i];
		results[i] = o;
		if (o instanceof String) {
			if (((String) o).startsWith("card.")) {
				results[i] = fStrings.getString((String)o);
			}
		}
	}
	return results;
}

	/**
	 * Dismisses the current balloon if there is one and always clears the field, so paint stops
	 * drawing it.
	 */
	public void dismissBalloon() {

		if (currentBalloon != null) 
			currentBalloon.dismiss();
		currentBalloon = null;
	}
	
	
	/*
	 * Dismiss the balloon when dragging or clicking
	*/

	@Override
    public synchronized void mouseDragged(MouseEvent e) {
		// After normal drag handling, a plain DismissEvent is posted only when a balloon is shown
		// and a mouse action or drag source is active.
		super.mouseDragged(e);
        if (currentBalloon != null && (fCurrentMouseAction != null || fDADSource != null) && bus != null) {
        	bus.post(new DismissEvent());
        }
    }
	
	@Override
	public synchronized void mouseClicked(MouseEvent e) {
		// Clicks that trigger actions post DismissEvent(true) before the base handling runs. If a
		// balloon is still up afterwards, a click inside "tuto-back" posts another one.
		if (currentBalloon != null && bus != null) {
			if (Control.shouldTriggerAction(e))
				bus.post(new DismissEvent(true));
		}			
		super.mouseClicked(e);
		if (currentBalloon != null) {
			Control base = getControlByName("tuto-back");
        	if (bus != null && base != null &&	base.getBounds().contains(e.getPoint())) {
        		bus.post(new DismissEvent(true));
        	}	
		}
	}
	
	/**
	 * Only the first call creates and starts the end-of-game controls; later calls do nothing.
	 */
	public void startEndOfGameAnimations() {
		if (fEndOfGameControls == null) {
			fEndOfGameControls = new EndOfGameControls(fGame,this,fHallOfFame);
			fEndOfGameControls.startAnimations();
		}
	}



	public Pixmap getTrainCardShadow() {
		return fTrainCardShadow;
	}
	public boolean isDragAndDropping() {
		return fDADTracker != null;
	}
	public Object getDragAndDropObject() {
		return fDADObject;
	}
	
	@Override
	public Pixmap getHugeNumberShadow() {
		return fHugeNumberShadow;
	}
	public void setOnExitGoToHallOfFame() {
		fOnExitGoToHallOfFame = true;
	}
	/**
	 * Leads to HALL_OF_FAME, carrying whether the game is solo, only after setOnExitGoToHallOfFame
	 * has been called; otherwise it returns the default next state.
	 */
	public ApplicationWorkflow.State getNextState(ApplicationWorkflow.State defaultNextState) {
		ApplicationWorkflow.State nextState;
		if (fOnExitGoToHallOfFame) {
			nextState = ApplicationWorkflow.State.HALL_OF_FAME;
			nextState.setData(fGame.isSoloGame());
		} else {
			nextState = defaultNextState;
		}
		return nextState;
	}
	
	public void showAudioSettingsDialog() {
        // The modal layer is saved here so that closeAudioSettingsDialog can restore whatever
        // layer was active before the dialog opened.
        fBeforeAudioDialogModalLayer = getModalLayer();
		openDialog("dialog.audio");
	}	
	public void closeAudioSettingsDialog() {
		closeDialog("dialog.audio");
		setModalLayer(fBeforeAudioDialogModalLayer);
	}
}
