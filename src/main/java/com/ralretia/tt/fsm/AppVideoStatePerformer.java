/*
 * Plays a video by resolving a stream address, showing it in a VideoView, and blocking until the
 * view's menu returns.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.ViewManager;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.tt.application.views.VideoView;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppVideoStatePerformer
extends AbstractVideoStatePerformer {

	private static Logger log = LoggerFactory.getLogger(AppVideoStatePerformer.class);

	/*****************************
	 * Constructor
	 */
	public AppVideoStatePerformer(ViewManager vm) {

		super(vm);
	}

	/*****************************
	 * Implementation
	 */
    protected void video(Object videoData) {
    	
    	TTViewConfig viewConfig = getViewConfig();
    	
    	String videoStream = null;
    	
    	// A String is a key: for "intro", property url.video_intro is read and used as a format
    	// pattern filled with the locale string.
    	if (videoData instanceof String) {
        	videoStream = String.format(viewConfig.getProperty(String.format("url.video_%s", videoData)), 
        			viewConfig.getLocaleString());
    	} else if (videoData instanceof URL) {
    		videoStream = videoData.toString();
    	}

    	log.debug("VIDEO STREAM: {}", videoStream);
    	
    	VideoView videoView = new VideoView(videoStream, viewConfig);
    	installView(videoView);
    	// The state waitMenu returns is discarded.
    	videoView.waitMenu();
    }

}
