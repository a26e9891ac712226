/*
 * Shows a dialog asking the player for an email address and an optional newsletter choice, then
 * submits them through the Steam-powered application. The dialog opens in init, and its yes/no
 * actions arrive through the synchronized actionPerformed, which submits the address, leaves, or
 * hands other actions to the parent view. Each outcome ends in exitView setting fMenuItem to BACK,
 * either at once or after the user dismisses an alert.
 */
package com.ralretia.tt.application;

import com.ralretia.application.api.DowConnectException;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.steam.SteamPoweredApplication;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.StateButtonControl;
import com.ralretia.ui.controls.TextFieldControl;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AskEmailView extends OutOfGameView {

	private static final String ERROR_TITLE							= "error.title";
	private static final String ERROR_FORMAT							= "error.text";
	private static final String WARNING_TITLE							= "warning.title";
	private static final String WARNING_FORMAT							= "warning.text";
	private static final String EMAIL_ALREADY_USED							= "email_already_used";
	private static final String SUCCESS_TITLE		= "success.title";
	private static final String SUCCESS_FORMAT							= "success.text";
	private static final String EMAIL_SENT_MESSAGE							= "email_sent";
	private static final String ASK_EMAIL_DIALOG							= "ask_email.dialog";
	private static final String EMAIL_ADDRESS							= "ask_email.dialog.email";
	private static final Logger				log				= LoggerFactory.getLogger(AskEmailView.class);

	private SteamPoweredApplication steamPoweredApplication;
	
	public AskEmailView(SteamPoweredApplication steamPoweredApplication, Dimension viewSize, Dimension nominalSize, ImageLibrary imageLibrary, SoundManager soundManager) {
		super(viewSize, nominalSize, imageLibrary, soundManager);
		this.steamPoweredApplication = steamPoweredApplication;
	}

	@Override
	public void init() throws IOException {
		super.init();
		openDialog(ASK_EMAIL_DIALOG, EMAIL_ADDRESS);
	}

	
	@Override
	public synchronized void actionPerformed(Object source, String action, InputEvent event) {
		
		if ( action.equals("yesno.yes") ) {
			closeDialog(ASK_EMAIL_DIALOG);
			final TextFieldControl control = (TextFieldControl)getControlByName(EMAIL_ADDRESS);
    		String address = control.getText();
    		log.debug("Address : {}", address);
    		try {
    			StateButtonControl wantNews = (StateButtonControl)(Object)getControlByName("ask_email.subscribe_news");
    			// Stays null when the view has no subscribe_news control; otherwise it carries the
    			// checkbox state.
    			final Boolean newsletter;
    			if (wantNews != null) {
    			    newsletter = wantNews.getState();
    			} else {
    			    newsletter = null;
    			}
    			
        		steamPoweredApplication.setEmailAddress(address, newsletter);
        		// Only a successful submission leaves the view directly; failures leave through an
        		// alert callback.
        		exitView();
    		} catch (DowConnectException ex) {
    			// Error code 5 shows the warning with the email_already_used text and code 13 the
    			// success dialog with email_sent, both exiting once the alert is dismissed; any
    			// other code, like any other exception, shows the generic error dialog.
    			switch(ex.error) {
    			case 5:
    				log.error("Exception caught", ex.getMessage());
    				showMessage(WARNING_FORMAT, EMAIL_ALREADY_USED, WARNING_TITLE);
    				break;
    			case 13:
    				showMessage(SUCCESS_FORMAT, EMAIL_SENT_MESSAGE, SUCCESS_TITLE);
    				break;
    			default:
    				showMessageAndCloseView(ex);
    			}
    		} catch (Exception ex) {
    			showMessageAndCloseView(ex);
    		}
		} else if ( action.equals("yesno.no") ) {
			exitView();
		} else {
			super.actionPerformed(source, action, event);
		}
	}

    /**
     * Resolves messageFormat to a format string and inserts the resolved messageKey text, e.g.
     * WARNING_FORMAT with EMAIL_ALREADY_USED formats warning.text around the email_already_used
     * string; the view exits after the alert is dismissed.
     */
    public void showMessage(String messageFormat, String messageKey, String titleKey) {
        String message = String.format(getString(messageFormat), getString(messageKey));
        String fail = getString(titleKey);
        fDialogManager.alertNoWait(fail, message, new Runnable() {
            public void run() {
                exitView();
            }
        });
    }

    /**
     * notifyAll wakes any thread waiting on this view's monitor; the caller must hold that
     * monitor, as the synchronized actionPerformed does.
     */
    public void exitView() {
        fMenuItem = ApplicationWorkflow.State.BACK;
		notifyAll();
    }

	public void showMessageAndCloseView(Exception ex) {
		log.error("Exception caught", ex);
		// The exception's localized message fills the error.text format.
		String message = String.format(getString(ERROR_FORMAT), ex.getLocalizedMessage());
		String fail = getString(ERROR_TITLE);
		fDialogManager.alertNoWait(fail, message, getExitViewCallback());
	}

}
