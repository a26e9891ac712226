/*
 * Holds the game's music clips and keeps at most one of them playing through the
 * AbstractSoundEngine singleton, with a cross-fade when it switches. Call init first: it loads
 * five clips by path through the subclass's loadMusic. Every play method goes through playMusic.
 * That method tracks the playing clip in fCurrentMusic and its engine index in fCurrentMusicIdx,
 * where -1 and null mean nothing is playing. fadeCurrentMusic fades out the old clip and resets
 * both fields before a new clip is recorded.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.SoundClip;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Jukebox {		
	protected static Logger log = LoggerFactory.getLogger(Jukebox.class);

	private SoundClip fAmericaMusicClip;
	
	/**
	 * Paired with fCurrentMusicIdx: both are set together in playMusic and cleared together in
	 * fadeCurrentMusic.
	 */
	public SoundClip fCurrentMusic = null;
	public int fCurrentMusicIdx = -1;
	private SoundClip fEuropeMusicClip;
	private SoundClip fLegendaryAsiaMusicClip;
	private SoundClip fMainMusicClip;
	private SoundClip fSwitzerlandMusicClip;

	public void init() {
		
		// Loading Music
		log.debug("Playing intro music");
		String tittleTheme = "sounds/title_theme.ogg";
		// A clip that loadMusic fails to produce stays null, and playMusic and playMapMusic handle
		// that case.
		fMainMusicClip = loadMusic(tittleTheme);
		String usTheme = "sounds/america.ogg";
		fAmericaMusicClip = loadMusic(usTheme);
		String euTheme = "sounds/europe.ogg";
		fEuropeMusicClip = loadMusic(euTheme);
		String chTheme = "sounds/switzerland.ogg";
		fSwitzerlandMusicClip = loadMusic(chTheme);
		String asTheme = "sounds/legendaryAsia.ogg";
		fLegendaryAsiaMusicClip = loadMusic(asTheme);
	}

	public boolean fadeCurrentMusic(int fadeduration) {
		// A fade-out happens only when the engine holds a playing index, and the result tells
		// playMusic whether to fade the next clip in.
		boolean xfade = fCurrentMusicIdx != -1;
		if (xfade){
			// fade out the current music
			AbstractSoundEngine.getInstance().setFade(fCurrentMusicIdx, fadeduration, 0, true /*stop on fade*/);
		}
		// Reset even when nothing faded, so callers always see a "nothing playing" state after
		// this call.
		fCurrentMusicIdx = -1;
		fCurrentMusic = null;
		return xfade;
	}

	public SoundClip getMusic() {
		return fCurrentMusic;
	}


	public abstract SoundClip loadMusic(String path);

	public void playBackCurrentMusic(int fadeduration) {
		// Resumes the remembered clip, or falls back to the title music when none is set.
		if (fCurrentMusic != null){
			playMusic(fCurrentMusic, fadeduration);
		} else {
			playMusic(fMainMusicClip, fadeduration);
		}
	}
	
	/**
	 * Play the title game music
	 */
	public void playBackMusic(int fadeduration) {
		
		playMusic(fMainMusicClip, fadeduration);
	}

	
	public void playMapMusic(String mapname, int fadeduration) {
		// Only the codes "eu", "ch" and "as" select their own clip when it is loaded; any other
		// code, or a missing clip, falls back to the America clip, and if that is null nothing
		// changes. A null mapname throws.
		if (mapname.equals("eu") && fEuropeMusicClip != null) {
			playMusic(fEuropeMusicClip, fadeduration);
		} else if (mapname.equals("ch") && fSwitzerlandMusicClip != null){
			playMusic(fSwitzerlandMusicClip, fadeduration);
		} else if (mapname.equals("as") && fLegendaryAsiaMusicClip != null){
			playMusic(fLegendaryAsiaMusicClip, fadeduration);
		} else if (fAmericaMusicClip != null) {
			playMusic(fAmericaMusicClip, fadeduration);
		}
	}
	
	public void playMusic(SoundClip music, int fadeduration){
		
		log.debug("music: " + (music != null ? music.getClipIndex() : "none") + ", current "  + fCurrentMusicIdx);
		// Returns early when the requested clip is already playing, or when silence is requested
		// and nothing plays, so repeated calls don't restart the music.
		if ((fCurrentMusicIdx == -1 && music == null) || (fCurrentMusicIdx != -1 && fCurrentMusic == music)){
			// already good to go!
			log.debug("no need to change music");
			return;
		}
		
		// The old clip must fade out before its index is overwritten below.
		boolean xfade = fadeCurrentMusic(fadeduration);
		
		// remember the clip now playing
		if (music != null && !AbstractSoundEngine.getInstance().getMusicMute()) {
			// An index of -1 means the clip has not been registered yet, so the engine registers
			// it and supplies an index.
			if (music.getClipIndex() == -1) {
				fCurrentMusicIdx = AbstractSoundEngine.getInstance().registerMusic(music);
				log.debug("registering music: " + music.getClipIndex() + ", current "  + fCurrentMusicIdx);
			} else {
				fCurrentMusicIdx = music.getClipIndex();
			}
			fCurrentMusic = music;
		}
		else {
			fCurrentMusicIdx = -1;
			fCurrentMusic = null;
		}
	
        // For example, going from the title music to the Europe clip with a duration of 1000 fades
        // the title to 0 over 1000 ms and stops it, then starts Europe at gain 0 and fades it to 1
        // over the same 1000 ms.
        if (fCurrentMusicIdx != -1){
        	if (xfade){
        		// start at gain zero.
        		fCurrentMusic.setGain(0);

        		// fade up to gain 1
        		AbstractSoundEngine.getInstance().setFade(fCurrentMusicIdx, fadeduration, 1, false);
        	} else {
        		fCurrentMusic.setGain(1);
        	}
        	try {
				AbstractSoundEngine.getInstance().play(fCurrentMusicIdx, true);
			} catch (Exception e) {
				// A playback failure is only logged; the clip stays recorded as current.
				log.debug("Could not play music", e);
			}
        }
    }

	public SoundClip getMainMusic() {
		return fMainMusicClip;
	}
	public SoundClip getAmericaMusic() {
		return fAmericaMusicClip;
	}
	
	public SoundClip getEuropeMusic() {
		return fEuropeMusicClip;
	}
	public SoundClip getSwitzerlandMusic() {
		return fSwitzerlandMusicClip;
	}
	public SoundClip getLegendaryAsiaMusic() {
		return fLegendaryAsiaMusicClip;
	}

	public void playMainMusic(int fadeduration) {
		playMusic(getMainMusic(), fadeduration);
	}

	public abstract void switchOn();
	
}
