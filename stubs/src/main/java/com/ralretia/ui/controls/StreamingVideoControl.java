/*
 * Stand-in for the framework's ui.controls StreamingVideoControl: the control a streamed video plays in. No
 * video decoder is here: setMovie reports the video finished (VideoEvent 5) from a background thread, so that
 * the screen showing it goes on.
 */
package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;
import com.ralretia.video.VideoEvent;
import com.ralretia.video.VideoListener;
import com.ralretia.views.View;

import java.io.IOException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamingVideoControl extends Control {
	private static final Logger log = LoggerFactory.getLogger(StreamingVideoControl.class);

	private volatile boolean fPause;

	public StreamingVideoControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public String getType() {
		return "StreamingVideoControl";
	}

	/**
	 * Plays a video.
	 *
	 * @param options the old player's options (sound, loop, controls, fullscreen)
	 */
	public void setMovie(boolean[] options, final VideoListener listener, final URL url) throws IOException {
		log.info("no video player here: {} is reported finished", url);
		Thread t = new Thread(() -> listener.stateChanged(new VideoEvent(StreamingVideoControl.this, VideoEvent.FINISHED)), "video");
		t.setDaemon(true);
		t.start();
	}

	public void togglePause() {
		fPause = !fPause;
	}

	public boolean getPause() {
		return fPause;
	}
}
