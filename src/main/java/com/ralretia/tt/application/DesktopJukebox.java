/*
 * Loads Ogg music from the file system and starts the main music at index 0 when switched on.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.SoundClip;

import java.io.File;

public class DesktopJukebox extends Jukebox {

    @Override
    public SoundClip loadMusic(String path) {
        // Stays null when the file is missing or loading throws.
        SoundClip clip = null;

        try {
            File file = new File(path);
            if (file.exists()) {
        	
            	clip = new OggSoundClip(file);
            }
        } catch (Exception ioe) {
            log.debug("could not load music: ", ioe);
        }

        return clip;
    }
    
    public void switchOn() {
    	playMainMusic(0);
    }


}
