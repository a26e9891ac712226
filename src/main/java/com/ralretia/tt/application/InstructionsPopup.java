package com.ralretia.tt.application;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.targets.ControlVisibleDuringAnimation;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.UIProperties;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Show instructions popups on the board, with enough support to have them fade, in order and with intervals, and to automatically handle component visibility
 * 
 * This class, in conjunction with TextControl controls allow to visualize animated messages on the game board.
 *
 */
public abstract class InstructionsPopup {

	private static final Logger log = LoggerFactory.getLogger(InstructionsPopup.class);
	
	protected static final int SLIDE_DURATION = 500;
	/** instead of an actual integer time, indicates we should call default evaluation fn */
	protected final static Long COMPUTE_DURATION = null;

	/**
	 * Keyed by formatted text and kept in insertion order, which is the display order. Queuing the
	 * same text again replaces its animator but keeps its original place.
	 */
	private LinkedHashMap<String, Animator> fMessageQueue = Maps.newLinkedHashMap();
	protected Animator fShowMessageBoardAnimation;
	protected Animator fHideMessageBoardAnimation;
	private Animator fCurrentAnimation;

	/** the control with background and message(text) control */
	private Control fPanelControl;
	/**
	 * the control with the text on it
	 */
	private TextControl fTextControl;

	private UIProperties fStrings;

	/**
	 * switch between fade/change position
	 */
	private boolean fadeMessageBoard;

	/**
	 * keep track of board visibility to trigger animation display
	 */
	private AtomicBoolean hidden = new AtomicBoolean(true);
	
	private HashMap<String, Long> fMessageDuration = Maps.newHashMap();
	
	/**
	 * By default the board slides instead of fading.
	 */
	public InstructionsPopup(TextControl textControl, Control panelControl, UIProperties strings) {
		this(textControl, panelControl, strings, false);
	}

	public InstructionsPopup(TextControl textControl, Control panelControl, UIProperties strings, boolean fadeMessageBoard) {
		setFadeMessageBoard(fadeMessageBoard);
		
		// Set the text field that will display messages
		setTextControl(textControl);
		setPanelControl(panelControl);
		setStrings(strings);
		// These are built after the controls are set. With either control null,
		// createBoardAnimation returns null. Overrides called here run before the subclass
		// constructor body, so they must not rely on subclass fields.
		fShowMessageBoardAnimation = createShowBoardAnimation();
		fHideMessageBoardAnimation = createHideBoardAnimation();
	}

	/**
	 * may be overridden to provide alternative Board animations
	 * @return
	 */
	public Animator createHideBoardAnimation() {
		return createBoardAnimation(false, SLIDE_DURATION);
	}
	
	public Animator createShowBoardAnimation() {
		return createBoardAnimation(true, SLIDE_DURATION);
	}
	
	public boolean isInitialized() {
		return (fTextControl != null && fPanelControl != null);
	}

	protected void setPanelControl(Control panelControl) {
		fPanelControl = panelControl;
	}

	protected void setTextControl(TextControl textControl) {
		fTextControl = textControl;
	}
	
	public void setStrings(UIProperties strings) {
		fStrings = strings;
	}
	
	public void addMessages(String[] keys){
		for (String key : keys) {
			addMessage(key);
		}
	}

	// Public interface to insert message into the active list
	public void addMessage(String key, Object... arguments) {
		showMessage(key, arguments);
	}

	/**
	 * Queue an animation that displays the formatted message
	 * @param key the attribute to lookup
	 * @param arguments
	 */
	private synchronized void showMessage(String key, Object... arguments) {

		String message = formatMessage(key, arguments);
		if (message == null){
			return;
		}
		// A missing board is only logged. The message is still queued.
		if (!this.isInitialized()){
			log.debug("No message board available. Cannot display '{}'", message);
		}
		
		log.debug("Show message : {}", message);

		// create animation that displays the text
		TextControl label = getTextControl();
		
		// The final duration is the larger of the text duration and every extra target's value.
		// For example, 1475 ms text with a target of 0 stays 1475 ms.
		Map<TimingTarget, Integer> extraTargets = getExtraTargets(message, key, arguments);
		long duration = getMessageDuration(message);
		Collection<Integer> durations = extraTargets.values();
		for (Integer integer : durations) {
			duration = Math.max(duration, integer);
		}
		Animator.Builder builder = new Animator.Builder()
				.setDuration(duration, TimeUnit.MILLISECONDS)
				.addTarget(new TimingTargetAdapter() {
					@Override
					public void begin(Animator source) {
						// The text is set when the animation starts, not when it is queued.
						label.setText(message);
					}
				});

		for (TimingTarget extraTarget : extraTargets.keySet()) {
			builder.addTarget(extraTarget);
		}
				
		Animator animator = builder.build(); 
		// Nothing starts here. paint() starts queued animators one at a time.
		fMessageQueue.put(message, animator);
	}

	protected String formatMessage(String key, Object... arguments) {
		String msgTemplate;
		
		msgTemplate = fStrings.getString(key);
		if (msgTemplate == null) {
			log.debug("Resource message missing '{}'", key);
			return null;
		}
		// String.format throws if the template and the arguments do not match.
		return String.format(msgTemplate, arguments);
	}

	/**
	 * Subclasses must retrieve additional timing targets
	 * @param message
	 * @param key
	 * @param arguments
	 * @return map keyed by TimingTarget Integer:duration
	 */
	protected abstract Map<TimingTarget, Integer> getExtraTargets(String message, String key, Object... arguments);

	/**
	 * Remove provided formatted message from the sequence and skips the animation if running. 
	 * @param key arguments
	 */
	public synchronized void clearMessage(String key, Object... arguments) {
		// The key and arguments must format to exactly the text that was queued, or nothing is
		// removed.
		String message = String.format(fStrings.getString(key), arguments);
		Animator animator = fMessageQueue.remove(message);
		skip(animator);
	}

	public void skip(Animator animator) {

		// The board show and hide animators are never stopped here. They always run to the end,
		// which is where the hidden flag is updated.
		if (animator != null && ! (animator == fShowMessageBoardAnimation || animator == fHideMessageBoardAnimation)) {
			animator.stop();
		}
	}

	/**
	 * Skip the current tip.
	 */
	public synchronized void nextMessage() {
		if (fCurrentAnimation != null && fCurrentAnimation.isRunning()) {
			skip(fCurrentAnimation);
		}
	}

	/**
	 * Clear the current popup queue.
	 */
	public synchronized void clearMessages() {
		log.debug("Clear messages");
		fMessageQueue.clear();
		// Clearing does not hide the board. The next paint with an empty queue starts the hide
		// animation.
		if (fCurrentAnimation != null 
				// we want the sequence to end abruptly
				&& !(fCurrentAnimation == fShowMessageBoardAnimation || fCurrentAnimation == fHideMessageBoardAnimation)){
			// abrupt end for other animations
			fCurrentAnimation.stop();
		}
	}

	public TextControl getTextControl() {
		return fTextControl;
	}

	/**
	 * 
	 * @return the containing panel control
	 */
	private Control getPanel() {
		return fPanelControl;
	}

	/**
	 * Create the animation for sliding up or down the message board. Subclasses may override the animation used during show/hide
	 * @param show
	 * @param moveInDuration
	 * @return
	 */
	public Animator createBoardAnimation(final boolean show, final int moveInDuration) {
		// move the dialog bar
		final Control dialogBar = getPanel();

		Animator animation = null;
		if (this.isInitialized()) {
			animation = createBoardRootAnimation(show, moveInDuration, dialogBar);

			animation.addTarget(new ControlVisibleDuringAnimation(dialogBar));
			animation.addTarget(new TimingTargetAdapter() {

				@Override
				public void begin(Animator source) {
					// stash that we are now visible
					if (show) {
						hidden.set(false);
					}
				}

				@Override
				public void end(Animator source) {
					// stash that we are now hidden
					if (!show) {
						hidden.set(true);
					}
				}
			});
			
		
		}
		return animation;
	}


	/**
	 * Plug a relative constraint that animates the container (very root level) and move it in or out of the display area. Does not have to be "root" since this is user defined anyway.
	 * This defines the root board animation, applied directly to the popup container (board, tip...) done through container
	 * @param show
	 * @param moveInDuration
	 * @param dialogBar
	 * @return
	 */
	private Animator createBoardRootAnimation(final boolean show, final int moveInDuration, final Control dialogBar) {
		return fadeMessageBoard ? createFadingBoardRootAnimation(show, moveInDuration, dialogBar)
								: createMovingBoardRootAnimation(show, moveInDuration, dialogBar);
	}

	protected Animator createMovingBoardRootAnimation(final boolean show, final int moveInDuration, final Control dialogBar) {
		// Panel height is converted to unscaled units. A height of 120 at a scale ratio of 1.5
		// gives 80. Showing moves the bottom offset from that value to 0.
		int positionVisible = (int)(dialogBar.getBounds().height/dialogBar.getView().getScaleRatio());
		int positionHidden = 0;
		
		int from = show ? positionVisible : positionHidden;
		int to = show ? positionHidden : positionVisible;		
		
		return ControlAnimations.changeConstraint(dialogBar, moveInDuration, AttributeType.bottom, "bottom, %d, "+getContainerName(), from, to);
	}

	protected Animator createFadingBoardRootAnimation(final boolean show, final int moveInDuration, final Control dialogBar) {
		// Fading takes twice the slide time, 1000 ms with the default 500.
		return show ? 
				ControlAnimations.fadeIn(dialogBar, moveInDuration*2, TimeUnit.MILLISECONDS)
				: ControlAnimations.fadeOut(dialogBar, moveInDuration*2, TimeUnit.MILLISECONDS);
	}

	/**
	 * Subclasses should override with their container
	 * @return the root container
	 */
	public String getContainerName() {
		return "_container";
	}

	/**
	 * Start the next animation: show the board, show the next message, or hide the board
	 */
	public synchronized void paint() {

		// let the running animation finish
		if (fCurrentAnimation != null && fCurrentAnimation.isRunning()) {
			return;
		}
		
		// set the animation for the current message
		if (fMessageQueue.size() > 0) {
			// board is hidden
			if (hidden.get()) {
				// show board
				fCurrentAnimation = fShowMessageBoardAnimation;
			} else {
				// show the next message
				Iterator<String> iterator = fMessageQueue.keySet().iterator();

				String message = iterator.next();
				fCurrentAnimation = fMessageQueue.get(message);
				// Once started, a message leaves the queue. clearMessage can no longer reach it,
				// so only nextMessage or clearMessages stop it.
				fMessageQueue.remove(message);
			}
			// The show animator is null when the controls were missing at construction.
			if (fCurrentAnimation != null){
				fCurrentAnimation.start();
			}
		} else {
			if (!hidden.get() && fHideMessageBoardAnimation != null) {
				// the queue is now empty, hide the board
				fCurrentAnimation = fHideMessageBoardAnimation;
				if (fCurrentAnimation != null){
					fCurrentAnimation.start();
				}
			}
		}
	}

	/**
	 * return the duration for display of current message, in milliseconds 
	 * @param message
	 * @return the number of milliseconds to display message
	 */
	public Long getMessageDuration(String message) {
		Long duration = fMessageDuration.get(message);
		// no stored duration means it is computed from the text
		return ((duration == COMPUTE_DURATION) ? evaluateDurationOfText(message) : duration);
	}
	
	public void setMessageDuration(String message, Long duration) {
		fMessageDuration.put(message, duration);
	}

	/**
	 * Subclasses may override this with a more suited fn, especially if the message contains language for which the words per minute ratio cannot be applied
	 * @param message
	 * @return the duration for message display
	 */
	public Long evaluateDurationOfText(String message) {
		long duration = 0;
		
		// estimate reading time from the number of words, plus a pause for each line break
		String[] texts = StringUtils.splitByWholeSeparator(message, "<BR>");
		for (String text : texts) {
			String[] words = StringUtils.split(text, " ,;.!");
			// At 210 words per minute each word adds about 285.7 ms, and each <BR> adds about
			// 333.3 ms. The long total truncates at every step, so "Your turn<BR>Draw two" gives
			// 571, then 1142, then 1475 ms.
			duration += words.length * (60 * 1000 / 210.0);
		}
		duration += (texts.length-1) * (20 * 1000 / 60.0);
		return duration;
	}

	/**
	 * if necessary, force the provided message to be the one displayed, clearing the queue
	 * @param key string derived from resource properties
	 * @param arguments to be inserted in message
	 */
	public void replaceMessage(String key, Object... arguments) {
		String message = formatMessage(key, arguments);
		if (message == null){
			return;
		}
		// If the same text is already queued, nothing changes, and the running message is not
		// interrupted.
		if (! fMessageQueue.containsKey(message)){
			// stop current 
			clearMessages();
			showMessage(key, arguments);
		}
	}

	public boolean isFadeMessageBoard() {
		return fadeMessageBoard;
	}
	
	public void setFadeMessageBoard(boolean fadeMessageBoard) {
		this.fadeMessageBoard = fadeMessageBoard;
	}

}
