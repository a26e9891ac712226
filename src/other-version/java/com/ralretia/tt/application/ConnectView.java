/*
 * Shows a login dialog prefilled with the stored login and password, keeps its OK button enabled
 * only while both fields hold text, and turns the user's choice into the next workflow state. The
 * constructor reads an optional error code from the incoming state, then replaces that state's
 * data with previousData, and init shows the dialog and the message for that error. Button actions
 * set fMenuItem and call notifyAll under the view's lock. Pressing Enter in either field forwards
 * a "connect" action when both fields have text.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.ButtonControl;
import com.ralretia.applet.TextControl;
import com.ralretia.tt.applet.SoundManager;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.Log;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;

public class ConnectView extends OutOfGameView implements TextListener, ActionListener {
	private TextFieldControl fLoginText;
	private TextFieldControl fPassText;
	private ButtonControl fOK;
	/**
	 * Error code taken from the incoming state's data; 0 means none, and only a positive code
	 * shows a message in init.
	 */
	private int error = 0;
	private ApplicationWorkflow.State desiredState;

	public ConnectView(Dimension viewSize, Dimension nominalSize,
			ImageLibrary imageLibrary, SoundManager soundManager, ApplicationWorkflow.State state, Object previousData) {
		super(viewSize, nominalSize, imageLibrary, soundManager);
		// The Integer data must be read before the setData call below overwrites it with
		// previousData.
		if (state != null && state.getData() instanceof Integer) {
			error = (Integer)state.getData();
		}
		desiredState = state;
		if (state != null)
			desiredState.setData(previousData);
		}

	@Override
	public void init() throws IOException {
		Log.logDebug("ConnectView init");
		super.init();
		
		String title = fStrings.getString("login.title");
		boolean detach = true;
		fDialogManager.dialog(title, detach, fUI, ".login_control");
		fLoginText = (TextFieldControl) getControlByName("dialogBox.login");
		
		fLoginText.setText(TTAppPreferences.getInstance().getLogin());
		fLoginText.addActionListener(this);
		fLoginText.addTextListener(this);
		hasFocus(fLoginText);
		
		fPassText = (TextFieldControl) getControlByName("dialogBox.password");
		fPassText.addActionListener(this);
		fPassText.addTextListener(this);
		fPassText.setText(TTAppPreferences.getInstance().getPassword());
		
		fOK = (ButtonControl) (Object) getControlByName("dialogBox.right.textbutton");
		// Starts disabled when either stored value is empty; textValueChanged keeps the button in
		// step as the user types.
		fOK.setEnabled(fLoginText.getText().length() > 0 && fPassText.getText().length() > 0);
		
		TextControl errorMsg = (TextControl)getControlByName("error");
		// The message key is built from the code, so error 2 loads error.online.msg.2.
		if (errorMsg != null && error > 0)
			errorMsg.setText(fStrings.getString("error.online.msg."+error));
	}

	public String getUIFile() {
		return getUIFile("connect");
	}

	public String getMessageFile() {
		return getMessageFile("connect");
	}

	@Override
	public synchronized void actionPerformed(Object source, String action,
			InputEvent event) {
		System.out.println("got acp: " + action);
        if (action != null) {
            if (action.equals("yesno.yes")) {
            	TextFieldControl login = (TextFieldControl) getControlByName("dialogBox.login");
            	TextFieldControl pass = (TextFieldControl) getControlByName("dialogBox.password");
            	TTAppPreferences.getInstance().setLogin(login.getText());
            	TTAppPreferences.getInstance().setPassword(pass.getText());
                // Only error code 3 resumes the requested state, which now carries previousData;
                // any other code, including 0, goes BACK.
                fMenuItem = error == 3 ? desiredState : ApplicationWorkflow.State.BACK;
                // The method is synchronized because notifyAll needs this view's monitor and
                // otherwise throws IllegalMonitorStateException.
                notifyAll();
            } else if (action.equals("yesno.no")) {
                fMenuItem = ApplicationWorkflow.State.BACK;
                notifyAll();
            } else if (action.equals("reset_password")) {
                fMenuItem = ApplicationWorkflow.State.RESET_PASSWORD;
                notifyAll();
            } else if (action.equals("register_new_user")) {
                fMenuItem = ApplicationWorkflow.State.REGISTER_NEW_USER;
                notifyAll();
            } else
            	super.actionPerformed(source, action, event);
        }
        else
        	super.actionPerformed(source, action, event);
	}
	
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent != null && (actionEvent.getSource() == fLoginText || actionEvent.getSource() == fPassText)) {
			if (fLoginText.getText().length() > 0 && fPassText.getText().length() > 0) {
				// The "connect" action matches no branch of the handler above, so it reaches the
				// superclass handler with fOK as source.
				actionPerformed(fOK, "connect", null);
			}
		}
	}

	@Override
	public void textValueChanged(TextEvent ev) {
		if (fLoginText.getText().length() > 0 && fPassText.getText().length() > 0)
			fOK.setEnabled(true);
		else
			fOK.setEnabled(false);
	}
}
