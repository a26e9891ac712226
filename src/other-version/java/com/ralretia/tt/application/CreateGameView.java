/*
 * Lets the player pick a map, solo or online mode, a player count and tutorial or ranked options,
 * saving the mode, counts and toggles to TTAppPreferences and reflecting them in the UI. Mode
 * changes flow through modeHasChanged, which stores the mode, swaps the solo and online player
 * selectors, rebuilds their selection from the stored minimum and maximum and updates tutorial and
 * ranked visibility. Pressing play ends in goOnline, go or video, each of which sets fMenuItem,
 * attaches the game settings as its data and calls notifyAll. Controls are looked up by name once
 * and cached in fields.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.ButtonControl;
import com.ralretia.applet.GameHelper;
import com.ralretia.applet.ImageControl;
import com.ralretia.applet.RadioButtonGroupControl;
import com.ralretia.applet.StateButtonControl;
import com.ralretia.applet.View;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.steam.SteamClient;
import com.ralretia.tt.applet.SoundManager;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.util.Log;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateGameView extends AbstractCreateGameView {
	private static Logger log = LoggerFactory.getLogger(CreateGameView.class);

	/**
	 * Index values of the mode radio group: index 0 is solo, index 1 is online.
	 */
	public static final int SOLO_MODE = 0;
	public static final int ONLINE_MODE = 1;
	/**
	 * Settings of the last solo game started; goOnline clears it.
	 */
	private SoloGame fSoloGame;
	/**
	 * Mirrors the stored show-start-help preference; initializeTutorialButton loads it and
	 * setShowTutorial updates both copies.
	 */
	private boolean fShowTutorial;
	private boolean fRanked;
	private boolean fCanPlayerOnline;

    private RadioButtonGroupControl fRadioButtons;
	private StateButtonControl fTutorialButton;
	private StateButtonControl fRankedButton;
	private RadioButtonGroupControl fSoloPlayersRadioButtons;
	private RadioButtonGroupControl fOnlinePlayersRadioButtons;

	
	public CreateGameView(LocalRights localRights, UserAgentImpl userAgent, boolean canPlayOnline, SteamClient steamClient, Dimension size, Dimension nominal, ImageLibrary imageLibrary, SoundManager soundManager) {
		super(localRights, userAgent, steamClient, size, nominal, imageLibrary, soundManager);
		fCanPlayerOnline = canPlayOnline;
	}
	
	@Override
	public void startPostInitAnimations() {
		super.startPostInitAnimations();
		
		// Slides the settings panel in from the right, after the superclass animations have been
		// started.
		int panelAnimationDuration = 800;
		slideInControlFromRight("creategame.panel", panelAnimationDuration, TimeUnit.MILLISECONDS).start();
	}
	
	@Override
	public void init() throws IOException {
		// Any exception, including an IOException from super.init, is logged and swallowed, so a
		// failure leaves the view partly set up instead of propagating.
		try {
			Log.logDebug("CreateGameView init");
			super.init();
			
			// initModes below reselects the stored mode, and setMode then runs
			// resetPlayersSelectors a second time with that mode in place.
			resetPlayersSelectors();
			initModes(fCanPlayerOnline);
			initializeTutorialButton();
			
			initSelectedGame();

            Log.logDebug("end of init");
        } catch (Exception e) {
            Log.logDebug(e);
        }
	}
	
	/**
	 * Rebuilds both player selectors from the stored counts: the solo group selects index max-2,
	 * since index 0 is 2 players, and the online group selects index min-1 when min equals max,
	 * else index 0, which changeOpponentsCount reads as any count from 2 up to the map's limit.
	 * For example min 3 and max 3 select online index 2, and min 2 with max 5 selects index 0.
	 */
	private void resetPlayersSelectors() {
		int minimumPlayers = TTAppPreferences.getInstance().getMinimumPlayers();
		int maximumPlayers = getSelectedMaxPlayersCount();
        getSoloPlayersRadioButton().setSelected(maximumPlayers-2);
        getOnlinePlayersRadioButton().setSelected(minimumPlayers == maximumPlayers ? minimumPlayers-1 : 0);
        
        // Check if we have 4 or 5 players avalaible when 3 were previously selected
        // and update the UI.
        boolean mapSupports5Players = getSelectedGame().getMaxPlayers() >= 5;
        boolean mapSupports4Players = getSelectedGame().getMaxPlayers() >= 4;

        // Solo indices 2 and 3 are 4 and 5 players, and online indices 3 and 4 are 4 and 5
        // players, so those entries are disabled when the map allows fewer.
        getSoloPlayersRadioButton().setStatus(3, mapSupports5Players ? RadioButtonGroupControl.State.NORMAL : RadioButtonGroupControl.State.DISABLED);
		getSoloPlayersRadioButton().setStatus(2, mapSupports4Players ? RadioButtonGroupControl.State.NORMAL : RadioButtonGroupControl.State.DISABLED);
	
		getOnlinePlayersRadioButton().setStatus(4, mapSupports5Players ? RadioButtonGroupControl.State.NORMAL : RadioButtonGroupControl.State.DISABLED);
		getOnlinePlayersRadioButton().setStatus(3, mapSupports4Players ? RadioButtonGroupControl.State.NORMAL : RadioButtonGroupControl.State.DISABLED);
        
        enablePlayButtonIfPossible();
	}

	public void initializeTutorialButton() {
		fShowTutorial = TTAppPreferences.getInstance().showStartHelp();
		StateButtonControl button = getTutorialButton();
		button.setState(fShowTutorial);
	}
	
	public StateButtonControl getTutorialButton() {
		// Looked up on first use and cached, so later calls reuse the same control.
		if (fTutorialButton == null) {
			fTutorialButton = (StateButtonControl) getControlByName("tutorial");
		}
		return fTutorialButton;
	}
	
	public void initializeRankedButton() {
		fRanked = TTAppPreferences.getInstance().getRanked();
		StateButtonControl button = getRankedButton();
		button.setState(fRanked);
	}

	public StateButtonControl getRankedButton() {
		if (fRankedButton == null) {
			fRankedButton = (StateButtonControl) getControlByName("ranked");
		}
		return fRankedButton;
	}

	private void initModes(boolean canPlayerOnline) {
		RadioButtonGroupControl button = getModeButton();

		// Without online play the online entry is disabled and solo is forced; otherwise the last
		// stored mode is restored.
		if (!canPlayerOnline) {
			button.setStatus(SOLO_MODE, RadioButtonGroupControl.State.NORMAL);
			button.setStatus(ONLINE_MODE, RadioButtonGroupControl.State.DISABLED);
			setMode(SOLO_MODE);
		} else {
			button.setStatus(SOLO_MODE, RadioButtonGroupControl.State.NORMAL);
			button.setStatus(ONLINE_MODE, RadioButtonGroupControl.State.NORMAL);
			
			int lastMode = TTAppPreferences.getInstance().getGameMode(0);
			setMode(lastMode);
		}
	}

	
	private RadioButtonGroupControl getModeButton() {
		if (fRadioButtons == null)
			fRadioButtons = (RadioButtonGroupControl) (Object) getControlByName("mode");
		return fRadioButtons;
	}
	
	public RadioButtonGroupControl getSoloPlayersRadioButton() {
		if (fSoloPlayersRadioButtons == null)
			fSoloPlayersRadioButtons = (RadioButtonGroupControl) (Object) getControlByName("solo.players");
		return fSoloPlayersRadioButtons;
	}
	
	public RadioButtonGroupControl getOnlinePlayersRadioButton() {
		if (fOnlinePlayersRadioButtons == null)
			fOnlinePlayersRadioButtons = (RadioButtonGroupControl) (Object) getControlByName("online.players");
		return fOnlinePlayersRadioButtons;
	}
	

	/**
	 * Selecting the index does not persist it by itself; modeHasChanged stores it and refreshes
	 * the dependent controls.
	 */
	public void setMode(int mode) {
		getModeButton().setSelected(mode);
		modeHasChanged();
	}

	public void modeHasChanged() {
		int mode = getModeButton().getSelected();
        TTAppPreferences.getInstance().setGameMode(mode);

		setGroupVisible("solo.players", !isOnlineGame());
		setGroupVisible("online.players", isOnlineGame());

		// Runs after the groups are swapped so the selector shown for the new mode reflects the
		// stored counts.
		resetPlayersSelectors();
	
		enableTutorialButtonIfPossible(getSelectedGame());

		enableRankedButtonIfPossible();
    }

	public String getUIFile() {
		return getUIFile("create");
	}
	
	public String getMessageFile() {
		return getMessageFile("create");
	}

    @Override
    public synchronized void actionPerformed(Object source, String action, InputEvent event) {
    	System.out.println("got acp: " + action);
        if (action != null) {
            if (action.equals("play")) {
            	// Online play skips the tutorial prompt; solo asks dialog 1 only when the tutorial
            	// option is on and the map supports it, and a yes answer starts video instead of
            	// go.
            	if (isOnlineGame())
            		goOnline();
            	else 
	            	if (fShowTutorial && canShowTutorial(getSelectedGame()))
	            	{
	                    yesno(1,
	                    		new View.ConfirmationDialogCallback() {
									
									@Override
									public void call(boolean result) {
								        if (!result)
								        	go();
								        else
								        	video();
									}
								});
	            	}
		            else go();
            }
            else if (action.startsWith("mode")) {
            	modeHasChanged();
            }
            else if (action.startsWith("solo.players")) {
            	// Both player groups share changeOpponentsCount, which tells them apart by control
            	// name.
            	changeOpponentsCount((RadioButtonGroupControl)source);
            }
            else if (action.startsWith("online.players")) {
            	changeOpponentsCount((RadioButtonGroupControl)source);
            }
            else if (action.equals("tutorial")) {
            	// The toggle's new state is saved to preferences as well as to fShowTutorial.
            	boolean show = ((StateButtonControl)source).getState();
            	setShowTutorial(show);
            }
            else if (action.equals("ranked")) {
            	boolean show = ((StateButtonControl)source).getState();
            	setRankedGame(show);
            }
            else {
            	super.actionPerformed(source, action, event);
            	/*
            	 * The list of player depends on many things, so to keep consistency,
            	 * we reset the UI if something changes.
            	 */
            	resetPlayersSelectors();
            }
        }
    }

	/**
	 * Must run while this view's monitor is held, as actionPerformed ensures, because notifyAll
	 * otherwise throws IllegalMonitorStateException.
	 */
	public void goOnline() {
		fSoloGame = null;
	
		// Combines the chosen map, the capped maximum from getSelectedMaxPlayersCount and the
		// stored minimum and ranked flag.
		AutoMatchEngine.WantedSettings wantedSettings = new AutoMatchEngine.WantedSettings();
		wantedSettings.map = getSelectedGame();
		wantedSettings.maximumPlayers = getSelectedMaxPlayersCount();
        wantedSettings.minimumPlayers = TTAppPreferences.getInstance().getMinimumPlayers();
        wantedSettings.ranked = TTAppPreferences.getInstance().getRanked();
		
		fMenuItem = ApplicationWorkflow.State.GO_ONLINE;
		// The settings travel as the data of the GO_ONLINE state.
		fMenuItem.setData(wantedSettings);
		notifyAll();
	}
	
	/**
	 * Turns a radio index into a player range: online index 0 means 2 up to the map maximum and
	 * index n means exactly n+1 players, while solo index n means exactly n+2. For example online
	 * index 3 gives 4 to 4, and solo index 1 gives 3 to 3.
	 */
	private void changeOpponentsCount(RadioButtonGroupControl radio) {
		int selected = radio.getSelected();
		int min;
		int max;
		if (radio.getName().equals("online.players"))
		{
			if (selected == 0) {
				min = 2;
				max = getSelectedGame().getMaxPlayers();
			} else {
				min = max = selected + 1; // index 2 means 3 players
			}
		} else {
			min = max = selected + 2; // index 0 means 2 players
		}
		changeOpponentsCount(min, max);
		// Also show error label if needed
		enablePlayButtonIfPossible();
	}
	
	private void changeOpponentsCount(int min, int max) 
	{
        TTAppPreferences.getInstance().setMinimumPlayers(min);
        TTAppPreferences.getInstance().setMaximumPlayers(max);
	}

	private void video() {
		// Copies fShowTutorial without the map check that go applies, since this path starts only
		// from a yes answer to the tutorial prompt.
		fSoloGame = new SoloGame();
		fSoloGame.fMap = getSelectedGame();
		fSoloGame.fRobots = getBotsForSoloGame();
		fSoloGame.tutorial = fShowTutorial;
		
		fMenuItem = ApplicationWorkflow.State.VIDEO;
		fMenuItem.setData(fSoloGame);
		notifyAll();
	}

    private void go() {
        fMenuItem = ApplicationWorkflow.State.GO;
		fSoloGame = new SoloGame();
		fSoloGame.fMap = getSelectedGame();
		fSoloGame.fRobots = getBotsForSoloGame();
		// Tutorial is set only when the option is on and the map allows it, so it is false on any
		// map other than US.
		fSoloGame.tutorial = fShowTutorial && canShowTutorial(fSoloGame.fMap);

		fMenuItem.setData(fSoloGame);
		notifyAll();
    }

	public boolean isOnlineGame() {
		int mode = getModeButton().getSelected();
		// Mode index 1 is online; any other index counts as solo.
		boolean isOnlineGame = mode == ONLINE_MODE;
		return isOnlineGame;
	}

	public void setShowTutorial(boolean show) {
		fShowTutorial = show;
        TTAppPreferences.getInstance().setShowStartHelp(show);
	}

	public void setRankedGame(boolean ranked) {
		fRanked = ranked;
        TTAppPreferences.getInstance().setRanked(ranked);
	}
	
	/**
	 * Builds one entry per opponent, all marked as robots, so with 4 players selected the array
	 * has 3 true entries.
	 */
	private boolean[] getBotsForSoloGame() {
        // -1 because we are playing.
		int maximumPlayers = getSelectedMaxPlayersCount() - 1;
		boolean bots[] = new boolean[maximumPlayers];
		for (int i = 0; i < bots.length; ++i) {
			bots[i] = true;
		}
		return bots;
	}
	
	@Override
	void enablePlayButtonIfPossible() {
		ButtonControl go = (ButtonControl) (Object) getControlByName("start");
		// The button is disabled first and re-enabled only when the selected count fits the map's
		// maximum; otherwise the toomuchplayer message is pushed.
		go.setEnabled(false);

		if (getSelectedMaxPlayersCount() > getSelectedGame().getMaxPlayers())
			pushMessage("toomuchplayer");
		else {
			clearMessage("toomuchplayer");
			go.setEnabled(true);
		}
	}

    /**
     * Caps the stored maximum by the map's limit, so a stored 5 on a map allowing 4 gives 4.
     */
    private int getSelectedMaxPlayersCount() {
    	return Math.min(getSelectedGame().getMaxPlayers(),
    					TTAppPreferences.getInstance().getMaximumPlayers());
    }

	public SoloGame getSoloGame() {
		return fSoloGame;
	}

	/**
	 * Holder passed as the data of the GO and VIDEO states; go and video set every field.
	 */
	public static class SoloGame
	{
		// By default, 4 robots.
		public boolean fRobots[] = new boolean[4];
		public MapSettings fMap = MapSettings.US;
		public boolean tutorial;
	}

	@Override
	protected void selectGame(int game) {
		super.selectGame(game);	
		enableTutorialButtonIfPossible(getSelectedGame());
		enableRankedButtonIfPossible();
		// Per-map keys append the map name, and the character key is resolved to an image path
		// through getProperties.
		String keyskey = String.format("instructions.%s", getSelectedGame().getName());
		showInstructionsFromResources(keyskey);
		
		String characterImageKey = String.format("character.%s", getSelectedGame().getName());
		String characterImagePath = getProperties().getString(characterImageKey);
		showCharacter(characterImagePath);
		
		
	}

	@Override
	protected void showCharacter() {
		// This is done using the "hideCharacterAnimation/showCharacterAnimation" 
		// instead.
	}
	
	private void showCharacter(String imagePath) {
		log.debug("replaceCharacterAnimation : {}" , imagePath);
		Pixmap image = GameHelper.loadImage(imagePath);
		final ImageControl control = (ImageControl)getControlByName("character");
		
		// The image is replaced when the control is hidden or holds a different Pixmap object; the
		// comparison is by reference, not by content.
		if ( (!control.isVisible()) || (control.getImage() != image)) {
			replaceCharacterAnimation(image);
		}
	}
	
	private void replaceCharacterAnimation(final Pixmap image) {
		log.debug("replaceCharacterAnimation : {}" , image);
		final ImageControl control = (ImageControl)getControlByName("character");

		// A visible character is hidden over 400 ms, a 1 ms step swaps the image at its start,
		// then it is shown again over 400 ms; a hidden one gets the image at once and only the 600
		// ms show animation.
		if (control.isVisible()) {
			// A running sequence is stopped first so the old and new sequences do not both drive
			// the control.
			if ((fCharacterAnimation != null)
					&& (fCharacterAnimation.isRunning())) {
				fCharacterAnimation.stop();
			}
			
			fCharacterAnimation = SuccessiveSequence
			.newBuilder()
			.with(hideCharacterAnimation(400, TimeUnit.MILLISECONDS))
			.with(
					new Animator.Builder()
							.setDuration(1, TimeUnit.MILLISECONDS)
							.addTarget(new TimingTargetAdapter() {
								@Override
								public void begin(Animator source) {
									control.setImage(image);
								}
							}))
			.with(showCharacterAnimation(400, TimeUnit.MILLISECONDS))
			.build();

			fCharacterAnimation.start();
		} else {
			control.setImage(image);
			fCharacterAnimation =  showCharacterAnimation(600, TimeUnit.MILLISECONDS);
			fCharacterAnimation.start();
		}
	}


	public void enableTutorialButtonIfPossible(MapSettings map) {
		setGroupVisible("tutorial", canShowTutorial(map));
	}

	protected boolean canShowTutorial(MapSettings map)
	{
		// Only the US map in solo mode offers the tutorial.
		return (map.equals(MapSettings.US)) && (!isOnlineGame());
	}
	
	public void enableRankedButtonIfPossible() {
		setGroupVisible("ranked", isOnlineGame());
	}
	
	@Override
	public void showVariantSetupControls(boolean allowed)
	{
		super.showVariantSetupControls(allowed);
		// Each player group shows only when variant setup is allowed and the current mode matches
		// it.
		setGroupVisible("solo.players", 	allowed && (!isOnlineGame()));
		setGroupVisible("online.players", 	allowed && (isOnlineGame()));
	}
}
