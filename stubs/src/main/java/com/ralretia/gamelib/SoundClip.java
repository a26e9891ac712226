/*
 * Stand-in for the framework's gamelib SoundClip: a sound the sound engine plays, read as PCM in its fFormat.
 * setRunning(true) opens it (subclasses decode from the start), setRunning(false) closes it.
 */
package com.ralretia.gamelib;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public abstract class SoundClip {
	/** the PCM format of what read() returns (known once the clip runs) */
	protected AudioFormat fFormat;
	/** the clip's own gain, 0..1 */
	protected float fGain = 1.0f;
	/** the gain before a fade started */
	protected float fInitialGain;
	/** the ticks a fade has run (0 = no fade) */
	protected int fFadeTick;
	private int fClipIndex = -1;
	private volatile boolean fRunning;

	/** the engine's number for the clip, -1 until it is registered */
	public int getClipIndex() {
		return fClipIndex;
	}

	void setClipIndex(int index) {
		fClipIndex = index;
	}

	public float getGain() {
		return fGain;
	}

	public void setGain(float gain) {
		fGain = Math.max(0f, Math.min(1f, gain));
	}

	/** the clip plays at its own pitch here */
	public void setPitch(float pitch) {
	}

	public boolean isRunning() {
		return fRunning;
	}

	public void setRunning(boolean running) {
		fRunning = running;
	}

	public AudioFormat getFormat() {
		return fFormat;
	}

	/** PCM bytes, -1 at the end */
	public abstract int read(byte[] buffer, int off, int len) throws IOException;

	public abstract int read(ByteBuffer buffer, int off, int len) throws IOException;

	public abstract int available() throws IOException;

	/** back to the gain before a fade */
	public abstract void reset();
}
