/*
 * Queues text messages for a sliding panel and plays them one at a time as timed animations. Each
 * message key is looked up in the UI strings and formatted, then wrapped in an Animator that sets
 * the label text when it begins. That Animator is stored in an insertion-ordered map keyed by the
 * formatted text. paint drives playback: when nothing is running it slides a hidden panel in,
 * otherwise starts the oldest queued message, and slides the panel out once the queue is empty.
 * The show and hide animations keep the hidden flag current, and subclasses add extra timing
 * targets per message.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.TextControl;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.targets.ControlVisibleDuringAnimation;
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

public abstract class InstructionsPopup {
  
  private static final Logger log = LoggerFactory.getLogger(InstructionsPopup.class);
    
  protected static final int SLIDE_DURATION = 500; // Duration of the show/hide of the bar
  /**
   * Marker for getMessageDuration: a message whose map lookup gives null gets a duration computed
   * from its text.
   */
  protected static final Long COMPUTE_DURATION = null;
  
  /**
   * Keyed by the formatted text, so queuing text identical to an entry still waiting replaces its
   * animator but keeps its original place in the order.
   */
  private LinkedHashMap<String, Animator> fMessageQueue = Maps.newLinkedHashMap();
  protected Animator fShowMessageBoardAnimation;
  protected Animator fHideMessageBoardAnimation;
  private Animator fCurrentAnimation;
  private Control fPanelControl;
  private TextControl fTextControl;
  private UIProperties fStrings;
  /**
   * Starts true because the panel begins off screen; it becomes false when a show slide begins and
   * true only when a hide slide ends.
   */
  private AtomicBoolean hidden = new AtomicBoolean(true);
  private HashMap<String, Long> fMessageDuration = Maps.newHashMap();
      
  public InstructionsPopup(TextControl textControl, Control panelControl, UIProperties strings) {
    setTextControl(textControl);
    setPanelControl(panelControl);
    setStrings(strings);
    // Built after the controls are set; if either control is null, createBoardAnimation returns
    // null and the field stays null.
    fShowMessageBoardAnimation = createShowBoardAnimation();
    fHideMessageBoardAnimation = createHideBoardAnimation();
  }
  
  public Animator createHideBoardAnimation() {
    return createBoardAnimation(false, SLIDE_DURATION);
  }
  
  public Animator createShowBoardAnimation() {
    return createBoardAnimation(true, SLIDE_DURATION);
  }
  
  public boolean isInitialized() {
    return (fTextControl != null) && (fPanelControl != null);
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
  
  public void addMessages(String[] keys) {
    for (String key: keys) {
      addMessage(key);
    }
  }
  
  public void addMessage(String key, Object ...arguments) {
    showMessage(key, arguments);
  }
    
  private synchronized void showMessage(String key, Object ...arguments) {
    String message = formatMessage(key, arguments);
    if (message == null) {
      return;
    }
    if (!isInitialized()) {
      log.debug("No message board available. Cannot display '{}'", message);
    }
    log.debug("Show message : {}", message);
    final TextControl label = getTextControl();
    Map<TimingTarget, Integer> extraTargets = getExtraTargets(message, key, arguments);
    // The message runs for the longer of its own duration and every extra target's duration; a
    // 1475 ms text with a 2000 ms extra target runs 2000 ms.
    long duration = getMessageDuration(message);
    Collection<Integer> durations = extraTargets.values();
    for (Integer targetDuration : durations) {
      duration = Math.max(duration, targetDuration);
    }
    Animator.Builder builder = 
        new Animator.Builder().setDuration(duration, TimeUnit.MILLISECONDS).addTarget(new TimingTargetAdapter() {
          public void begin(Animator source) {
            label.setText(message);
          }
        });
    for (TimingTarget extraTarget : extraTargets.keySet()) {
      builder = builder.addTarget(extraTarget);
    }
    Animator animator = builder.build();
    fMessageQueue.put(message, animator);
  }
  
  protected String formatMessage(String key, Object... arguments) {
    // A missing key gives null, which showMessage and replaceMessage treat as nothing to show.
    String msgTemplate = fStrings.getString(key);
    if (msgTemplate == null) {
      log.debug("Resource message missing '{}'", key);
      return null;
    }
    return String.format(msgTemplate, arguments);
  }
    
  protected abstract Map<TimingTarget, Integer> getExtraTargets(String message, String key, Object ...arguments);
  
  public synchronized void clearMessage(String key, Object ...arguments) {
    // Rebuilds the same formatted text used as the queue key, then removes and stops its animator;
    // skip ignores null, so clearing text that is not queued changes nothing.
    String message = String.format(fStrings.getString(key), arguments);
    Animator animator = fMessageQueue.remove(message);
    skip(animator);
  }
  
  public void skip(Animator animator) {
    // The board slide animations are never stopped here, so a skip during a slide lets the panel
    // finish moving.
    if ((animator != null) && (animator != fShowMessageBoardAnimation) && (animator != fHideMessageBoardAnimation)) {
      animator.stop();
    }    
  }
  
  public synchronized void nextMessage() {
    // Stopping the current message lets the next paint call start the following one.
    if ((fCurrentAnimation != null)&& fCurrentAnimation.isRunning()) {
      skip(fCurrentAnimation);
    }
  }
  
  public synchronized void clearMessages() {
    log.debug("Clear messages");
    fMessageQueue.clear();
    if ((fCurrentAnimation != null) && (fCurrentAnimation != fShowMessageBoardAnimation) && (fCurrentAnimation != fHideMessageBoardAnimation)) {
      fCurrentAnimation.stop();
    }
  }
  
  public TextControl getTextControl() {
    return fTextControl;
  }
  
  private Control getPanel() {
    return fPanelControl;
  }
  
  public Animator createBoardAnimation(final boolean show, int moveInDuration) {
    Control dialogBar = getPanel();
    Animator animation = null;
    if (isInitialized()) {
      // The visible position is the panel height divided by the view's scale ratio; a 120-pixel
      // panel at ratio 1.5 gives 80. Showing moves the bottom constraint from that value to 0, and
      // hiding moves it from 0 to that value.
      int positionVisible = (int) (dialogBar.getBounds().height / dialogBar.getView().getScaleRatio()); 
      int positionHidden = 0;
      int from = show ? positionVisible : positionHidden;
      int to = show ? positionHidden : positionVisible;
      animation = ControlAnimations.changeConstraint(
          dialogBar, moveInDuration, 
          "bottom", "bottom, %d, " + getContainerName(), 
          from, to);
      animation.addTarget(new ControlVisibleDuringAnimation(dialogBar));
      // Because the flag clears when a show begins and sets only when a hide ends, paint sees the
      // panel as shown during both slides.
      animation.addTarget(new TimingTargetAdapter() {
        public void begin(Animator animator) {
          if (show) {
            hidden.set(false);
          }
        }
        public void end(Animator animator) {
          if (!show) {
            hidden.set(true);
          }
        }
      });
    }
    return animation;
  }
    
  public String getContainerName() {
    return "_container";
  }
  
  public synchronized void paint() {
    // Does nothing while any slide or message is still running, so one call starts at most one
    // animation.
    if ((fCurrentAnimation == null) || !fCurrentAnimation.isRunning()) {
      if (fMessageQueue.size() > 0) {
        // A hidden panel is shown first; the message itself starts on a later call, once the show
        // slide is over.
        if (hidden.get()) {
          fCurrentAnimation = fShowMessageBoardAnimation;
        } else {
          // Takes the oldest entry in insertion order and removes it from the queue before it
          // plays.
          Iterator<String> iterator = fMessageQueue.keySet().iterator();
          String message = iterator.next();
          fCurrentAnimation = fMessageQueue.get(message);
          fMessageQueue.remove(message);
        }
        fCurrentAnimation.start();
      } else if (!hidden.get() && (fHideMessageBoardAnimation != null)) {
        fCurrentAnimation = fHideMessageBoardAnimation;
        fCurrentAnimation.start();
      }
    }
  }
  
  public Long getMessageDuration(String message) {
    Long duration = fMessageDuration.get(message);
    return (duration == COMPUTE_DURATION) ? evaluateDurationOfText(message) : duration;
  }
  
  public void setMessageDuration(String message, Long duration) {
    fMessageDuration.put(message, duration);
  }

  /**
   * Reading time: each <BR>-separated line adds 1000/3.5 ms per word, with words split on space ,
   * ; . and !, plus 1000/3 ms per line break. The long sum truncates after each step, so "Hello
   * world<BR>Go now" gives 571, then 1142, then 1475 ms.
   */
  public Long evaluateDurationOfText(String message) {
    long duration = 0;
    String[] texts = StringUtils.splitByWholeSeparator(message, "<BR>");
    for (String text : texts) {
      String[] words = StringUtils.split(text, " ,;.!");
      duration += words.length * (1000 / 3.5);
    }
    duration += (texts.length - 1) * (1000 / 3.0);
    return duration;
  }

  public void replaceMessage(String key, Object ...arguments) {
    String message = formatMessage(key, arguments);
    if (message == null) {
      return;
    }
    // Text already queued is left alone; otherwise the queue is emptied, the current message
    // stopped, and this one queued on its own.
    if (!fMessageQueue.containsKey(message)) {
      clearMessages();
      showMessage(key, arguments);
    }
  }

}
