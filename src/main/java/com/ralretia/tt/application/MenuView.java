/*
 * Runs the main menu screen: on init it sets the back button, shows the short app version, opens
 * an account picker when the platform user has several candidate IDs, and slides in the newest
 * news headline. Button actions go through actionPerformed, which serves the account picker first
 * and drops every other action while the picker is open. Quitting either asks for confirmation or
 * directly sets the menu result to QUIT and wakes threads waiting on the view. A looping
 * sparkling-ticket animation is started by showCharacterAnimation and stopped in shutdown.
 */
package com.ralretia.tt.application;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.tt.application.news.NewsEntry;
import com.ralretia.tt.application.news.NewsFetcher;
import com.ralretia.tt.application.news.NewsListener;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.animations.targets.ControlVisibleDuringAnimation;
import com.ralretia.ui.animations.targets.Fade;
import com.ralretia.ui.animations.targets.HideGroupAfterAnimation;
import com.ralretia.ui.controls.Checkbox;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.TextButtonControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.Log;
import com.ralretia.util.ProjectVersion;
import com.ralretia.views.View;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public class MenuView extends OutOfGameView implements NewsListener {

    // ---------------------------------------------------------------------
    // Données membres
    // ---------------------------------------------------------------------
    private boolean showFullVersion = true;
    private final ProjectVersion appVersion;
    private Animator fSparklingTicketAnimation;

    /**
     * Filled by newsFetched; only the first entry is shown, and an empty list shows nothing.
     */
    private List<NewsEntry> news = Lists.newArrayList();

    private PlatformUserInterface platformUser;
    /**
     * Index into the platform user's candidate IDs, taken from the last character of a
     * "select_account" action, so only 0 to 9 can be chosen.
     */
    private int selectedAccount = 0;

    /**
     * While true, actionPerformed ignores every action except those of the account picker.
     */
    private boolean modalDialogDisplayed = false;

    /**
     * Read in init for the back button's visibility and on each quit request; changing it after
     * init does not update the button.
     */
    private boolean shouldConfirmBeforeQuit = true;

    // ---------------------------------------------------------------------
    // Constructeurs
    // ---------------------------------------------------------------------

    public MenuView(final TTViewConfig config, final ProjectVersion appVersion) {
        super(config);
        this.appVersion = appVersion;
        this.platformUser = config.platformUser;
    }

    // ---------------------------------------------------------------------
    // Méthodes génériques
    // ---------------------------------------------------------------------

    @Override
    public void init() throws IOException {
        Log.logDebug("MenuView init");
        super.init();

        StatsTracker.sendView("Main Menu");

        setBackButtonVisible(shouldConfirmBeforeQuit);

        // showFullVersion starts true, so this first call flips it and the screen opens on the
        // short version string.
        toggleVersion();

        resolvePlatformUserId();

        // Shows news already fetched before init; news arriving later is shown by newsFetched
        // instead.
        startNewsAnimation();
    }

    /**
     * Show the back button
     *
     * @param visible
     */
    private void setBackButtonVisible(final boolean visible) {
        // Either control may be absent from the UI file, in which case it is skipped.
        final Control backpanel = getControlByName("backbuttonpanel");
        if (backpanel != null) {
            backpanel.setVisible(visible);
        }
        final Control back = getControlByName("backbutton");
        if (back != null) {
            back.setVisible(visible);
        }
    }

    public String getUIFile(double fontScaleRatio) {
        return getUIFile("menu");
    }

    public String getMessageFile(double fontScaleRatio) {
        return getMessageFile("menu");
    }

    @Override
    public Sequence showCharacterAnimation(final int duration, final TimeUnit unit) {
        final Sequence moveAnimation = super.showCharacterAnimation(duration, unit);
        final Control character = getControlByName("character");

        final int fadeDuration = 5;
        final Control characterShowingTicket = getControlByName("characterShowingTicket");
        final Control sparklingTicket = getControlByName("sparklingTicket");
        // Without a sparkling ticket control the whole sequence, including the move, is replaced
        // by an empty one.
        if (sparklingTicket == null) {
            return SuccessiveSequence.newBuilder().build();
        }
        // Starts fully transparent so the first fade-in pass brings the ticket up from nothing.
        sparklingTicket.setAlpha(0);
        // Repeats without end, reversing every 2 second pass so the ticket pulses in and out; only
        // shutdown stops it.
        fSparklingTicketAnimation = new Animator.Builder().setDuration(2000, TimeUnit.MILLISECONDS).setRepeatCount(-1 /* Animator.INFINITE */).setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
                .addTarget(Fade.fadeIn(sparklingTicket)).addTarget(new ControlVisibleDuringAnimation(sparklingTicket)).build();
        // After the move, a 5 ms cross-fade swaps the plain character for the one holding a ticket
        // and hides the character's group, then the pulsing runs.
        return SuccessiveSequence.newBuilder(moveAnimation)
        // After the move, we animate the character removal and the show ticket appearing
                .with(new Animator.Builder().setDuration(fadeDuration, TimeUnit.MILLISECONDS).setInterpolator(new AccelerationInterpolator(.2, .2))
                        .addTarget(Fade.fadeIn(characterShowingTicket)).addTarget(Fade.fadeOut(character))
                        .addTarget(new ControlVisibleDuringAnimation(characterShowingTicket)).addTarget(new ControlVisibleDuringAnimation(character))
                        .addTarget(new HideGroupAfterAnimation(this, character.getGroup())))
                .with(fSparklingTicketAnimation).build();
    }

    @Override
    public synchronized void shutdown() {
        // Null when showCharacterAnimation never ran or returned early.
        if (fSparklingTicketAnimation != null) {
            fSparklingTicketAnimation.stop();
        }
        super.shutdown();
    }

    public void newsFetched(final NewsFetcher fetcher) {
        // Passes the last read news marker to the fetcher, which chooses the entries to keep.
        news = fetcher.getNews(TTAppPreferences.getInstance().getLastNewsRead());
        // When the view is not running yet, init picks up the stored list.
        if (isRunning()) {
            startNewsAnimation();
        }
    }

    private void startNewsAnimation() {
        if (news.size() > 0) {
            final NewsEntry lastNews = news.get(0);
            final TextControl headline = (TextControl) getControlByName("news-title");
            if (headline != null) {
                // abbreviate cuts titles longer than 75 characters and ends them with "...",
                // keeping the result at 75 characters.
                headline.setText(StringUtils.abbreviate(lastNews.getTitle(), 75));
            }
            final Control newsPanel = getControlByName("news");
            if (newsPanel != null) {
                final int moveInDuration = 800;
                final int from = newsPanel.getBounds().getLocation().x;
                final int to = 0;

                // Slides the panel in over 800 ms by animating its "right" constraint against the
                // container from its current x position to 0.
                ControlAnimations.changeConstraint(newsPanel, moveInDuration, AttributeType.right, "right, %d, _container", from, to).start();
            }
        }
    }

    /**
     * User selected an action
     *
     * @param source
     * @param a
     */
    @Override
    public synchronized void actionPerformed(final Object source, final String a, final InputEvent event) {
        if (a.equals("version")) {
            toggleVersion();
        } else if (a.equals("account_selected")) {
            // Commits the highlighted candidate ID and closes the picker, which lets other actions
            // through again.
            final List<String> emails = platformUser.potentialPlatformUserId();
            platformUser.setResolvedPlatformUserId(emails.get(selectedAccount));
            modalDialogDisplayed = false;
            setGroupVisible("select_account", modalDialogDisplayed);
        } else if (a.startsWith("select_account")) {
            // Takes only the last character as the index, e.g. "select_account3" gives 3.
            final String index = a.substring(a.length() - 1, a.length());
            selectedAccount = Integer.parseInt(index);
            updateSelectedAccount();
        } else if (!modalDialogDisplayed) {
            if (a.equals("back")) {
                askConfirmationAndQuit(event);
            } else {
                // Shows a spinner on the matching button before the parent handles the action.
                giveFeedbackForAction(a);
                super.actionPerformed(source, a, event);
            }
        }
    }

    private void giveFeedbackForAction(final String a) {
        Control control = null;
        if (a.equals("quick_play")) {
            control = getControlByName("playbutton");
        } else if (a.equals("station")) {
            control = getControlByName("morebutton");
        }

        if (null != control) {
            final Rectangle bounds = control.getBounds();
            // The spinner is 64% of the button width, e.g. a 200 px button gives 128 px, centred
            // on the button.
            final int size = (int) (bounds.width * 0.64);
            showSpinningWheelOnPoint(bounds.getCenter(), size);
        }
    }

    public void setShouldConfirmBeforeQuit(final boolean shouldConfirm) {
        shouldConfirmBeforeQuit = shouldConfirm;
    }

    public void askConfirmationAndQuit(final InputEvent event) {
        // Does nothing while another dialog is showing; otherwise the event is consumed whether or
        // not confirmation is asked.
        if (!isDialogShown()) {
            if (shouldConfirmBeforeQuit) {
                // Quits only when the user confirms; a refusal leaves the menu as it is.
                yesno(fStrings.getString("yesno.quit.title"), fStrings.getString("yesno.quit.text"), new View.ConfirmationDialogCallback() {
                    public void call(boolean confirmed) {
                        if (confirmed) {
                            quitApplication();
                        }
                    }
                });
            } else {
                quitApplication();
            }
            consume(event);
        }
    }

    protected void quitApplication() {
        // Records QUIT as the menu result and wakes all threads waiting on this view's monitor so
        // they can act on it.
        fMenuItem = ApplicationWorkflow.State.QUIT;
        notifyAll();
    }

    // ---------------------------------------------------------------------
    // Méthodes privées
    // ---------------------------------------------------------------------

    private void toggleVersion() {
        // Each later "version" action switches between the short and full version strings.
        showFullVersion = !showFullVersion;
        final TextButtonControl version = (TextButtonControl) getControlByName("version");

        if (version != null) {
            final String versionText = showFullVersion ? appVersion.getFullVersion() : appVersion.getVersion();
            version.setText(versionText);
        }
    }

    private void resolvePlatformUserId() {
        // Only runs when the platform user has an ID to resolve; the picker is then modal.
        if (null != platformUser && platformUser.needToResolvePlatformUserId()) {
            modalDialogDisplayed = true;
            setGroupVisible("select_account", modalDialogDisplayed);

            // Hide all accounts in case there is not enough
            setGroupVisible("select_account_list", false);
            // Every row was hidden first, then one checkbox is shown per candidate, so unused rows
            // stay hidden and a candidate with no matching checkbox gets no row.
            final List<String> emails = platformUser.potentialPlatformUserId();
            for (int i = 0; i < emails.size(); i++) {
                final Checkbox control = (Checkbox) getControlByName(String.format("select_account.account%d.checkbox", i));
                if (null != control) {
                    control.setText(emails.get(i));
                    control.setVisible(true);
                }
            }

            // Marks the default choice, index 0 unless set earlier.
            updateSelectedAccount();
        }
    }

    /**
     * Ticks only the checkbox at selectedAccount and clears the others, giving radio-button
     * behaviour.
     */
    private void updateSelectedAccount() {
        if (null != platformUser && platformUser.needToResolvePlatformUserId()) {
            final List<String> emails = platformUser.potentialPlatformUserId();
            for (int i = 0; i < emails.size(); i++) {
                final Checkbox control = (Checkbox) getControlByName(String.format("select_account.account%d.checkbox", i));
                if (null != control) {
                    control.setState(i == selectedAccount);
                }
            }
        }
    }
}
