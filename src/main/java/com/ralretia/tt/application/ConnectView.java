/*
 * Runs the login dialog: it fills the login and password fields from saved preferences, enables OK
 * only while both are non-empty, and checks the credentials against a login service whose URL
 * comes from config. Results are handed to whatever waits on this view: actionPerformed stores the
 * next workflow state in fMenuItem and calls notifyAll. A successful login saves the credentials
 * and clears the credentials cache. A failure or exception only shows an error and leaves the
 * dialog open. init must run before any events, since the handlers use the fields it sets.
 */
package com.ralretia.tt.application;

import com.ralretia.application.CredentialsCache;
import com.ralretia.application.api.LoginAPI;
import com.ralretia.application.api.LoginPB;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.TextEvent;
import com.ralretia.gamelib.event.TextListener;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.Config;
import com.ralretia.util.Log;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectView extends OutOfGameView implements TextListener, ActionListener {
    private static Logger       log                 = LoggerFactory.getLogger(ConnectView.class);
    
    public static final int 	BAD_CREDENTIALS_ERROR   = 3;

    private TextFieldControl 	fLoginText, fPassText;

    private ButtonControl   	fOK;

    /**
     * Error code shown once init has built the controls; 0 or less shows nothing.
     */
    private int 				error = 0;

    private LoginAPI 			loginAPI;

    private ApplicationWorkflow.State  	nextState;

    private CredentialsCache 	credentialsCache;

    public ConnectView(Config config, Dimension viewSize, Dimension nominalSize, ImageLibrary imageLibrary, SoundManager soundManager, int error,  
    		ApplicationWorkflow.State nextState, CredentialsCache credentialsCache) {
        super(viewSize, nominalSize, imageLibrary, soundManager);
        this.loginAPI = new LoginAPI(config.getProperty("url.login"));
        this.error = error;
        this.nextState = nextState;
        this.credentialsCache = credentialsCache;
    }

    public void init() throws IOException {
    	Log.logDebug("ConnectView init");
        super.init();
        // Builds the dialog controls that the getControlByName calls below look up.
        fDialogManager.dialog(fStrings.getString("login.title"), true, fUI, ".login_control");

        fLoginText = (TextFieldControl) getControlByName("dialogBox.login");
        fLoginText.setText(TTAppPreferences.getInstance().getLogin());
        
        fLoginText.addActionListener(this);
        fLoginText.addTextListener(this);
        hasFocus(fLoginText);

        fPassText = (TextFieldControl) getControlByName("dialogBox.password");
        fPassText.addActionListener(this);
        fPassText.addTextListener(this);
        fPassText.setText(TTAppPreferences.getInstance().getPassword());
        
        fOK = (ButtonControl) getControlByName("dialogBox.right.textbutton");
        // Evaluated here because textValueChanged ignores events that arrive before fOK is set.
        fOK.setEnabled(fLoginText.getText().length() > 0 && fPassText.getText().length() > 0);
       
        setErrorMessage(error);
        
    }

    /**
     * Only positive codes change the text; the message key is the code appended to a prefix, so 3
     * reads error.online.msg.3. A missing error control is skipped.
     */
    protected void setErrorMessage(int error) {
        TextControl errorMsg = (TextControl) getControlByName("error");
        if (errorMsg != null && error > 0) {
            errorMsg.setText(fStrings.getString("error.online.msg." + error));
        } 
    }

    public String getUIFile(double fontScaleRatio) {
        return getUIFile("connect");
    }

    public String getMessageFile(double fontScaleRatio) {
        return getMessageFile("connect");
    }
    
    
    /**
     * Synchronized so notifyAll can be called on this view's monitor, waking the thread that waits
     * for fMenuItem to be set.
     */
    public synchronized void actionPerformed(Object e, String command,
    InputEvent event) {
    	log.debug("got acp: {}", command);
    	if (command != null) {
    		if (command.equals("yesno.yes")) {

    			TextFieldControl f = (TextFieldControl)getControlByName("dialogBox.login");
    			TextFieldControl p = (TextFieldControl)getControlByName("dialogBox.password");
    			String username = f.getText();
    			String password = p.getText();
    			try {
    				// A session result of 0 is treated as success; any other result keeps the
    				// dialog open with the bad-credentials message.
    				LoginPB.Session session = loginAPI.login(username, password);
    				if (session.getResult() == 0) {
    					TTAppPreferences.getInstance().setLogin(username);
    					TTAppPreferences.getInstance().setPassword(password);
    					credentialsCache.resetCredentialsCache();
    					// Moves on to the state chosen by the caller of the constructor.
    					fMenuItem = nextState;
    					notifyAll();
    				} else {
    					setErrorMessage(ConnectView.BAD_CREDENTIALS_ERROR);
    				}
    			} catch (Exception ex) {
    				log.error("Exception caught", ex);
    				setErrorMessage(ConnectView.BAD_CREDENTIALS_ERROR);
    			}
    		} else if (command.equals("yesno.no")) {
    			fMenuItem = ApplicationWorkflow.State.BACK;
    			notifyAll();
    		} else if (command.equals("reset_password")) {
    			fMenuItem = ApplicationWorkflow.State.RESET_PASSWORD;
    			notifyAll();
    		} else if (command.equals("register_new_user")) {
    			fMenuItem = ApplicationWorkflow.State.REGISTER_NEW_USER;
    			notifyAll();
    		} else {
    			super.actionPerformed(e, command, event);
    		}

    	} else {
    		super.actionPerformed(e, command, event);
    	}
    }


    /**
     * Pressing enter in either field submits the form like the OK button, but only when both
     * fields are non-empty; the InputEvent passed on is null.
     */
    public void actionPerformed(ActionEvent event) {
        if (event != null && (event.getSource() == fLoginText || event.getSource() == fPassText) && fLoginText.getText().length() > 0 && fPassText.getText().length() > 0) {
            actionPerformed(fOK, "yesno.yes", null);
        }
    }

    @Override
    public void textValueChanged(TextEvent ev) {
        if (fOK == null) return; // the saved texts are set before the button is found
        if (fLoginText.getText().length() > 0 && fPassText.getText().length() > 0) {
            fOK.setEnabled(true);
        } else {
            fOK.setEnabled(false);
        }
    }
}
