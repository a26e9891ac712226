/*
 * Stand-in for the framework's gamelib AbstractSoundEngine: the registry of sound clips with the music and
 * effect volumes, mutes and fades; the one instance is made by GameApplication.startAudio (JavaSoundEngine).
 */
package com.ralretia.gamelib;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSoundEngine {
	private static AbstractSoundEngine fInstance;

	protected final List<SoundClip> fClips = new ArrayList<SoundClip>();
	protected final List<Boolean> fMusic = new ArrayList<Boolean>();
	protected volatile float fMusicGain = 1.0f;
	protected volatile float fSFXGain = 1.0f;
	protected volatile boolean fMusicMute;
	protected volatile boolean fSFXMute;

	public static AbstractSoundEngine getInstance() {
		if (fInstance == null) {
			fInstance = new JavaSoundEngine();
		}
		return fInstance;
	}

	public static void setInstance(AbstractSoundEngine engine) {
		fInstance = engine;
	}

	/** registers a sound effect */
	public synchronized int register(SoundClip clip) {
		return add(clip, false);
	}

	/** registers a music */
	public synchronized int registerMusic(SoundClip clip) {
		return add(clip, true);
	}

	private int add(SoundClip clip, boolean music) {
		if (clip.getClipIndex() >= 0) {
			return clip.getClipIndex();
		}
		fClips.add(clip);
		fMusic.add(music);
		clip.setClipIndex(fClips.size() - 1);
		return clip.getClipIndex();
	}

	protected synchronized SoundClip clip(int id) {
		return id >= 0 && id < fClips.size() ? fClips.get(id) : null;
	}

	protected synchronized boolean isMusic(int id) {
		return id >= 0 && id < fMusic.size() && fMusic.get(id);
	}

	/** the gain a clip plays at now */
	protected float effectiveGain(int id) {
		SoundClip c = clip(id);
		if (c == null) {
			return 0f;
		}
		boolean music = isMusic(id);
		if (music ? fMusicMute : fSFXMute) {
			return 0f;
		}
		return c.getGain() * (music ? fMusicGain : fSFXGain);
	}

	public abstract void play(int id, boolean loop);

	/** plays and returns when the clip ends */
	public abstract void playAndWait(int id);

	public abstract void stop(int id);

	/** waits for the clip to end */
	public abstract void synchronize(int id) throws InterruptedException;

	/** moves the clip's gain to the target over the duration (ms), stopping it at the end if asked */
	public abstract void setFade(int id, int duration, float target, boolean stopAtEnd);

	/** stops everything and releases the audio device */
	public abstract void shutdown();

	public float getMusicGain() {
		return fMusicGain;
	}

	public void setMusicGain(float gain) {
		fMusicGain = gain;
	}

	public float getSFXGain() {
		return fSFXGain;
	}

	public void setSFXGain(float gain) {
		fSFXGain = gain;
	}

	public void muteMusic(boolean mute) {
		fMusicMute = mute;
	}

	public void muteSFX(boolean mute) {
		fSFXMute = mute;
	}

	public boolean getMusicMute() {
		return fMusicMute;
	}

	public boolean getSFXMute() {
		return fSFXMute;
	}

	public void changeMuteMusic() {
		muteMusic(!fMusicMute);
	}

	public void changeMuteSFX() {
		muteSFX(!fSFXMute);
	}
}
