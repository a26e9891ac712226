package com.ralretia.tt.application;

import com.ralretia.util.UIProperties;

import java.io.File;
import java.io.IOException;

// A sound manager that plays Ogg files
// and picks up files from the "sounds" directory
public class AppSoundManager extends TTSoundManager {

	public AppSoundManager(UIProperties sounds) {
		super(sounds);
	}

    @Override
    public OggSoundClip loadSoundClip(String soundfile) throws IOException {
    	// Relative path, resolved against the working directory.
    	return new OggSoundClip(new File("sounds/" + soundfile));
    }
    
}
