package com.ralretia.tt.application;

import com.ralretia.application.api.DowConnectException;
import com.ralretia.application.api.LoginAPI;
import com.ralretia.application.api.LoginPB;
import com.ralretia.application.api.SignUpAPI;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.tt.TTAccessRights;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.controls.StateButtonControl;
import com.ralretia.ui.controls.TextFieldControl;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prepares the player's online account before he plays online. A welcome dialog asks whether to set it up; the
 * e-mail dialog then creates his account (or gives his e-mail address to the account he has), or the login dialog
 * finds the account he already has. The view then exits to the state given at construction.
 */
public abstract class PrepareAccountAbstractView extends OutOfGameView {

	private static final Logger log = LoggerFactory.getLogger(PrepareAccountAbstractView.class);

	private static final String WELCOME_DIALOG = "prepare_account.welcome";
	private static final String EMAIL_DIALOG = "prepare_account.email";
	private static final String EMAIL_ADDRESS = "prepare_account.email.address";
	private static final String SUBSCRIBE_NEWS = "prepare_account.subscribe_news";
	private static final String LOGIN_DIALOG = "prepare_account.login";
	private static final String LOGIN_NAME = "prepare_account.login.name";
	private static final String LOGIN_PASSWORD = "prepare_account.login.password";
	private static final String HAVE_ACCOUNT = "prepare_account.have_account";

	protected final TTViewConfig config;
	protected final ViewManager viewManager;
	protected final AccountStatus status;
	protected final SignUpAPI signUpAPI;
	protected final String userAgent;
	private final ApplicationWorkflow.State fNextState;
	private WelcomeDialog fWelcome;
	private String fOpenDialog;

	public PrepareAccountAbstractView(TTViewConfig config, ApplicationWorkflow.State defaultNextState, AccountStatus status, ViewManager viewManager) {
		super(config);
		this.config = config;
		this.viewManager = viewManager;
		this.status = status;
		this.signUpAPI = new SignUpAPI(config.config.getProperty("url.signup"));
		this.userAgent = config.fullUserAgent;
		fNextState = defaultNextState;
	}

	/** Makes the account of this e-mail address and keeps its credentials. */
	protected abstract void createAccount(String email, boolean newsletter) throws Exception;

	/** The player logged in to the account he has. */
	public abstract void foundAccount(LoginPB.Session session) throws Exception;

	/** Gives the e-mail address to the account the player has: its page lets him do it. */
	protected void setEmailAddress(String email, boolean newsletter) throws Exception {
		viewManager.showURL(new URL(config.config.getProperty("url.my_account")));
	}

	public WelcomeDialog createWelcomeDialog() {
		return new WelcomeDialog(this);
	}

	@Override
	public void init() throws java.io.IOException {
		super.init();
		fWelcome = createWelcomeDialog();
		open(WELCOME_DIALOG, null);
	}

	private void open(String dialog, String focus) {
		// Only one dialog is open at a time. open(null, null) just closes the current one and
		// leaves fOpenDialog null.
		if (fOpenDialog != null)
			closeDialog(fOpenDialog);
		fOpenDialog = dialog;
		if (dialog != null) {
			if (focus != null)
				openDialog(dialog, focus);
			else
				openDialog(dialog);
		}
	}

	@Override
	public synchronized void actionPerformed(Object source, String action, InputEvent event) {
		// Which dialog is open decides what "yesno.yes" and "yesno.no" mean, so the welcome tests
		// come first. HAVE_ACCOUNT switches to the login dialog whatever is open.
		if (WELCOME_DIALOG.equals(fOpenDialog) && action.equals("yesno.yes")) {
			fWelcome.onYes(event);
		} else if (WELCOME_DIALOG.equals(fOpenDialog) && action.equals("yesno.no")) {
			fWelcome.onNo(event);
		} else if (action.equals(HAVE_ACCOUNT)) {
			consume(event);
			open(LOGIN_DIALOG, LOGIN_NAME);
		} else if (EMAIL_DIALOG.equals(fOpenDialog) && action.equals("yesno.yes")) {
			consume(event);
			String email = ((TextFieldControl)getControlByName(EMAIL_ADDRESS)).getText();
			StateButtonControl news = (StateButtonControl)(Object)getControlByName(SUBSCRIBE_NEWS);
			// Closing first leaves fOpenDialog null while the request runs, so a repeated yes or
			// no reaches none of the dialog branches. showError reopens the dialog on failure.
			open(null, null);
			showSpinningWheel();
			try {
				// A null status counts as no account yet, so a new one is created.
				if (status != null && status.accountAlreadyExists()) {
					setEmailAddress(email, news != null && news.getState());
					// setEmailAddress only opens the account page, so the view exits at once with
					// no success message.
					enforceExit();
				} else {
					createAccount(email, news != null && news.getState());
					showMessage("success.text", "account_created", "success.title", andCloseView());
				}
			} catch (Exception ex) {
				showError(ex, EMAIL_DIALOG, EMAIL_ADDRESS);
			}
		} else if (LOGIN_DIALOG.equals(fOpenDialog) && action.equals("yesno.yes")) {
			consume(event);
			String login = ((TextFieldControl)getControlByName(LOGIN_NAME)).getText();
			String password = ((TextFieldControl)getControlByName(LOGIN_PASSWORD)).getText();
			open(null, null);
			showSpinningWheel();
			try {
				LoginPB.Session session = new LoginAPI(config.config.getProperty("url.login")).login(login, password);
				// A non-zero result is a refused login. Throwing it takes the same path as a
				// network error and reopens the login dialog.
				if (session.getResult() != 0)
					throw new DowConnectException(session.getResult(), login);
				foundAccount(session);
			} catch (Exception ex) {
				showError(ex, LOGIN_DIALOG, LOGIN_NAME);
			}
		} else if (fOpenDialog != null && action.equals("yesno.no")) {
			consume(event);
			open(null, null);
			goBack();
		} else {
			super.actionPerformed(source, action, event);
		}
	}

	/** Tells what went wrong, then asks again. */
	private void showError(Exception ex, final String dialog, final String focus) {
		log.error("Exception caught", ex);
		hideSpinningWheel();
		// error.text is a format whose first argument is the exception's message. A null message
		// prints as "null".
		String message = String.format(getString("error.text"), ex.getLocalizedMessage());
		// alertNoWait returns at once. The failed dialog is reopened, with its focus field, only
		// when the alert is closed.
		fDialogManager.alertNoWait(getString("error.title"), message, new Runnable() {
			public void run() {
				open(dialog, focus);
			}
		});
	}

	public void showMessage(String messageFormat, String messageKey, String titleKey, Runnable onClose) {
		String message = String.format(getString(messageFormat), getString(messageKey));
		fDialogManager.alertNoWait(getString(titleKey), message, onClose);
	}

	/** Exits the view to its next state once the message is closed. */
	public Runnable andCloseView() {
		return getExitViewCallback();
	}

	/** Exits the view to the state given at construction (back when there is none). */
	@Override
	public synchronized void enforceExit() {
		if (fNextState == null) {
			super.enforceExit();
		} else {
			// Whoever waits on this view's monitor reads fMenuItem once woken. notifyAll needs the
			// lock this synchronized method holds.
			fMenuItem = fNextState;
			notifyAll();
		}
	}

	/** Leaves the view without an account: back to the screen before. */
	protected void goBack() {
		// Uses the parent's exit directly, so the state given at construction is skipped.
		super.enforceExit();
	}

	/** Keeps the account's login as the player's; the caller adds its password. */
	protected TTAppPreferences saveAccountInfoToPreferences(String login, List<String> features) {
		TTAppPreferences preferences = TTAppPreferences.getInstance();
		preferences.setLogin(login);
		// Marked valid before the caller stores the password.
		preferences.setCredentialsAreValid(true);
		return preferences;
	}

	/**
	 * Adds the maps of the account's features (a map's short name, or its digital product, e.g. "europe-digital")
	 * to the rights kept for the player's login.
	 */
	public static void synchronizeRights(TTViewConfig config, List<String> features) {
		TTAppPreferences preferences = TTAppPreferences.getInstance();
		String login = preferences.getLogin();
		// Without a login or features, the kept rights stay as they are.
		if (login == null || features == null)
			return;
		List<String> variants = new ArrayList<String>();
		PBGame.AccessRights current = preferences.getXUserRights(login);
		// Rights already kept are carried over, so the same map may end up in the list more than
		// once.
		if (current != null)
			variants.addAll(current.getRightsList());
		for (MapSettings map : MapSettings.values()) {
			// A key "purchase.europe" gives "europe" followed by kDigitalProductExtension.
			String product = map.getPurchaseUrlConfigKey().substring("purchase.".length()) + AppStoreInterface.kDigitalProductExtension;
			for (String feature : features) {
				// The English locale keeps lower-casing independent of the default locale.
				String f = feature.trim().toLowerCase(Locale.ENGLISH);
				if (f.equals(map.getName()) || f.equals(product))
					variants.add(map.getName());
			}
		}
		preferences.setUserRights(login, TTAccessRights.build(variants));
	}

	/** The welcome dialog: yes sets the account up, no leaves without one. */
	public static class WelcomeDialog {
		private final PrepareAccountAbstractView fView;

		public WelcomeDialog(PrepareAccountAbstractView view) {
			fView = view;
		}

		public void onYes(InputEvent event) {
			fView.consume(event);
			fView.open(EMAIL_DIALOG, EMAIL_ADDRESS);
		}

		public void onNo(InputEvent event) {
			fView.consume(event);
			fView.open(null, null);
			fView.goBack();
		}
	}
}
