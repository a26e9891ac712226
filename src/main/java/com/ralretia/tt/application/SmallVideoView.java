/*
 * Plays one streamed movie in a 1024×768 view and lets a caller block until the view is dismissed.
 * init loads the background, shows the buffering animation and starts the stream with an audio
 * stream picked from the locale. stateChanged then shows or hides the buffering animation as the
 * player reports events. fMenuItem is the shared result: -1 while open, 1 after any action or
 * shutdown, or ERROR if the movie could not be opened. waitMenu sleeps on the view's monitor until
 * that value changes.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.GameHelper;
import com.ralretia.applet.View;
import com.ralretia.ui.controls.BufferingAnimationControl;
import com.ralretia.ui.controls.StreamingVideoControl;
import com.ralretia.ui.controls.VideoControl;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.ralretia.video.VideoEvent;
import com.ralretia.video.VideoListener;

import java.awt.event.InputEvent;
import java.io.IOException;
import java.net.URL;

public class SmallVideoView extends View implements VideoListener {

	private String fPath;
	
	/**
	 * Result returned by waitMenu; -1 means the view is still open and makes waitMenu keep
	 * waiting.
	 */
	private int fMenuItem = -1;
	
	public static final int ERROR = 404;
	
	public SmallVideoView(String path)
	{
		super(1024, 768);
		fPath = path;
	}
	
	public void init()  throws IOException
	{
		Log.logDebug("ErrorView init");
		super.init();
		initImages();
		
		BufferingAnimationControl anim = (BufferingAnimationControl) getControlByName("buffering");
	    anim.setVisible(true);
		StreamingVideoControl control = (StreamingVideoControl) getControlByName("video");
		try {
			
			// Index 0 is always enabled, and exactly one of indices 1 to 3 is added from the
			// locale. For example, "de" enables {0, 3}, and any locale other than "fr" or "de"
			// enables {0, 1}.
			boolean[] allowedStreams = new boolean[4];
			allowedStreams[0] = true;

			// pick the audio stream matching the locale
			String locale = TTAppPreferences.getInstance().getLocale();
			int audioStream;
			if(locale.equalsIgnoreCase("fr"))
				audioStream = 2;
			else if(locale.equalsIgnoreCase("de"))
				audioStream = 3;
			else audioStream = 1;
			allowedStreams[audioStream] = true;
				
			// A malformed path throws MalformedURLException, which is an IOException, so it also
			// lands in the catch below; fMenuItem then becomes ERROR and waitMenu returns at once
			// instead of blocking.
			control.setMovie(allowedStreams, this, new URL(fPath));
			
		} catch (IOException ioe)
		{
			Log.logDebug(ioe);
			fMenuItem = ERROR;
		}
	}
	
	public String getUIFile()
	{
		return getUIFile("smallvideo");
	}
	
	public String getMessageFile()
	{
		return getMessageFile("smallvideo");
	}

	public synchronized void actionPerformed(Object source, String action, InputEvent event)
	{
		// Any action on the view closes it with result 1, whatever the source or action string.
		fMenuItem = 1;
		// Wakes every thread parked in waitMenu so it can read the new value.
		notifyAll();
	}
		
	public void initImages()
	{
		fBacktile = GameHelper.loadImage(fUI.getProperty("background.img"));
	}
	
	public synchronized int waitMenu()
	{
		// The loop re-checks after each wake-up, so a notify that did not change the value sends
		// the thread back to waiting.
		while(fMenuItem==-1)
		{
			try {
				wait();
			} catch (InterruptedException ie) {
				// An interrupt ends the wait early; the method then returns whatever fMenuItem
				// holds, which may still be -1.
				break;
			}
		}
		return fMenuItem;
	}
	
	/**
	 * Maps UI type names, case-insensitively, to control classes; an unknown type is logged and
	 * yields null for that control.
	 */
	public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text)
	{
		if(type.equalsIgnoreCase("video"))
		{
			return new VideoControl(this, name, ui, text);
		}
		else if(type.equalsIgnoreCase("stream"))
		{
			return new StreamingVideoControl(this, name, ui, text);
		}
		else if(type.equalsIgnoreCase("animation"))
		{
			return new BufferingAnimationControl(this, name, ui, text);
		}
		Log.logCritical("[CRITICAL] unknown control type: "+type+" name: "+name);
		return null;
	}

	@Override
	public synchronized void shutdown() {
		// The result is set before notifying so a thread in waitMenu returns instead of staying
		// blocked on a view that is closing.
		fMenuItem = 1;
		notifyAll();
		killDialog();
		super.shutdown();	
	}

	public void stateChanged(VideoEvent event) {
		// The buffering animation is shown only for event type 4; every other event type hides it.
		if(event.getType() == 4)
		{
			BufferingAnimationControl anim = (BufferingAnimationControl) getControlByName("buffering");
		    anim.setVisible(true);
		}
		else
		{
			BufferingAnimationControl anim = (BufferingAnimationControl) getControlByName("buffering");
		    anim.setVisible(false);
		}
	}

}
