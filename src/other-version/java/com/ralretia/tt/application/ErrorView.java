/*
 * Shows an error screen outside a game. init, called after construction, runs super.init() and
 * then picks a random background image listed in the "background.images" UI property, together
 * with a title string of the same index. It builds a message and details from string keys made of
 * the prefix and the error code, and appends the exception message if there is one. It shows a
 * non-blocking alert whose callback leaves the view, and fills the "details" text control.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.GameHelper;
import com.ralretia.applet.ImageControl;
import com.ralretia.applet.TextControl;
import com.ralretia.tt.applet.SoundManager;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.util.Log;
import com.ralretia.util.StandardRandomGenerator;

import java.awt.Dimension;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class ErrorView extends OutOfGameView
	{
    private Exception fException;
    private String fPrefix;
    private int fError;

	public ErrorView(String prefix, int error, Dimension viewSize, Dimension nominalSize, ImageLibrary imageLibrary, SoundManager soundManager)
		{
		// With no exception, only the prefix-based message goes into the details.
		this(prefix, error, null, viewSize, nominalSize, imageLibrary, soundManager);
		}
	
	public ErrorView(String prefix, int error, Exception e, Dimension viewSize, Dimension nominalSize, ImageLibrary imageLibrary, SoundManager soundManager)
		{
		super(viewSize, nominalSize, imageLibrary, soundManager);
		
		this.fError = error;
		this.fPrefix = prefix;
		this.fException = e;
		}

	public void init() throws IOException
		{
		Log.logDebug("ErrorView init");
		super.init();
		
		String title = "";
		String message = "";
        StringBuffer detailedMessage = new StringBuffer();
        
        String imageNames = fUI.getProperty("background.images");
        // If the property is absent, the background is left as it is and the title stays empty.
        if (imageNames != null)
            {
            String [] names = StringUtils.split(imageNames, ',');
            // One random index chooses both the image and the title key. For "a.png, b.png" with
            // index 1, it loads "b.png" (trimmed) and the title "error.title.1".
            int random = new StandardRandomGenerator().getGenerator().nextInt(names.length);
            ImageControl backgroundImage = (ImageControl)getControlByName("background");
            backgroundImage.setImage(GameHelper.loadImage(names[random].trim()));
            title = fStrings.getString(String.format("error.title.%d",random));
            }
        
        if (fPrefix != null)
        	{
        	// For prefix "net" and error 3, the keys are "error.net.title.3" and
        	// "error.net.msg.3". A null prefix leaves both empty.
        	message = fStrings.getString("error." + fPrefix + ".title." + fError);
        	detailedMessage.append(fStrings.getString("error." + fPrefix + ".msg." + fError));
        	}
        	
        if (fException!=null)
            {
            // The exception text follows a "<BR>" marker, even when no prefix message came before
            // it.
            detailedMessage.append("<BR>");
            detailedMessage.append(fException.getMessage());
            }
        
        // Returns without waiting, so the details below are filled while the alert is already
        // showing.
        fDialogManager.alertNoWait(title, message, getExitViewCallback());
        
        TextControl text = (TextControl)getControlByName("details");
        text.setText(detailedMessage.toString());
		}
	
	public String getUIFile()
		{
		return getUIFile("error");
		}
	public String getMessageFile()
		{
		return getMessageFile("error");
		}
	}
