/*
 * Drives the play-setup panel. A mode radio group (solo, online, pass-and-play) decides which
 * player-count group is shown, and each choice is written straight to TTAppPreferences, so the
 * panel reopens in the same state. The play action builds a settings object for the chosen mode,
 * stores it on fMenuItem as a workflow state, and calls notifyAll to wake whatever waits on this
 * view's monitor. Alongside, it runs a store-banner slideshow, a pulsing store button and
 * character fade animations, and it slides the panels out before handing over to the store.
 */
package com.ralretia.tt.application;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.animations.targets.ConstraintTarget;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.RadioButtonGroupControl;
import com.ralretia.ui.controls.StateButtonControl;
import com.ralretia.views.View;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateGameView extends AbstractCreateGameView {

    private static Logger log = LoggerFactory.getLogger(CreateGameView.class);

    /**
     * Values match the item indexes of the "mode" radio group, so getSelected() on that group is
     * compared against them directly.
     */
    public static final int SOLO_MODE = 0;
    public static final int ONLINE_MODE = 1;
    public static final int PASSNPLAY_MODE = 2;

    /**
     * fShowTutorial mirrors the showStartHelp preference and fRanked the ranked preference; their
     * initialize methods load them, and the setters update each field together with its
     * preference.
     */
    private boolean fShowTutorial, fRanked;
    /**
     * Read once from the config; when false, initModes disables the online item and forces solo
     * mode.
     */
    private boolean fCanPlayerOnline;
    /**
     * This control field and the ones below start null; their getters look each control up by name
     * on first use and cache it.
     */
    private RadioButtonGroupControl fRadioButtons;
    private StateButtonControl fTutorialButton;
    private StateButtonControl fRankedButton;
    private RadioButtonGroupControl fSoloPlayersRadioButtons;
    private RadioButtonGroupControl fOnlinePlayersRadioButtons;
    private RadioButtonGroupControl fPassNPlayPlayersRadioButtons;
    /**
     * Built lazily by pulseStoreButton and cancelled in shutdown.
     */
    private SuccessiveSequence fPulseStoreButtonAnimation;
    /**
     * Created by startBannerAnimation; stopBannerAnimation cancels it and sets it back to null, so
     * a second stop does nothing.
     */
    private SuccessiveSequence fBannerSlideShowAnimation;
    /**
     * Banner names from the available.banners property; each name N addresses the control
     * game.banner.N and the group store.banner.N. The slideshow reads element 0 and cycles modulo
     * the length, so it needs at least one entry.
     */
    protected String[] fAvailableStoreBanners;
    /**
     * When set, becomes part of the UI file name chosen in getUIFile.
     */
    private String fPlatformOverideUISuffix;

    public CreateGameView(AbstractCreateGameView.CreateGameViewConfig config) {
        super(config);
        fCanPlayerOnline = config.canPlayOnline;
        fPlatformOverideUISuffix = config.platformOverideUISuffix;
    }

    @Override
    public synchronized void shutdown() {
        // The slideshow and the store-button pulse are stopped before the base shutdown runs.
        stopBannerAnimation();
        if (fPulseStoreButtonAnimation != null) {
            fPulseStoreButtonAnimation.cancel();
        }
        super.shutdown();
    }

    @Override
    public void startPostInitAnimations() {
        super.startPostInitAnimations();
        // The banner panel takes 75 ms longer than the main panel's 800 ms, so it finishes at 875
        // ms and trails slightly behind.
        final int panelAnimationDuration = 800;
        slideInControlFromRight("creategame.panel", panelAnimationDuration, TimeUnit.MILLISECONDS).start();
        final int bannerAnimationDelta = 75;
        slideInControlFromRight("banner.panel", panelAnimationDuration + bannerAnimationDelta, TimeUnit.MILLISECONDS).start();

        pulseStoreButton();
    }

    /**
     * Any exception in setup is caught and logged, so a failed init leaves the view partly set up
     * instead of propagating. Order matters: banners must be loaded before startBannerAnimation
     * indexes them, and initModes ends in modeHasChanged, which resets the player selectors again
     * for the restored mode.
     */
    public void init() throws IOException {
        try {
            log.debug("CreateGameView init");
            super.init();
            StatsTracker.sendView("Play Panel");
            fAvailableStoreBanners = getProperties().getStrings("available.banners");
            resetPlayersSelectors();
            initModes(fCanPlayerOnline);
            initializeTutorialButton();
            startBannerAnimation();
            log.debug("end of init");
        } catch (Exception e) {
            log.error("Could not initialize CreateGameView.", e);
        }
    }

    /**
     * Selects the item in each player-count group that matches the stored preferences and disables
     * items the current map cannot seat. Solo and pass-and-play items start at two players, so
     * index = players - 2; online index 0 stands for a range and index k for exactly k + 1
     * players. Example: map max 4 and stored max 5 give a count of 4, so solo and pass-and-play
     * select index 2; stored min and max both 3 select online index 2, otherwise online shows
     * index 0.
     */
    private void resetPlayersSelectors() {
        final int minimumPlayers = TTAppPreferences.getInstance().getMinimumPlayers();
        final int maximumPlayers = getSelectedMaxPlayersCount();
        getSoloPlayersRadioButton().setSelected(maximumPlayers - 2);
        getOnlinePlayersRadioButton().setSelected(minimumPlayers == maximumPlayers ? minimumPlayers - 1 : 0);
        getPassNPlayPlayersRadioButton().setSelected(maximumPlayers - 2);

        // The top items of each group stay usable only when the map has room: on a three-player
        // map both flags are false, and the four- and five-player items become DISABLED.
        boolean mapSupports5Players = getSelectedGame().getMaxPlayers() >= 5;
        boolean mapSupports4Players = getSelectedGame().getMaxPlayers() >= 4;

        getSoloPlayersRadioButton().setStatus(3,
                                              mapSupports5Players ? RadioButtonGroupControl.State.NORMAL
                                                      : RadioButtonGroupControl.State.DISABLED);
        getSoloPlayersRadioButton().setStatus(2,
                                              mapSupports4Players ? RadioButtonGroupControl.State.NORMAL
                                                      : RadioButtonGroupControl.State.DISABLED);

        getOnlinePlayersRadioButton().setStatus(4,
                                                mapSupports5Players ? RadioButtonGroupControl.State.NORMAL
                                                        : RadioButtonGroupControl.State.DISABLED);
        getOnlinePlayersRadioButton().setStatus(3,
                                                mapSupports4Players ? RadioButtonGroupControl.State.NORMAL
                                                        : RadioButtonGroupControl.State.DISABLED);

        getPassNPlayPlayersRadioButton().setStatus(3,
                                                   mapSupports5Players ? RadioButtonGroupControl.State.NORMAL
                                                           : RadioButtonGroupControl.State.DISABLED);
        getPassNPlayPlayersRadioButton().setStatus(2,
                                                   mapSupports4Players ? RadioButtonGroupControl.State.NORMAL
                                                           : RadioButtonGroupControl.State.DISABLED);

        // Re-checked here because the selection above can change the player count.
        enablePlayButtonIfPossible();
    }

    /**
     * Loads the saved tutorial preference into fShowTutorial and shows it on the toggle.
     */
    public void initializeTutorialButton() {
        fShowTutorial = TTAppPreferences.getInstance().showStartHelp();
        StateButtonControl button = getTutorialButton();
        button.setState(fShowTutorial);
    }

    public StateButtonControl getTutorialButton() {
        if (fTutorialButton == null) {
            fTutorialButton = (StateButtonControl)getControlByName("tutorial");
        }
        return fTutorialButton;
    }

    /**
     * Same as the tutorial button but for the ranked preference; init does not call it.
     */
    public void initializeRankedButton() {
        fRanked = TTAppPreferences.getInstance().getRanked();
        StateButtonControl button = getRankedButton();
        button.setState(fRanked);
    }

    public StateButtonControl getRankedButton() {
        if (fRankedButton == null) {
            fRankedButton = (StateButtonControl)getControlByName("ranked");
        }
        return fRankedButton;
    }

    /**
     * Index 1 of the mode group is online. Without online play that item is disabled and solo is
     * forced; otherwise the last saved mode is restored, with solo as the fallback when none is
     * stored.
     */
    private void initModes(boolean canPlayerOnline) {
        RadioButtonGroupControl button = getModeButton();
        if (!canPlayerOnline) {
            button.setStatus(0, RadioButtonGroupControl.State.NORMAL);
            button.setStatus(1, RadioButtonGroupControl.State.DISABLED);
            setMode(SOLO_MODE);
        } else {
            button.setStatus(0, RadioButtonGroupControl.State.NORMAL);
            button.setStatus(1, RadioButtonGroupControl.State.NORMAL);
            int lastMode = TTAppPreferences.getInstance().getGameMode(SOLO_MODE);
            setMode(lastMode);
        }

    }

    private RadioButtonGroupControl getModeButton() {
        if (fRadioButtons == null) {
            fRadioButtons = (RadioButtonGroupControl)getControlByName("mode");
        }
        return fRadioButtons;
    }

    public RadioButtonGroupControl getSoloPlayersRadioButton() {
        if (fSoloPlayersRadioButtons == null) {
            fSoloPlayersRadioButtons = (RadioButtonGroupControl)getControlByName("solo.players");
        }
        return fSoloPlayersRadioButtons;
    }

    public RadioButtonGroupControl getOnlinePlayersRadioButton() {
        if (fOnlinePlayersRadioButtons == null) {
            fOnlinePlayersRadioButtons = (RadioButtonGroupControl)getControlByName("online.players");
        }
        return fOnlinePlayersRadioButtons;
    }

    public RadioButtonGroupControl getPassNPlayPlayersRadioButton() {
        if (fPassNPlayPlayersRadioButtons == null) {
            fPassNPlayPlayersRadioButtons = (RadioButtonGroupControl)getControlByName("passnplay.players");
        }
        return fPassNPlayPlayersRadioButtons;
    }

    /**
     * Selecting from code goes through modeHasChanged so that the preference and the visible
     * groups follow.
     */
    public void setMode(int mode) {
        getModeButton().setSelected(mode);
        modeHasChanged();
    }

    /**
     * Runs on every mode change: persists the selected index and shows only the player group that
     * belongs to the mode. It then recomputes the selections and the visibility of the tutorial
     * and ranked toggles, which both depend on the mode.
     */
    public void modeHasChanged() {
        int mode = getModeButton().getSelected();

        TTAppPreferences.getInstance().setGameMode(mode);

        setGroupVisible("solo.players", isSoloGame());
        setGroupVisible("online.players", isOnlineGame());
        setGroupVisible("passnplay.players", isPassNPlayGame());

        resetPlayersSelectors();
        enableTutorialButtonIfPossible(getSelectedGame());
        enableRankedButtonIfPossible();
    }

    /**
     * With no suffix the base name is create; with a suffix S it becomes create_S_, which is
     * passed on to the inherited getUIFile.
     */
    public String getUIFile(double fontScaleRatio) {
        String fileName = "create";
        if (fPlatformOverideUISuffix != null) {
            fileName += "_" + fPlatformOverideUISuffix + "_";
        }
        return getUIFile(fileName);
    }

    public String getMessageFile(double fontScaleRatio) {
        return getMessageFile("create");
    }

    /**
     * Dispatches on the action string. Branches that end the panel set fMenuItem and call
     * notifyAll, which requires holding this view's monitor, hence synchronized. The tests run in
     * order: storesign.button also begins with store, so its exact match must come before the
     * store prefix test.
     */
    public synchronized void actionPerformed(final Object control, String action, InputEvent event) {
        log.debug("got acp: {}",action);
        if (action != null) {
            if (action.equals("play")) {
                if (isOnlineGame()) {
                    goAutomatch();
                } else if (isSoloGame()) {
                    // In solo mode, with the tutorial on and allowed for this map, the user is
                    // asked first: yes plays the tutorial video, no starts the game directly.
                    if (fShowTutorial && canShowTutorial(getSelectedGame())) {
                        yesno(1, new View.ConfirmationDialogCallback() {

                            public void call(boolean result) {
                                if (!result) {
                                    go();
                                } else {
                                    video();
                                }
                            }

                        });
                    } else {
                        go();
                    }
                } else {
                    goPassNPlay();
                }
            } else if (action.startsWith("mode")) {
                modeHasChanged();
            } else if (action.startsWith("solo.players")) {
                // All three player-count groups share one handler, which tells them apart by
                // control name.
                changeOpponentsCount((RadioButtonGroupControl)control);
            } else if (action.startsWith("online.players")) {
                changeOpponentsCount((RadioButtonGroupControl)control);
            } else if (action.startsWith("passnplay.players")) {
                changeOpponentsCount((RadioButtonGroupControl)control);
            } else if (action.equals("tutorial")) {
                // The toggle's new state is saved both in the field and in preferences.
                boolean show = ((StateButtonControl)control).getState();
                setShowTutorial(show);
            } else if (action.equals("ranked")) {
                boolean show = ((StateButtonControl)control).getState();
                setRankedGame(show);
            } else if (action.equals("storesign.button")) {
                transitionToStore(null);
            } else if (action.startsWith("game.banner")) {
                // The product is the last dot-separated part: game.banner.X yields X.
                String[] parts = StringUtils.split(action, '.');
                int last = parts.length - 1;
                String boxName = parts[last];
                transitionToStore(boxName);
            } else if (action.startsWith("store")) { // should be last, starts with store
                // Reached directly or from the timer in transitionToStore. An action store.X
                // attaches X to the STORE state; a bare store carries no data because the split
                // gives a single part.
                fMenuItem = ApplicationWorkflow.State.STORE;

                String[] parts = StringUtils.split(action, '.');
                if (parts.length > 1) {
                    int last = parts.length - 1;
                    String boxName = parts[last];
                    if (null != boxName) {
                        fMenuItem.setData(boxName);
                    }
                }

                notifyAll();
            } else {
                // Any other action goes to the base view; the selectors are then reset because a
                // base action may change the selected game and with it the player limits.
                super.actionPerformed(control, action, event);
                resetPlayersSelectors();
            }
        }
    }

    /**
     * Packs the wanted automatch settings from the current map and preferences into the
     * GO_AUTOMATCH state. It then nests that state inside PREPARE_ONLINE_ACCOUNT, so the account
     * step is the one handed to the workflow and carries the automatch state as its data.
     */
    public void goAutomatch() {
        StatsTracker.sendEvent("Play Panel",
                               "Multiplayer",
                               getSelectedGame().getName(),
                               getSelectedMaxPlayersCount());

        AutoMatchEngine.WantedSettings wantedSettings = new AutoMatchEngine.WantedSettings();
        wantedSettings.map = getSelectedGame();
        wantedSettings.maximumPlayers = getSelectedMaxPlayersCount();
        wantedSettings.minimumPlayers = TTAppPreferences.getInstance().getMinimumPlayers();
        wantedSettings.ranked = TTAppPreferences.getInstance().getRanked();

        ApplicationWorkflow.State nextState = ApplicationWorkflow.State.GO_AUTOMATCH;
        nextState.setData(wantedSettings);

        fMenuItem = ApplicationWorkflow.State.PREPARE_ONLINE_ACCOUNT;
        fMenuItem.setData(nextState);
        nextState.setStepBackBeforeSwitching();
        notifyAll();
    }

    /**
     * Turns the selected item into a player range stored in preferences. Online index 0 means any
     * count from 2 up to the map maximum and index k means exactly k + 1; the other groups mean
     * exactly index + 2. Example: online index 0 on a five-player map stores 2..5, and solo index
     * 1 stores 3..3.
     */
    private void changeOpponentsCount(RadioButtonGroupControl radio) {
        int selected = radio.getSelected();
        int min, max;
        if (radio.getName().equals("online.players")) {
            if (selected == 0) {
                min = 2;
                max = getSelectedGame().getMaxPlayers();
            } else {
                min = max = selected + 1;
            }
        } else {
            min = max = selected + 2;
        }
        changeOpponentsCount(min, max);
        enablePlayButtonIfPossible();
    }

    private void changeOpponentsCount(int min, int max) {
        TTAppPreferences.getInstance().setMinimumPlayers(min);
        TTAppPreferences.getInstance().setMaximumPlayers(max);
    }

    /**
     * Starts the tutorial video with the solo game data, setting its tutorial flag to the toggle's
     * value.
     */
    private void video() {
        SoloGame soloGameData = getSoloGameData();
        soloGameData.tutorial = fShowTutorial;

        fMenuItem = ApplicationWorkflow.State.VIDEO;
        fMenuItem.setData(soloGameData);
        notifyAll();
    }

    /**
     * Records the solo start for stats and hands the solo game data to the workflow through GO.
     */
    private void go() {
        StatsTracker.sendEvent("Play Panel",
                               "Solo",
                               getSelectedGame().getName(),
                               getSelectedMaxPlayersCount());

        fMenuItem = ApplicationWorkflow.State.GO;
        fMenuItem.setData(getSoloGameData());
        notifyAll();
    }

    /**
     * Same as go for pass-and-play, carrying the map and the player count.
     */
    private void goPassNPlay() {
        StatsTracker.sendEvent("Play Panel",
                               "Pass n Play",
                               getSelectedGame().getName(),
                               getSelectedMaxPlayersCount());

        fMenuItem = ApplicationWorkflow.State.GO_PASS_N_PLAY;
        fMenuItem.setData(getPassNPlayGameData());
        notifyAll();
    }

    protected PassNPlayGameData getPassNPlayGameData() {
        return new PassNPlayGameData(getSelectedGame(), getSelectedMaxPlayersCount());
    }

    /**
     * Gets the data used to setup the specified solo game.
     *
     * @return the SoloGame describing the solo game.
     */
    protected SoloGame getSoloGameData() {
        // The tutorial needs both the user toggle and a map where the tutorial applies.
        SoloGame fSoloGame = new SoloGame();
        fSoloGame.fMap = getSelectedGame();
        fSoloGame.fRobots = getBotsForSoloGame();
        fSoloGame.tutorial = fShowTutorial && canShowTutorial(fSoloGame.fMap);
        return fSoloGame;
    }

    public boolean isOnlineGame() {
        return getModeButton().getSelected() == ONLINE_MODE;
    }

    public boolean isSoloGame() {
        return getModeButton().getSelected() == SOLO_MODE;
    }

    public boolean isPassNPlayGame() {
        return getModeButton().getSelected() == PASSNPLAY_MODE;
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
     * One slot per opponent, all marked as bots: with 4 players the array has 3 true entries.
     */
    private boolean[] getBotsForSoloGame() {
        int maximumPlayers = getSelectedMaxPlayersCount() - 1;
        boolean[] bots = new boolean[maximumPlayers];
        for (int i = 0; i < bots.length; i++) {
            bots[i] = true;
        }
        return bots;
    }

    /**
     * The start button is disabled first and re-enabled only when the player count fits the map.
     * Otherwise the toomuchplayer message is pushed; it is cleared once the count fits.
     */
    void enablePlayButtonIfPossible() {
        ButtonControl go = (ButtonControl)getControlByName("start");
        go.setEnabled(false);
        if (getSelectedMaxPlayersCount() > getSelectedGame().getMaxPlayers()) {
            pushMessage("toomuchplayer");
        } else {
            clearMessage("toomuchplayer");
            go.setEnabled(true);
        }
    }

    /**
     * The stored maximum capped by the map: a stored 5 on a four-player map gives 4.
     */
    private int getSelectedMaxPlayersCount() {
        return Math.min(getSelectedGame().getMaxPlayers(), TTAppPreferences.getInstance().getMaximumPlayers());
    }

    /**
     * Solo setup passed to the workflow; its defaults are four robot slots and the US map, which
     * getSoloGameData replaces.
     */
    public static class SoloGame {
        public SoloGame() {
            fRobots = new boolean[4];
        }

        public boolean[] fRobots;
        public MapSettings fMap = MapSettings.US;
        public boolean tutorial;
    }

    /**
     * Pass-and-play setup: the map and the number of players at the device.
     */
    public static class PassNPlayGameData {
        public int nbPlayers;
        public MapSettings map;

        public PassNPlayGameData(MapSettings map, int nbPlayers) {
            this.map = map;
            this.nbPlayers = nbPlayers;
        }
    }
    /**
     * After the base selection, refreshes both toggles and loads the per-map instructions and
     * character image from keys built from the game name, such as instructions.<name> and
     * character.<name>.
     */
    @Override
    protected void selectGame(int game) {
        super.selectGame(game);

        enableTutorialButtonIfPossible(getSelectedGame());
        enableRankedButtonIfPossible();

        String keyskey = String.format("instructions.%s", getSelectedGame().getName());
        showInstructionsFromResources(keyskey);

        String characterImageKey = String.format("character.%s", getSelectedGame().getName());
        String characterImagePath = getProperties().getString(characterImageKey);
        showCharacter(characterImagePath);
    }

    @Override
    protected void showCharacter() {
        // do nothing here
    }

    /**
     * Animates a change only when needed: a hidden character is always animated in, and a visible
     * one only when the loaded image is a different object from the current one.
     */
    private void showCharacter(String imagePath) {
        log.debug("replaceCharacterAnimation : {}", imagePath);

        Pixmap image = GameHelper.loadImage(imagePath);
        final ImageControl control = (ImageControl)getControlByName("character");
        if (control.isVisible()) {
            if (control.getImage() != image) {
                replaceCharacterAnimation(image);
            }
        } else {
            replaceCharacterAnimation(image);
        }

    }

    /**
     * When the character is visible, any running character animation is stopped first. The
     * character then fades out for 400 ms, a 1 ms step swaps the image as it begins, and it fades
     * back in for 400 ms, so the swap is never seen. When it is hidden, the image is set at once
     * and shown over 600 ms.
     */
    private void replaceCharacterAnimation(final Pixmap image) {
        log.debug("replaceCharacterAnimation : {}",image);
        final ImageControl control = (ImageControl)getControlByName("character");

        if (control.isVisible()) {
            if (fCharacterAnimation != null && fCharacterAnimation.isRunning()) {
                fCharacterAnimation.stop();
            }
            fCharacterAnimation = SuccessiveSequence.newBuilder().with(hideCharacterAnimation(400, TimeUnit.MILLISECONDS)).with(new
                                                                                                                                    Animator.Builder().setDuration(1L,
                                                                                                                                                                   TimeUnit.MILLISECONDS)
                                                                                                                                                      .addTarget(new
                                                                                                                                                                 TimingTargetAdapter() {
                                                                                                                                                          @Override
                                                                                                                                                          public void begin(Animator source) {
                                                                                                                                                              control.setImage(image);
                                                                                                                                                          }
                                                                                                                                                      })).with(showCharacterAnimation(400, TimeUnit.MILLISECONDS))
                                                                            .build();
            fCharacterAnimation.start();
        } else {
            control.setImage(image);
            fCharacterAnimation = showCharacterAnimation(600, TimeUnit.MILLISECONDS);
            fCharacterAnimation.start();
        }
    }

    /**
     * The tutorial toggle is shown only where canShowTutorial allows.
     */
    public void enableTutorialButtonIfPossible(MapSettings map) {
        setGroupVisible("tutorial", canShowTutorial(map));
    }

    /**
     * True only for the US map in solo mode.
     */
    protected boolean canShowTutorial(MapSettings map) {
        return map.equals(MapSettings.US) && isSoloGame();
    }

    /**
     * Ranked matters only for online play, so the toggle is hidden in the other modes.
     */
    public void enableRankedButtonIfPossible() {
        setGroupVisible("ranked", isOnlineGame());
    }

    @Override
    public void showVariantSetupControls(boolean allowed) {
        // Each player group appears only when variant setup is allowed and its own mode is
        // selected.
        super.showVariantSetupControls(allowed);
        setGroupVisible("solo.players", allowed && isSoloGame());
        setGroupVisible("online.players", allowed && isOnlineGame());
        setGroupVisible("passnplay.players", allowed && isPassNPlayGame());
    }

    /**
     * Builds the pulse from the storesign.button.animation property once, then starts it only if
     * it is not already running, so repeated calls do not stack.
     */
    private void pulseStoreButton() {
        if (null == fPulseStoreButtonAnimation) {
            String animationDefinition = getProperties().getProperty(StringUtils.strip("storesign.button.animation"));
            Animator animation = initializeAnimation(animationDefinition);
            fPulseStoreButtonAnimation = SuccessiveSequence.newBuilder().with(animation).build();
        }
        if (!fPulseStoreButtonAnimation.isRunning()) {
            fPulseStoreButtonAnimation.start();
        }
    }

    /**
     * Sets up the banner slideshow: a 5 s pause, then a 700 ms slide of the next banner into
     * banner.panel. The first banner is placed at the end position and shown at once. The slide
     * moves the horizontal-center constraint from half the banner width to minus half the panel
     * width, both divided by the scale ratio; a 300-wide banner at ratio 1.5 gives a from of 100.
     */
    private void startBannerAnimation() {
        Control placeholder = getControlByName("banner.panel");

        final String firstBannerName = "game.banner." + fAvailableStoreBanners[0];
        Control firstBanner = getControlByName(firstBannerName);

        final int from = (int)(firstBanner.getBounds().width / (2.0f * getScaleRatio()));
        final int to = (int)(-placeholder.getBounds().width / (2.0f * getScaleRatio()));

        // place the first banner at its final position before the slideshow starts
        firstBanner.getView().addConstraint(firstBannerName,
                                            AttributeType.horizontalCenter,
                                            String.format("right, %d, banner.panel",
                                                          to));
        firstBanner.getView().invalidateLayout();
        setGroupVisible("store.banner." + fAvailableStoreBanners[0], true);

        ConstraintTarget slideTarget = new ConstraintTarget(firstBanner,
                                                            AttributeType.horizontalCenter,
                                                            "right, %d, banner.panel",
                                                            from,
                                                            to) {
            // Index of the banner currently sliding in; kept across repeats of the slide.
            private int fCurrentBanner = 0;
            // The banner that slid in last time, lowered below the new one once the next slide
            // starts.
            private Control fPreviousControl;

            @Override
            public void begin(Animator source) {
                // Advances and wraps: with 3 banners, index 2 goes to 0. The target control is
                // switched to the new banner before the base begin runs.
                fCurrentBanner = (fCurrentBanner + 1) % fAvailableStoreBanners.length;

                setGroupVisible("store.banner." + fAvailableStoreBanners[fCurrentBanner], true);
                fControl = getControlByName("game.banner." + fAvailableStoreBanners[fCurrentBanner]);
                super.begin(source);
            }

            @Override
            public void timingEvent(Animator source, double fraction) {
                super.timingEvent(source, fraction);
                // Once the slide has visibly started, the incoming banner goes to layer 2 and the
                // previous one to layer 1, so the new one draws on top. The previous reference is
                // then cleared, so this is done only once per slide.
                if (fraction > 0.01d) {
                    changeLayer(fControl, 2);
                    if (null != fPreviousControl) {
                        changeLayer(fPreviousControl, 1);
                        fPreviousControl = null;
                    }
                }
            }

            @Override
            public void end(Animator source) {
                // Hides the banner before the current one, wrapping index 0 to the last, and
                // remembers the current control for the next slide's layering.
                int previousBanner = fCurrentBanner - 1;
                if (previousBanner < 0) {
                    previousBanner = fAvailableStoreBanners.length - 1;
                }
                setGroupVisible("store.banner." + fAvailableStoreBanners[previousBanner], false);
                fPreviousControl = fControl;

                super.end(source);
            }
        };
        // @formatter:off
        Animator.Builder slideAnimator = new Animator.Builder()
            .setDuration(700, TimeUnit.MILLISECONDS)
            .addTarget(slideTarget)
            .setInterpolator(new AccelerationInterpolator(0.2f, 0.4f));
        // @formatter:on
        fBannerSlideShowAnimation = SuccessiveSequence.newBuilder()
                                                      .withPause(5, TimeUnit.SECONDS)
                                                      .with(slideAnimator)
                                                      .build();
        fBannerSlideShowAnimation.playBefore(fBannerSlideShowAnimation.first());
        fBannerSlideShowAnimation.start();
    }

    /**
     * Both cancel and stop are called, then the field is cleared.
     */
    private void stopBannerAnimation() {
        if (fBannerSlideShowAnimation != null) {
            fBannerSlideShowAnimation.cancel();
            fBannerSlideShowAnimation.stop();
            fBannerSlideShowAnimation = null;
        }
    }

    @Override
    protected void onPurchaseButtonPressed(String action, InputEvent event) {
        // not used here
    }

    /**
     * Slides the panels out, fades the back button and dialog bar over 600 ms, and hides the
     * character, then raises a store action. The panel slide takes 600 ms and the banner slide 650
     * ms. The hide takes 400 ms and the timer step 650 - 400 = 250 ms, so the store action fires
     * as the last slide ends.
     */
    private void transitionToStore(final String productToShow) {
        showSpinningWheel();
        // slide the panels out
        final String product = productToShow;
        final int panelAnimationDuration = 600;
        slideOutControlToLeft("creategame.panel", panelAnimationDuration, TimeUnit.MILLISECONDS).start();
        final int bannerAnimationDelta = 50;
        slideOutControlToLeft("banner.panel", panelAnimationDuration + bannerAnimationDelta, TimeUnit.MILLISECONDS)
                .start();

        Control backbuttonpanel = getControlByName("backbuttonpanel");
        Control backbutton = getControlByName("backbutton");
        Control dialogBar = getControlByName("dialogBar");
        Control dialogBarbutton = getControlByName("dialogBar.button.right");
        Control dialogBartext = getControlByName("dialogBar.text");

        // @formatter:off
        SuccessiveSequence.newBuilder()
                          .with(new Animator.Builder().addTarget(PropertySetter.getTargetTo(backbuttonpanel,
                                                                                            "alpha",
                                                                                            0.0f))
                                                      .addTarget(PropertySetter.getTargetTo(backbutton,
                                                                                            "alpha",
                                                                                            0.0f))
                                                      .addTarget(PropertySetter.getTargetTo(dialogBar,
                                                                                            "alpha",
                                                                                            0.0f))
                                                      .addTarget(PropertySetter.getTargetTo(dialogBarbutton,
                                                                                            "alpha",
                                                                                            0.0f))
                                                      .addTarget(PropertySetter.getTargetTo(dialogBartext,
                                                                                            "alpha",
                                                                                            0.0f))
                                                      .setDuration(panelAnimationDuration, TimeUnit.MILLISECONDS))
                          .build()
                          .start();
        // @formatter:on

        // @formatter:off
        SuccessiveSequence.newBuilder()
                          .with(hideCharacterAnimation(400, TimeUnit.MILLISECONDS))
                          .with(new Animator.Builder()
                              .setDuration(panelAnimationDuration + bannerAnimationDelta - 400, TimeUnit.MILLISECONDS)
                              .addTarget(new TimingTargetAdapter() {

                                  // Builds store or store.<product> and routes it through
                                  // actionPerformed, which sets the STORE state and notifies
                                  // waiters.
                                  public void end(Animator source) {
                                      String action = "store";
                                      if (null != product) {
                                          action += "." + product;
                                      }
                                      actionPerformed(null,
                                                      action,
                                                      null);
                                  }

                              }))
                          .build()
                          .start();
        // @formatter:on

    }

}
