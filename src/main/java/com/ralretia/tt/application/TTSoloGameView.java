/*
 * Runs the in-game screen for a solo or pass-and-play session. It loads the player-colored
 * background, digit and train card images, builds game-specific controls through its own control
 * factory, and keeps counters, the clock, tutorial balloons and instruction messages current as it
 * paints. Input comes through keyPressed, the mouse handlers and actionPerformed, which send named
 * actions either to the TTGame (tickets, tunnels, start) or to the EventBus as TTGameEvents. The
 * fMode field decides whether Enter and back act on normal play, the tunnel payment dialog or the
 * audio settings dialog. init looks up controls by name after super.init, so those lookups depend
 * on the UI description having created them.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Sprite;
import com.ralretia.application.ControlFactory;
import com.ralretia.client.PlayerListChangeListener;
import com.ralretia.game.Player;
import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.req.ClientPlayerInfoChangedRequest;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.appcore.AbstractTicketChooser;
import com.ralretia.tt.appcore.AbstractTicketsControl;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.RouteClaimRule;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.appcore.TTGameViewHelper;
import com.ralretia.tt.application.tutorial.AbsoluteBalloonFactory;
import com.ralretia.tt.application.tutorial.BalloonFactory;
import com.ralretia.tt.application.tutorial.ControlRelativeBalloonFactory;
import com.ralretia.tt.application.tutorial.SubcontrolRelativeBalloonFactory;
import com.ralretia.tt.application.tutorial.TutorialPosition;
import com.ralretia.tt.event.ChangedTicketEvent;
import com.ralretia.tt.event.DismissEvent;
import com.ralretia.tt.event.PassNPlayNextPlayerEvent;
import com.ralretia.tt.event.RulesHelpEvent;
import com.ralretia.tt.event.TTGameEvent;
import com.ralretia.ui.animations.EvaluatorPoint;
import com.ralretia.ui.controls.Checkbox;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.HTMLControl;
import com.ralretia.ui.controls.HelpControl;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.SliderControl;
import com.ralretia.ui.controls.StateButtonControl;
import com.ralretia.ui.controls.StaticTextControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.UIProperties;
import com.ralretia.views.RespectAspectRatioView;
import com.ralretia.views.View;
import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jdesktop.core.animation.timing.evaluators.KnownEvaluators;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the GameView that the game engine drives and as the ActionListener for the
 * pass-and-play name field; the control tree, dialogs, focus and drag state come from
 * RespectAspectRatioView.
 */
public class TTSoloGameView extends RespectAspectRatioView implements GameView, ActionListener {

	private static Logger log = LoggerFactory.getLogger(TTSoloGameView.class);

	/**
	 * Thread that runs the game, taken from the config and possibly null; shutdownGame interrupts
	 * it after aborting the game.
	 */
	private Thread fGameThread;
	/**
	 * Holds NORMAL, TUNNEL or SOUND. It is volatile so that a write from one thread is seen by
	 * others, and the input handlers read it to pick which dialog Enter and back act on.
	 */
	protected volatile int fMode = NORMAL;
	private InstructionsPopup fInstructions;
	private EventBus bus;
	/**
	 * The tutorial balloon now shown, or null. Every showTutorialBalloon overload dismisses the
	 * previous balloon first, so only one is kept, and paint draws it above the controls.
	 */
	private BalloonFactory currentBalloon;
	/**
	 * Created once by startEndOfGameAnimations. Once it is set, it gets each action before this
	 * view and may consume it.
	 */
	private EndOfGameControls fEndOfGameControls = null;
	private Pixmap fTrainCardShadow;
	private Pixmap fHugeNumberShadow;
	private HallOfFame fHallOfFame;
	/**
	 * Set by setOnExitGoToHallOfFame and read by getNextState to choose where the workflow goes
	 * after the game.
	 */
	private boolean fOnExitGoToHallOfFame;
	private TextControl fClockLabel;
	/**
	 * Modal layer saved when the audio dialog opens and restored when it closes.
	 */
	private int fBeforeAudioDialogModalLayer = 0;

	/**
	 * Values for fMode; only TUNNEL and SOUND change how Enter and back are handled.
	 */
	protected static final int NORMAL = 0;
	protected static final int TUNNEL = 1;
	protected static final int SOUND = 2;
	/** filenames of the digit images
	 */
	protected static final String fNumberImageNames[] = { "std0.png", "std1.png", "std2.png", "std3.png", "std4.png",
			"std5.png", "std6.png", "std7.png", "std8.png", "std9.png", "yellowstd0.png", "yellowstd1.png",
			"yellowstd2.png", "yellowstd3.png", "yellowstd4.png", "yellowstd5.png", "yellowstd6.png", "yellowstd7.png",
			"yellowstd8.png", "yellowstd9.png", "huge0.png", "huge1.png", "huge2.png", "huge3.png", "huge4.png",
			"huge5.png", "huge6.png", "huge7.png", "huge8.png", "huge9.png" };

	/**
	 * 24-hour hours and minutes, used only by updateClock.
	 */
	private final SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Time of the last clock refresh in milliseconds; it starts at 0, so the first paint always
	 * refreshes the label.
	 */
	private long lastNow;

	protected TTGame fGame;
	private final TTGameViewHelper helper;
	private Jukebox jukebox;
	/**
	 * Copied from the config's slowDevice flag and passed to the instructions popup.
	 */
	private boolean fadeMessageBoard;

	/**
	 * Pass-and-play name field, left null when the UI has no such control; every use checks for
	 * null.
	 */
	private TextFieldControl passNPlayNameTextField;

	/**
	 * Lowercase color names whose background images must stay loaded; getRequiredImages fills it
	 * with the saved avatar color when it is still null.
	 */
	private List<String> requiredColors;

	/**
	 * Only stores configuration; no controls exist yet, so images and controls are set up in init.
	 * pattern is null when the config has no image library.
	 */
	public TTSoloGameView(GameViewConfig viewConfig, TTGame game) {
		super(viewConfig);
		setGame(game);
		this.pattern = (viewConfig.library != null) ? viewConfig.library.get("img/T2R-outside-pattern.jpg") : null;
		this.fGameThread = viewConfig.gameThread;
		this.bus = viewConfig.bus;
		this.fHallOfFame = viewConfig.hallOfFame;
		this.fOnExitGoToHallOfFame = false;
		this.helper = new TTGameViewHelper();
		this.jukebox = viewConfig.jukebox;
		this.fadeMessageBoard = viewConfig.slowDevice;
	}

	/**
	 * Can run more than once, because keyPressed calls it again after reinstalling the UI. Images
	 * are loaded before super.init creates the controls, and every lookup by name comes after
	 * super.init.
	 */
	public void init() throws IOException {
		log.debug("TTSoloGameView init");
		StatsTracker.sendView("In-Game");
		initImages();
		super.init();
		tooltipController.useNewTooltips();
		fClockLabel = (TextControl) getControlByName("clock");
		setGroupVisible("tunnelpay", false);
		setGroupVisible("sound", false);
		hidePassNPlayDialog();

		// Maps a gain from 0 to 1 onto the slider range: with min 0, max 100 and gain 0.25 the
		// slider is set to 25. The sfx slider and the mute buttons are only set when the music
		// slider exists.
		SliderControl vol = (SliderControl) (Object) getControlByName("musicvol");
		if (vol != null) {
			float gain = AbstractSoundEngine.getInstance().getMusicGain();
			vol.setValue(gain * (vol.getMax() - vol.getMin()) + vol.getMin());
			vol = (SliderControl) (Object) getControlByName("sfxvol");
			gain = AbstractSoundEngine.getInstance().getSFXGain();
			vol.setValue(gain * (vol.getMax() - vol.getMin()) + vol.getMin());

			final StateButtonControl musicmute = (StateButtonControl) getControlByName("musicmute");
			musicmute.setState(AbstractSoundEngine.getInstance().getMusicMute());
			final StateButtonControl sfxmute = (StateButtonControl) getControlByName("sfxmute");
			sfxmute.setState(AbstractSoundEngine.getInstance().getSFXMute());
		}
		// The saved avatar becomes my color before the background is chosen, because the
		// background image is picked from that color.
		int playerColor = initializeMyPlayerColor();
		Player me = fGame.getMe();
		me.setColor(playerColor);
		setBackgroundColor(me);

		setGroupVisible("opponents", false);

		// Reapplies the background whenever the player list changes, since my color may have
		// changed.
		fGame.addPlayerListChangeListener(new PlayerListChangeListener() {

			public void playerChanged(List<Player> players) {
				setBackgroundColor(fGame.getMe());
			}
		});
		fInstructions = new IngameInstructionsPopup(this, bus, (TextControl) getControlByName("dialogBar.text"),
				getControlByName("dialogBar"), getStrings(), fadeMessageBoard);
		if (fHallOfFame != null) {
			fHallOfFame.resetLastestEntryIndex();
		}

		// The name field is optional. When present, this view listens to it so that confirming a
		// typed name updates the dialog.
		TextFieldControl textField = (TextFieldControl) getControlByName("pnp.dialog.typename");
		if (textField != null) {
			passNPlayNameTextField = textField;
			passNPlayNameTextField.addActionListener(this);
		}
		initAnimations();
	}

	/**
	 * Registers EvaluatorPoint with the timing framework's KnownEvaluators so that animations of
	 * its type find an evaluator; this runs again on each init.
	 */
	private void initAnimations() {
		// initialize custom evaluators
		KnownEvaluators.getInstance().register(new EvaluatorPoint());
	}

	/**
	 * Returns the saved avatar index as is; callers clamp it before using it as an AvatarColor
	 * index.
	 */
	public int initializeMyPlayerColor() {
		final int myColor = TTAppPreferences.getInstance().getAvatar();
		return myColor;
	}

	/**
	 * Builds the control name "<COLOR>.background" and the image
	 * "img/T2R-ingame-player-<color>.jpg" from the player's AvatarColor. If images load on demand
	 * and this one is not loaded yet, a new thread loads it, unloads the other colors' backgrounds
	 * and then updates the control. Otherwise the control is updated at once. A failed load is
	 * only logged, and the update still runs.
	 */
	public void setBackgroundColor(Player player) {
		final String imageName = String.format("img/T2R-ingame-player-%s.jpg",
				AvatarColor.valueFor(fGame, player).toLowerCase());
		String ctrlName = String.format("%s.background", AvatarColor.valueFor(fGame, player));

		if (imageLibrary.resourcesDynamicLoading() && !imageLibrary.isImageLoaded(imageName)) {
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					// Switch loading image
					final Set<String> images = Sets.newHashSet();
					images.add(imageName);
					try {
						imageLibrary.loadImagesFrom(images, null, null, getUIFile(fontScaling));
						imageLibrary.await();					
					} catch (Exception e) {
						log.error("Exception caught", e);
					}
					// Now unload the other player background
					final Set<String> imagesToUnload = Sets.newHashSet();
					// Builds each color's file name the same way as imageName, so every color
					// background except the current one is passed to unloadImages.
					for (AvatarColor color : AvatarColor.values()) {
						final String image = "img/T2R-ingame-player-" + color.name().toLowerCase() + ".jpg";
						if (!image.equals(imageName)) {
							imagesToUnload.add(image);
						}
					}
					imageLibrary.unloadImages(imagesToUnload, null, getUIFile(fontScaling));
					updateBackgroundColor(ctrlName, imageName);
					// Runs after the control was changed from the worker thread, so the next
					// layout pass uses the new image.
					invalidateLayout();
				}

			});

			thread.start();
		} else {
			updateBackgroundColor(ctrlName, imageName);
		}
	}

	/**
	 * Hides the whole background group first, so only the current color's control stays visible.
	 * The asia group is hidden for any known map other than AS and left alone when the map name is
	 * null.
	 */
	private void updateBackgroundColor(String ctrlName, String imageName) {
		// Hide all background images before showing the current one
		setGroupVisible("colored.backgrounds", false);
		setGroupVisible(ctrlName, true);
		ImageControl imageCtrl = (ImageControl) getControlByName(ctrlName);
		Pixmap image = GameHelper.loadImage(imageName);
		imageCtrl.setImage(image);
		if (fGame.getMapName() != null
				&& MapSettings.valueOfCaseInsensitive(fGame.getMapName()) != MapSettings.AS) {
			setGroupVisible("asia", false);

		}
	}

	/**
	 * A ratio of 1.5 or more picks the large-font layout: 1.5 gives solo_largefonts, while 1.25
	 * gives solo.
	 */
	public String getUIFile(double fontScaleRatio) {
		if (fontScaleRatio >= 1.5) {
			return getUIFile("solo_largefonts");
		} else {
			return getUIFile("solo");
		}
	}

	/**
	 * Ignores the ratio and always uses the empty name.
	 */
	public String getMessageFile(double fontScaleRatio) {
		return getMessageFile("");
	}

	/**
	 * With applyFilter set, removes every player background whose color is not in requiredColors.
	 * With no colors set, only the saved avatar color is kept, and a non-positive index is clamped
	 * to the first AvatarColor; for example, avatar 2 keeps only the third color's background.
	 */
	@Override
	public Set<String> getRequiredImages(boolean applyFilter) throws IOException {
		Set<String> images = super.getRequiredImages(applyFilter);
		if (applyFilter) {
			if (requiredColors == null) {
				final int playerColor = initializeMyPlayerColor();
				requiredColors = new ArrayList<String>();
				final AvatarColor color = AvatarColor.values()[(playerColor > 0) ? playerColor : 0];
				requiredColors.add(color.name().toLowerCase());
			}
			for (AvatarColor color : AvatarColor.values()) {
				if (!requiredColors.contains(color.name().toLowerCase())) {
					final String image = "img/T2R-ingame-player-" + color.name().toLowerCase() + ".jpg";
					images.remove(image);
				}
			}
		}
		return images;
	}

	/**
	 * Replaces the default that getRequiredImages would derive. The names must be lowercase color
	 * names to match its check.
	 */
	public void setRequiredUIColors(List<String> colors) {
		requiredColors = colors;
	}

	/**
	 * Called by init before super.init. The train card files depend on the map: the UI strings
	 * under "trainscards.<mapName>" list them.
	 */
	public void initImages() {
		helper.initImages("img/T2R_traincard_us_back.png", null, null, "img/hugeplus.png");

		fHugeNumberShadow = GameHelper.loadImage("img/T2R-ingame-number-shadow.png");

		// load the digit images
		initDigitsImages();

		// load map-specific train card images based on train card strings file
		String mapName = fGame.getMapName();


		String[] filenames = fUI.getStrings(String.format("trainscards.%s", mapName));
		helper.loadTrainCardImages(filenames);

		fTrainCardShadow = GameHelper.loadImage("img/T2R_traincard_shadow.png");
	}

	/**
	 * Enter is interpreted by mode: it confirms tunnel payment, closes the audio dialog, or
	 * finishes the ticket choice. Keys this view does not handle go to the superclass.
	 */
	public void keyPressed(KeyEvent e) {

		// Enter must not confirm the ticket choice while typing in a text field
		boolean focusOnTextField = false;
		Control ctrl = focusedControl();
		if (ctrl != null && ctrl instanceof TextFieldControl) {
			focusOnTextField = true;
		}	

		// Key code 116 rebuilds the whole view: it stops running, resets the modal layer, removes
		// the controls, reinstalls the UI and runs init again, logging any failure. Key code 117
		// only re-lays out the view.
		if (e.getKeyCode() == 116) {
			try {
				fIsRunning = false;
				resetModalLayer();
				removeAllControls();
				installUI();
				init();
			} catch (Exception e1) {
				log.error("ex", e1);
			}
		} else if (e.getKeyCode() == 117) {
			invalidateLayout();
		} else if (e.getKeyCode() == 10 && fMode == TUNNEL) {
			actionPerformed(null, "tunnelpayyes", e);
		} else if (e.getKeyCode() == 10 && fMode == SOUND) {
			actionPerformed(null, "dialog.audio.ok", e);
		} else if (e.getKeyCode() == 10 && fGame.isChooseTicketPhase() && !focusOnTextField) {
			actionPerformed(getControlByName("ticketchooser"), "chooser.done", e);
		} else {
			super.keyPressed(e);
		}

	}

	/**
	 * The order sets the stacking: the clock text is updated before the controls paint, then the
	 * balloon is drawn over them, then the instructions popup. The method is synchronized, like
	 * the balloon methods, so currentBalloon is not replaced in the middle of a paint.
	 */
	public synchronized void paint(GraphicContext g) {
		updateClock();
		super.paint(g);
		displayCurrentBalloon(g);
		fInstructions.paint();
	}

	/**
	 * Refreshes at most once per 500 ms. With lastNow at 10000, a call at 10400 does nothing and a
	 * call at 10500 sets the label.
	 */
	public void updateClock() {
		long now = System.currentTimeMillis();
		if (now - lastNow >= 500) {
			lastNow = now;
			fClockLabel.setText(clockFormat.format(new Date()));
		}
	}

	/** update the counters shown for the given player
	 * 
	 */
	public void setCounters(TTPlayer player) {

		// A null player is ignored, and no counter changes.
		if (player == null) {
			return;
		}

		// For players other than me, the done-ticket count is recomputed before it is read; my own
		// count is used as stored.
		if (player != fGame.getMe()) {
			player.computeNumberDoneTickets();
		}

		// Tickets still in progress are the total minus the done ones: 5 tickets with 2 done shows
		// 3.
		setCounterValue(player.getNbTickets() - player.getNbDoneTickets(), "tickets.hand.inprogress");

		setCounterValue(player.getNbDoneTickets(), "tickets.hand.completed");

		setCounterValue(player.getScore(), "my.score.counter");

		setCounterValue(player.getNbTrainCar(), "my.trains.counter");

		setCounterValue(player.getNbWagonCards(), "my.cards.counter");

		// With stations, both the counter and the player's color-named station panel are made
		// visible; without stations, the whole stations group is hidden.
		if (fGame.hasStations()) {
			Control textControl = setCounterValue(player.getNbStations(), "my.station.counter");
			Control stationsPanel = getControlByName(String.format("%1$s.station.panel",
					AvatarColor.valueFor(fGame, player)));

			textControl.setVisible(true);
			stationsPanel.setVisible(true);
		} else {
			setGroupVisible("stations", false);
		}

		// Only on the AS map, the connected-cities counter is set and the board gets the
		// mountain-crossing car count of every player, not just this one.
		if (MapSettings.valueOfCaseInsensitive(fGame.getMapName()) == MapSettings.AS) {
			setCounterValue(player.getNbConnectedCities(), "my.connected.cities.counter");
			BoardControl board = (BoardControl) (this.getControlByName("board"));
			if (board != null) {
				for (Player p : fGame.getPlayers()) {
					board.setMountainCrossingCarsCount(((TTPlayer) p).nbrMountainCrossingCars(),
							fGame.getPlayerColor(p));
				}
			}
		}
	}

	private void displayCurrentBalloon(GraphicContext g) {
		if (currentBalloon != null) {
			currentBalloon.display(this, g);
		}

	}

	/**
	 * Writes the value as a decimal number. A missing control is skipped, and the control found,
	 * possibly null, is returned so callers can show it.
	 */
	protected Control setCounterValue(int value, String controlName) {
		Control ctrl = getControlByName(controlName);
		TextControl control = (TextControl) ctrl;
		if (control != null) {
			control.setText(String.format("%d", value));
		}
		return ctrl;
	}

	/**
	 * Aborts the game model first, then interrupts the game thread if there is one, then aborts
	 * the animation; the two debug lines log the animation flags before and after.
	 */
	public void shutdownGame() {
		fGame.abort();
		if (fGameThread != null) {
			fGameThread.interrupt();
		}
		log.debug("aborting animation: " + fAnimate + " ab " + fAnimationAborted);
		abortAnimation();
		log.debug("aborting animation: " + fAnimate + " ab " + fAnimationAborted);
	}

	/**
	 * The action passes through the superclass, then the end-of-game controls, then this view, and
	 * each stage stops if the event was consumed. "back" becomes the cancel action of the open
	 * dialog, or in normal mode opens the quit confirmation. Control actions need a Control
	 * source, so calls from keyPressed with a null source only reach the dialog branches.
	 */
	public void actionPerformed(Object e, String action, InputEvent event) {
		log.debug("got acp: {}", action);
		super.actionPerformed(e, action, event);
		if (isConsumed(event)) {
			return;
		}
		if (fEndOfGameControls != null)
			fEndOfGameControls.actionPerformed(e, action, event);
		if (isConsumed(event)) {
			return;
		}
		if (action != null && action.equals("back")) {
			if (fMode == TUNNEL)
				action = "tunnelpayno";
			else if (fMode == SOUND) {
				action = "dialog.audio.ok";
			} else {
				askConfirmationAndQuitGame(event);
			}
		}
		if (isConsumed(event)) {
			return;
		}
		if (action != null && fMode == TUNNEL
				&& (action.equals("tunnelpayyes") || action.equals("tunnelpayno"))) {
			fMode = NORMAL;
			closeDialog("tunnelpay");

			final Checkbox cb = (Checkbox) (Object) this.getControlByName("tunnelpaycb");
			boolean tunnels = fGame.getMap().hasTunnelCards() && fGame.getTTMe().getNbTunnel() > 0;
			boolean prefer = cb.getState();
			boolean yes = action.equals("tunnelpayyes");

			if (tunnels && prefer && yes) {
				fGame.buildTunnel(2);
			}
			if (((tunnels && !prefer) || !tunnels) && yes) {
				fGame.buildTunnel(1);
			} else if (!yes) {
				fGame.buildTunnel(0);
			}
			fGame.releaseFromUserAction();
		} else
			if (action != null && fMode == SOUND) {

				// In SOUND mode every action is read as an audio setting; closing the dialog
				// restarts the animation that "audio.settings" stopped.
				if (action.equals("dialog.audio.ok")) {
					fMode = NORMAL;
					closeAudioSettingsDialog();
					startAnimation();

				} else if (action.equals("musicmute")) {
					AbstractSoundEngine.getInstance().changeMuteMusic();
					if (!AbstractSoundEngine.getInstance().getMusicMute()) {
						// Unmuting restarts the map music. The new mute state is saved to
						// preferences either way.
						jukebox.playMapMusic(fGame.getMapName(), 120);
					}
					TTAppPreferences.getInstance().setMusicMute(AbstractSoundEngine.getInstance().getMusicMute());
				} else if (action.equals("sfxmute")) {
					AbstractSoundEngine.getInstance().changeMuteSFX();
					TTAppPreferences.getInstance().setSFXMute(AbstractSoundEngine.getInstance().getSFXMute());
				} else if (action.equals("musicvol")) {
					SliderControl vol = (SliderControl) (Object) this.getControlByName("musicvol");
					// The inverse of the mapping in init: 75 on a 0 to 100 slider gives 0.75,
					// which is stored in the sound engine and in preferences.
					float val = (vol.getValue() - vol.getMin()) / (vol.getMax() - vol.getMin());
					AbstractSoundEngine.getInstance().setMusicGain(val);
					TTAppPreferences.getInstance().setMusicVolume(val);
				} else if (action.equals("sfxvol")) {
					SliderControl vol = (SliderControl) (Object) this.getControlByName("sfxvol");
					float val = (vol.getValue() - vol.getMin()) / (vol.getMax() - vol.getMin());
					AbstractSoundEngine.getInstance().setSFXGain(val);
					// A sample sound is stopped and played again only when there is no input
					// event.
					if (event == null) {
						fGame.getSoundManager().stop(31);
						fGame.getSoundManager().play(31);
					}
					TTAppPreferences.getInstance().setSFXVolume(val);
				}

			} else
				if (action != null && e instanceof Control) {
					if (action.equals("bell")) {
						GameHelper.enableBell(!GameHelper.isBellEnabled());
					} else if (action.equals("help")) {
						StatsTracker.sendEvent("In-Game", "Conductor Notes", fGame.getMapName(), 0L);
						publish(new RulesHelpEvent(fGame.getMapName()));
					} else if (action.equals("audio.settings")) {
						// Stops the animation while the audio dialog is open; "dialog.audio.ok"
						// restarts it.
						fMode = SOUND;
						stopAnimation();
						showAudioSettingsDialog();
					} else if (action.equals("chooser.done")) {
						publish(new DismissEvent(true));
						AbstractTicketChooser tc = (AbstractTicketChooser) getControlByName("ticketchooser");

						log.debug("Chooser.done: " + tc.getSelectedCards());
						fGame.sendKeptTickets(tc.getSelectedCards());
						BoardControl board = ((BoardControl) this.getControlByName("board"));
						board.resetSelectedCities();
						board.resetHighlitedCities();
						postTicketEvent();
					} else if (action.equals("colorchooser.done")) {
						AppColorCardControl tc = (AppColorCardControl) getControlByName("colorcardchooser");

						log.debug("colorchooser.done: " + tc.getSelectedCards());
						// A claim happens only while the chooser is visible and has at least one
						// card selected; the first selected card is used.
						if (tc.isVisible()) {
							if (tc.getSelectedCards().size() > 0)
								fGame.claimTunnel((Integer) tc.getSelectedCards().get(0));
						}
					} else if (action.equals("startb.action")) {
						// Hides the start groups before asking the game to start.
						setGroupVisible("start", false);
						setGroupVisible("startprogress", false);
						setGroupVisible("startbutton", false);
						fGame.askForStart();
					} else if (action.equals("help.up")) {
						HelpControl help = (HelpControl) (Object) getControlByName("help");
						help.up();
					} else if (action.equals("help.down")) {
						HelpControl help = (HelpControl) (Object) getControlByName("help");
						help.down();
					} else if (action.equals("TicketRotate")) {
						postTicketEvent();
					} else if (action.equals("pnp.nextplayer")) {
						if (null != passNPlayNameTextField) {
							String newPlayerName = passNPlayNameTextField.getText();
							if (!fGame.getMe().getName().equals(newPlayerName)) {
								ClientPlayerInfoChangedRequest req = new ClientPlayerInfoChangedRequest(fGame.getMe()
										.getID(), newPlayerName);
								fGame.getClient().write(req);
							}
						}
						bus.post(new PassNPlayNextPlayerEvent());
					} else if (action.equals("pnp.editplayer")) {
						// Shows, focuses and selects the name field only when it does not already
						// have focus.
						if (null != passNPlayNameTextField && passNPlayNameTextField.hasFocus() != true) {
							passNPlayNameTextField.setVisible(true);
							hasFocus(passNPlayNameTextField);
							passNPlayNameTextField.selectAll();
						}

					}
				}
	}

    /**
     * ActionListener callback from the name field registered in init; it only acts while that
     * field has focus.
     */
    public void actionPerformed(ActionEvent e) {
        if (e != null && e.getSource() == passNPlayNameTextField && passNPlayNameTextField.hasFocus()) {
        	updateCurrentPassNPlayPlayerName();
        }
    }

    /**
     * All game events go through the shared EventBus, where the controls registered by the control
     * factory receive them.
     */
    public void publish(TTGameEvent event) {
		bus.post(event);
	}

	/**
	 * Does nothing without a bus or a tickets control; otherwise it publishes the ticket now on
	 * top.
	 */
	private void postTicketEvent() {
		if (bus != null) {
			AbstractTicketsControl c = (AbstractTicketsControl) getControlByName("tickets");
			if (c != null) {
				publish(new ChangedTicketEvent(c.getTopmostTicket()));
			}
		}
	}

	/**
	 * If no dialog is shown, opens a dialog where the user can confirm the
	 * wish to quit. If confirmed, the game is shut down.
	 * @param event
	 */
	public void askConfirmationAndQuitGame(InputEvent event) {
		log.debug("leave game by back");
		if (!isDialogShown()) {
			yesno(fStrings.getString("yesno.leave.title"), fStrings.getString("yesno.leave.text"),
					new View.ConfirmationDialogCallback() {
				public void call(boolean confirmed) {
					if (confirmed) {
						shutdownGame();
					}
				}
			});
			// The event is consumed only when the dialog opens. While another dialog is shown,
			// "back" stays unconsumed and goes on through actionPerformed.
			consume(event);
		}
	}

	/**
	 * Returns a new factory on each call that maps UI type names, ignoring case, to app controls.
	 * The "other", "appboard" and "player" controls are registered on the bus so they receive
	 * posted events. Unknown types go to the superclass factory.
	 */
	public ControlFactory getControlFactory() {
		return new ControlFactory() {
			public Control createControl(View v, String name, String type, UIProperties ui, UIProperties strings) {
				if (type.equalsIgnoreCase("other")) {
					AppOtherPlayersControl otherPlayersControl = new AppOtherPlayersControl(v, name, ui, strings);
					bus.register(otherPlayersControl);
					return otherPlayersControl;
				} else if (type.equalsIgnoreCase("appboard")) {
					BoardControl control = new BoardControl(v, name, ui, strings);
					bus.register(control);
					return control;
				} else if (type.equalsIgnoreCase("miniplayer")) {
					return new MiniPlayerControl(v, name, ui, strings);
				} else if (type.equalsIgnoreCase("myavatar")) {
					return new PlayerAvatarControl(v, name, ui, strings);
				} else if (type.equalsIgnoreCase("start")) {
					return new AppStartGameControl(v, name, ui, strings);
				} else if (type.equalsIgnoreCase("tickets")) {
					return new AppTicketsControl(v, name, ui, strings);
				} else if (type.equalsIgnoreCase("deck")) {
					return new AppDeckControl(v, name, ui, strings);
				} else if (type.equalsIgnoreCase("ticketchooser")) {
					return new AppTicketChooserControl(v, name, ui, strings);
				} else if (type.equalsIgnoreCase("cards.pile")) {
					return new CardsPileControl(v, name, ui, strings);
				} else if (type.equalsIgnoreCase("tunnel")) {
					return new AppTunnelControl(v, name, ui, strings);
				} else if (type.equalsIgnoreCase("colorcard")) {
					return new AppColorCardControl(v, name, ui, strings);
				} else if (type.equalsIgnoreCase("player")) {
					AppPlayerControl pc = new AppPlayerControl((GameView) v, name, ui, strings);
					bus.register(pc);
					return pc;
				} else if (type.equalsIgnoreCase("hbox")) {
					return new HBoxControl(v, name, ui, strings);
				} else {

					return TTSoloGameView.super.getControlFactory().createControl(v, name, type, ui, strings);
				}
			}
		};
	}

	/**
	 * Hands over all thirty names in order: standard, yellow, then huge digits.
	 */
	public void initDigitsImages() {
		helper.initAppDigitsImages(fNumberImageNames);
	}

	/**
	 * Releases the helper's resources first, then kills any dialog, then shuts down the
	 * superclass.
	 */
	public void shutdown() {
		helper.shutdown();

		killDialog();
		super.shutdown();
	}

	public void askTunnel(TTRoute route, Hand h, Hand removed) {

		fMode = TUNNEL;

		StaticTextControl text = (StaticTextControl) getControlByName("tunnelpaytext");
		if (text != null) {
			String t = helper.format(fStrings.getString("yesno.text.2"), new Object[] { null, route, h, removed }, fStrings);
			text.setText(t);

			openDialog("tunnelpay");

			boolean res = fGame.getMap().hasTunnelCards() && fGame.getTTMe().getNbTunnel() > 0
					&& removed.getNbTunnel() != removed.size();

			final Checkbox cb = (Checkbox) (Object) this.getControlByName("tunnelpaycb");

			cb.setVisible(res);
			cb.setEnabled(res);
			cb.setState(res); // auto pay
		}
	}

	/**
	 * Acts only in TUNNEL mode: it hides the dialog and answers 0, the same value a "no" answer
	 * builds with.
	 */
	public void finishAskTunnel() {
		if (fMode == TUNNEL) {
			fMode = NORMAL;
			setGroupVisible("tunnelpay", false);
			fGame.buildTunnel(0);
		}
	}

	/**
	 * Help display is always off here, and the setter below ignores its argument.
	 */
	public boolean isDisplayHelp() {
		return false;
	}

	public void setDisplayHelp(boolean displayHelp) {
	}

	/**
	 * Formats the localized balloon text with the parsed arguments, dismisses any old balloon,
	 * then sets up a new one at an absolute position. Synchronized with paint.
	 */
	public synchronized void showTutorialBalloon(String balloon, TutorialPosition position, Object... args) {
		log.debug("Displaying: {} with {}", balloon, args);
		String msg = String.format(fStrings.getString(balloon), parseArgs(args));
		dismissBalloon();
		currentBalloon = new AbsoluteBalloonFactory(this, msg, position);
		currentBalloon.setup();
	}

	/**
	 * Same steps as the other overloads, but the balloon is placed relative to control c.
	 */
	public synchronized void showTutorialBalloon(String balloon, Control c, Object... args) {
		log.debug("Displaying: {} with {}", balloon, args);
		String msg = String.format(fStrings.getString(balloon), parseArgs(args));
		
		dismissBalloon();
		currentBalloon = new ControlRelativeBalloonFactory(this, msg, c);
		currentBalloon.setup();
	}

	/**
	 * Same steps again, with the balloon placed relative to the rectangle part within control c.
	 */
	public synchronized void showTutorialBalloon(String balloon, Rectangle part, Control c, Object[] args) {
		log.debug("Displaying: {} with {}", balloon, args);
		String msg = String.format(fStrings.getString(balloon), parseArgs(args));
		dismissBalloon();
		currentBalloon = new SubcontrolRelativeBalloonFactory(this, msg, c, part);
		currentBalloon.setup();
	}

	/**
	 * Strings starting with "card." are treated as keys and replaced by their localized text;
	 * everything else passes through. For example, {"card.red", 3} becomes {text of card.red, 3}.
	 */
	private Object[] parseArgs(Object[] args) {
		Object[] results = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Object o = args[i];
			results[i] = o;
			if (o instanceof String && ((String) o).startsWith("card.")) {
				results[i] = fStrings.getString((String) o);
			}
		}
		return results;
	}

	/**
	 * Can be called with no balloon shown; the field is cleared either way.
	 */
	public void dismissBalloon() {
		if (currentBalloon != null)
			currentBalloon.dismiss();
		currentBalloon = null;
	}

	public synchronized void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
		// A drag that starts a mouse action or a drag-and-drop while a balloon is shown publishes
		// a DismissEvent without the true flag.
		if (currentBalloon != null && (fCurrentMouseAction != null || fDADSource != null) && bus != null) {
			publish(new DismissEvent());
		}
	}

	/**
	 * Before the superclass handles the click, a click that triggers an action publishes a
	 * dismiss. Afterwards, if a balloon is still set, a click inside "tuto-back" publishes
	 * another, so one click may post two events.
	 */
	public synchronized void mouseClicked(MouseEvent e) {
		if (currentBalloon != null && bus != null && GameHelper.shouldTriggerAction(e)) {
			publish(new DismissEvent(true));
		}

		super.mouseClicked(e);
		if (currentBalloon != null) {
			Control base = getControlByName("tuto-back");
			if (bus != null && base != null && base.getBounds().contains(e.getPoint())) {
				publish(new DismissEvent(true));
			}
		}
	}

	/**
	 * Guarded so the end-of-game controls and their animations are created only once.
	 */
	public void startEndOfGameAnimations() {
		if (fEndOfGameControls == null) {
			fEndOfGameControls = new EndOfGameControls(fGame, this, fHallOfFame, jukebox);
			fEndOfGameControls.startAnimations();
		}
	}

	public Pixmap getTrainCardShadow() {
		return fTrainCardShadow;
	}

	/**
	 * True while a drag-and-drop tracker exists.
	 */
	public boolean isDragAndDropping() {
		return fDADTracker != null;
	}

	public Object getDragAndDropObject() {
		return fDADObject;
	}

	public Pixmap getHugeNumberShadow() {
		return fHugeNumberShadow;
	}

	public void setOnExitGoToHallOfFame() {
		fOnExitGoToHallOfFame = true;

	}

	/**
	 * When flagged, returns HALL_OF_FAME carrying whether the game is solo and set to step back
	 * before switching; otherwise returns BACK.
	 */
	public ApplicationWorkflow.State getNextState() {
		ApplicationWorkflow.State nextState;
		if (fOnExitGoToHallOfFame) {
			nextState = ApplicationWorkflow.State.HALL_OF_FAME;
			nextState.setData(fGame.isSoloGame());
			nextState.setStepBackBeforeSwitching();
		} else {
			nextState = ApplicationWorkflow.State.BACK;
		}
		return nextState;
	}

	/**
	 * Saves the modal layer before opening so that closing the dialog can restore it.
	 */
	public void showAudioSettingsDialog() {
		fBeforeAudioDialogModalLayer = getModalLayer();
		openDialog("dialog.audio");
	}

	public void closeAudioSettingsDialog() {
		closeDialog("dialog.audio");
		setModalLayer(fBeforeAudioDialogModalLayer);
	}

	public TTGame getGame() {
		return fGame;
	}

	public Pixmap getBigNumbersImage(int id) {
		return helper.getBigNumbersImage(id);
	}

	public Pixmap[] getBigDigits() {
		return helper.getBigDigits();
	}

	public Pixmap[] getHugeDigits() {
		return helper.getHugeDigits();
	}

	public Pixmap getStandardNumbersImage(int id) {
		return helper.getStandardNumbersImage(id);
	}

	public Pixmap[] getStandardDigits() {
		return helper.getStandardDigits();
	}

	public Pixmap getTrainCardImage(int id) {
		return helper.getTrainCardImage(id);
	}

	public Pixmap getSmallTrainCardImage(int id) {
		return helper.getSmallTrainCardImage(id);
	}

	public Pixmap getMedTrainCardImage(int id) {
		return helper.getMedTrainCardImage(id);
	}

	public Pixmap getRedTrainCardImage(int id) {
		return helper.getRedTrainCardImage(id);
	}

	public Pixmap getTransparentTrainCardImage(int id) {
		return helper.getTransparentTrainCardImage(id);
	}

	public Pixmap getCityImage() {
		return helper.getCityImage();
	}

	public Pixmap getSmallCityImage() {
		return helper.getSmallCityImage();
	}

	public Pixmap getHugePlus() {
		return helper.getHugePlus();
	}

	public Pixmap[] getTrainCardImagesRed() {
		return helper.getTrainCardImagesRed();
	}

	public Sprite createSprite(Pixmap img, int hotx, int hoty) {
		return new Sprite(this, img, hotx, hoty);

	}

	/**
	 * The color index is clamped, so a non-positive one uses the first AvatarColor. The name field
	 * is reset to the player's name and stays hidden until "pnp.editplayer".
	 */
	public void showPassNPlayDialog(Player player) {
		final String playerName = player.getName();
		final HTMLControl htmlCtrl = (HTMLControl) (Object) getControlByName("pnp.dialog.name");
		htmlCtrl.setText(playerName);

		int colorIdx = fGame.getPlayerColor(player);
		final AvatarColor color = AvatarColor.values()[(colorIdx > 0) ? colorIdx : 0];
		final String imageName = "img/T2R-ingame-passandplay-" + color.name().toLowerCase() + "-playericon.png";
		final ImageControl imageCtrl = (ImageControl) getControlByName("pnp.dialog.icon");
		Pixmap image = GameHelper.loadImage(imageName);
		imageCtrl.setImage(image);
		setGroupVisible("pnp", true);
		if (passNPlayNameTextField != null) {
			passNPlayNameTextField.setText(player.getName());
			passNPlayNameTextField.setVisible(false);
		}
	}

	public void hidePassNPlayDialog() {
		if (passNPlayNameTextField != null) {
			// Focus is reset before the group is hidden, so it does not stay on a hidden field.
			if (focusedControl() == passNPlayNameTextField) {
				resetFocus();
			}
		}
		setGroupVisible("pnp", false);
	}

	/**
	 * Only updates the name shown in the dialog; "pnp.nextplayer" sends the rename request. The
	 * field is then hidden and loses focus.
	 */
	protected void updateCurrentPassNPlayPlayerName() {

		if (null != passNPlayNameTextField) {
			final String newPlayerName = passNPlayNameTextField.getText();

			if (fGame.getMe().getName() != newPlayerName) {
				final HTMLControl htmlCtrl = (HTMLControl) (Object) getControlByName("pnp.dialog.name");
				htmlCtrl.setText(newPlayerName);
			}
			passNPlayNameTextField.setVisible(false);
			passNPlayNameTextField.focusLost(null);
		}
	}

	public void setGame(TTGame game) {
		this.fGame = game;
	}

	/**
	 * Maps the rule's reason code to an instruction message. Codes 2 and 4 share a message, only
	 * code 1 passes the rule's value, and other codes add nothing.
	 */
	public void showRuleExplaination(RouteClaimRule cannotClaim) {
		switch (cannotClaim.reason) {
		case 1:
			fInstructions.addMessage("T2R_NotEnoughTrainsError", cannotClaim.value);
			break;
		case 2:
		case 4:
			fInstructions.addMessage("T2R_RouteAlreadyClaimedError");
			break;
		case 3:
			fInstructions.addMessage("T2R_ParallelRouteAlreadyClaimedByYouError");
			break;
		case 5:
			fInstructions.addMessage("T2R_ParallelRouteAlreadyClaimedError");
			break;
		case 6:
			fInstructions.addMessage("T2R_WrongColorError");
			break;
		default:
		}
	}

}
