/*
 * Plays a streaming video from a URL inside an out-of-game view, muting music while it runs and
 * restoring the sound settings afterwards. init saves the sound engine's music mute, SFX mute and
 * SFX gain into fields before changing them, and shutdown writes those saved values back, so init
 * must run before shutdown. The view registers itself as the video listener, so stateChanged
 * drives the "buffering" control's visibility and can end the view, while actionPerformed toggles
 * pause on the "video" control.
 */
package com.ralretia.tt.application.views;

import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.ui.controls.BufferingAnimationControl;
import com.ralretia.ui.controls.StreamingVideoControl;
import com.ralretia.video.VideoEvent;
import com.ralretia.video.VideoListener;

import java.io.IOException;
import java.net.URL;

public class VideoView extends OutOfGameView implements VideoListener
{
	/**
	 * Kept as text and parsed into a URL only in init.
	 */
	private final String url;
	/**
	 * Saved by init and written back by shutdown; sfxMuted and sfxGain follow the same pattern.
	 */
	private boolean musicMuted;
	private boolean sfxMuted;
	private float sfxGain;
	
	public VideoView(String url, TTViewConfig viewConfig)
	{
		super(viewConfig);
		this.url = url;
	}
	
	/**
	 * fontScaleRatio is not used; both file lookups resolve from the fixed name "video".
	 */
	public String getUIFile(double fontScaleRatio)
    {
        return getUIFile("video");
    }

    public String getMessageFile(double fontScaleRatio)
    {
        return getMessageFile("video");
    }

    @Override
    public synchronized void actionPerformed(Object e, String action, InputEvent event)
    {
    	super.actionPerformed(e, action, event);
    	// Actions the superclass already consumed are not handled a second time.
    	if (event.isConsumed()) return;

    	if (action.equals("pause"))
    	{
    		StreamingVideoControl control = (StreamingVideoControl) getControlByName("video");
    		control.togglePause();
    		BufferingAnimationControl anim = (BufferingAnimationControl) getControlByName("buffering");
    		// The buffering animation is shown exactly when the control reports it is paused after
    		// the toggle.
    		anim.setVisible(control.getPause());
    		
    	}
    }
    
	@Override
	public void init() throws IOException
	{
		super.init();
 
		// Mute the music
		musicMuted = AbstractSoundEngine.getInstance().getMusicMute();
		sfxMuted = AbstractSoundEngine.getInstance().getSFXMute();
		sfxGain = AbstractSoundEngine.getInstance().getSFXGain();
		// The three settings above must be read before these calls change them, or shutdown would
		// restore the overridden values.
		AbstractSoundEngine.getInstance().muteMusic(true);
		AbstractSoundEngine.getInstance().muteSFX(false);
		AbstractSoundEngine.getInstance().setSFXGain(0.8f);
		
		// Shown at once and hidden by the first state change that is neither type 4 nor type 5.
		BufferingAnimationControl anim = (BufferingAnimationControl) getControlByName("buffering");
		anim.setVisible(true);
		
		final StreamingVideoControl control = (StreamingVideoControl) getControlByName("video");
		try
		{
			// Passing this as the listener is what routes playback events to stateChanged.
			control.setMovie(new boolean[] { true, false, false, false }, this, new URL(url));
		}
		catch(IOException ioe)
		{
			// We failed; the failure is ignored
		}
	}
	
	@Override
	public void shutdown() 
	{
		super.shutdown();
		
		AbstractSoundEngine.getInstance().muteMusic(musicMuted);
		AbstractSoundEngine.getInstance().muteSFX(sfxMuted);
		AbstractSoundEngine.getInstance().setSFXGain(sfxGain);
	}

	@Override
	public void stateChanged(VideoEvent event) 
	{
		// Type 4 shows the animation, type 5 leaves the view, and every other type hides the
		// animation.
		if (event.getType() == 4) 
		{
			final BufferingAnimationControl anim = (BufferingAnimationControl) getControlByName("buffering");
			anim.setVisible(true);
		} 
		else if (event.getType() == 5) 
		{
			enforceExit();
		}
		else 
		{
			final BufferingAnimationControl anim = (BufferingAnimationControl) getControlByName("buffering");
			anim.setVisible(false);
		}
	}
}
