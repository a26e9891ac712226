/*
 * Shows an error screen. After the base init, it may pick a random background and looks up a title
 * and message by prefix and error code. It then appends any exception message to the details,
 * raises a non-blocking alert that leaves the view through the exit callback, and fills the
 * "details" text control.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.GameHelper;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.Log;
import com.ralretia.util.StandardRandomGenerator;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class ErrorView extends OutOfGameView {
	private Exception fException;
	private String fPrefix;
	private int fError;
	private String fPlatformOverideUISuffix;
	
	public ErrorView(String prefix, int error, Exception exception, TTViewConfig viewConfig) {
		super(viewConfig);
		fError = error;
		fPrefix = prefix;
		fException = exception;
		fPlatformOverideUISuffix = viewConfig.platformOverideUISuffix;		
	}
	
    @Override
    public void init() throws IOException {
    	Log.logDebug("ErrorView init");

        super.init();
               
        StatsTracker.sendView("Error");

        String title = "";
        String message = "";
    	StringBuffer detailedMessage = new StringBuffer();
        
        // Set a background image
        String imageNames = fUI.getProperty("background.images");
        if (imageNames != null) {
            String[] names = StringUtils.split(imageNames, ',');
            // The same random index selects both the image and the error.title.N string, so each
            // background gets its matching title; without a background.images property, the alert
            // title stays empty.
            int random = new StandardRandomGenerator().getGenerator().nextInt(names.length);
            ImageControl backgroundImage = (ImageControl) getControlByName("background");
            backgroundImage.setImage(GameHelper.loadImage(names[random].trim()));
        	title = fStrings.getString(String.format("error.title.%d", random));
        }
        
        if (fPrefix != null) {
            // Keys combine prefix and code; for example, prefix "net" with error 3 reads
            // error.net.title.3 and error.net.msg.3.
            message = fStrings.getString("error." + fPrefix + ".title." + fError);
            detailedMessage.append(fStrings.getString("error." + fPrefix + ".msg." + fError));
        }
        
        if (fException != null) {
        	// A detailled exception was passed to the view
      		detailedMessage.append("<BR>");
      		detailedMessage.append(fException.getMessage());
        } 
		fDialogManager.alertNoWait(title, message, getExitViewCallback());
		
        TextControl text = (TextControl) getControlByName("details");
        text.setText(detailedMessage.toString());
        
    }

	@Override
	public String getUIFile(double fontScaleRatio) {
		String fileName = "error";
	    if (fPlatformOverideUISuffix != null) {
	        // For example, suffix "tv" gives "error_tv_" as the name passed to getUIFile.
	        fileName += "_" + fPlatformOverideUISuffix + "_";
	    }
		return getUIFile(fileName);
	}
	
    public String getMessageFile(double fontScaleRatio) {
    	return getMessageFile("error");
    }	
}
