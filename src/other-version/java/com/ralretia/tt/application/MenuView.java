/*
 * Main menu screen that adds a version label, a character animation that ends by showing a ticket,
 * and a sliding headline for the latest news, and asks for confirmation before quitting. News
 * arrives through the NewsListener callback, before or after init. init shows whatever list is
 * held, and newsFetched replaces the list and replays the headline slide only while the view is
 * running. Quitting sets the menu result to BACK and wakes threads waiting on this view's monitor.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.StaticTextControl;
import com.ralretia.applet.TextControl;
import com.ralretia.applet.View;
import com.ralretia.tt.applet.SoundManager;
import com.ralretia.tt.application.news.NewsFetcher;
import com.ralretia.tt.application.news.NewsListener;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.animations.targets.ControlVisibleDuringAnimation;
import com.ralretia.ui.animations.targets.Fade;
import com.ralretia.ui.animations.targets.HideGroupAfterAnimation;
import com.ralretia.util.Log;
import com.google.common.collect.Lists;
import com.sun.syndication.feed.synd.SyndEntry;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public class MenuView extends OutOfGameView implements NewsListener {
  
  public String fAppVersion;
  private Animator fSparklingTicketAnimation;
  /**
   * Starts empty, so init shows no headline until news has been fetched.
   */
  private List<SyndEntry> news = Lists.newArrayList();

  public MenuView(Dimension size, Dimension nominal, ImageLibrary imageLibrary, SoundManager soundManager, String appVersion) {
    super(size, nominal, imageLibrary, soundManager);
    fAppVersion = appVersion;
  }
  
  public void init() throws IOException {
    Log.logDebug("MenuView init");
    super.init();

    StaticTextControl version = (StaticTextControl) getControlByName("version"); // $NON-NLS-1$
    version.setText(fAppVersion);
    startNewsAnimation();
  }

  public String getUIFile() {
    return getUIFile("menu");
  }

  public String getMessageFile() {
    return getMessageFile("menu");
  }
  
  public Sequence showCharacterAnimation(int duration, TimeUnit unit) {
    Sequence moveAnimation = super.showCharacterAnimation(duration, unit);
    Control character = getControlByName("character");
    // Five milliseconds, so the swap from the plain character to the pose holding the ticket is
    // almost instant.
    int fadeDuration = 5;
    Control characterShowingTicket = getControlByName("characterShowingTicket");
    Control sparklingTicket = getControlByName("sparklingTicket"); 
    // Starts fully transparent so the first blink fades in from nothing.
    sparklingTicket.setAlpha(0);
    // Endless blinking of the ticket: fade in, then back out
    fSparklingTicketAnimation = 
        new Animator.Builder().setDuration(2000, TimeUnit.MILLISECONDS).setRepeatCount(-1)
        .setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
        .addTarget(Fade.fadeIn(sparklingTicket)).addTarget(new ControlVisibleDuringAnimation(sparklingTicket)).build();
    // Chains onto the base move-in first the cross-fade to the ticket pose, which also hides the
    // plain character's group when done, then the endless ticket blink.
    return SuccessiveSequence.newBuilder(moveAnimation).with(   
        new Animator.Builder().setDuration(fadeDuration, TimeUnit.MILLISECONDS).setInterpolator(new AccelerationInterpolator(0.2f, 0.2f))
        .addTarget(Fade.fadeIn(characterShowingTicket)).addTarget(Fade.fadeOut(character))
        .addTarget(new ControlVisibleDuringAnimation(characterShowingTicket))
        .addTarget(new ControlVisibleDuringAnimation(character))
        .addTarget(new HideGroupAfterAnimation(this, character.getGroup())))
        .with(fSparklingTicketAnimation)
        .build();
  }

  public synchronized void shutdown() {
    // The blink repeats without end, so it has to be stopped here; it is null if
    // showCharacterAnimation never ran.
    if (fSparklingTicketAnimation != null) {
      fSparklingTicketAnimation.stop();
    }
    super.shutdown();
  }
  
  public void newsFetched(NewsFetcher fetcher) {
    // Only entries after the last-read marker are kept, and the last one in the list is the one
    // shown.
    news = fetcher.getNews(TTAppPreferences.getInstance().getLastNewsRead());
    if (isRunning()) {
      startNewsAnimation();
    }
  }

  private void startNewsAnimation() {
    if (news.size() > 0) {
      SyndEntry lastNews = news.get(news.size() - 1);
      TextControl headline = (TextControl) getControlByName("news-title");
      if (headline != null) {
        // The headline is cut to at most 45 characters, ending in "..." when longer.
        headline.setText(StringUtils.abbreviate(lastNews.getTitle(), 45));
      }
      Control newsPanel = getControlByName("news");
      if (newsPanel != null) {
        int moveInDuration = 800;
        // Slides the panel's right constraint from its current x position to 0 over 800 ms.
        int from = newsPanel.getBounds().getLocation().x;
        int to = 0;
        ControlAnimations.changeConstraint(newsPanel, moveInDuration, "right", "right, %d, _container", from, to).start();
      }
    }
  }
  
  public synchronized void actionPerformed(Object e, String command, InputEvent event) {
    // The back command goes through a quit confirmation instead of the base handling.
    if (command.equals("back")) {
      askConfirmationAndQuit(event);
    } else {
      super.actionPerformed(e, command, event);
    }
  }
  
  public void askConfirmationAndQuit(InputEvent event) {
    // While a dialog is already shown nothing happens and the event is left unconsumed.
    if (!isDialogShown()) {
      yesno(fStrings.getString("yesno.quit.title"), fStrings.getString("yesno.quit.text"), new View.ConfirmationDialogCallback() {
        public void call(boolean confirmed) {
          if (confirmed) {
            quitApplication();
          }
        }
      });
      // The event is consumed once the dialog is shown, before the user answers.
      consume(event);
    }    
  }
  
  protected void quitApplication() {
    // notifyAll needs this view's monitor; a caller that does not hold it gets
    // IllegalMonitorStateException.
    fMenuItem = ApplicationWorkflow.State.BACK;
    notifyAll();
  }
  
}
