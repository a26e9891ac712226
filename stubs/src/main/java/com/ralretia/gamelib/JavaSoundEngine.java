/*
 * Part of the stand-in for the framework's sound: the javax.sound engine. Each playing clip is fed to its own
 * SourceDataLine by a thread, at the clip's gain (volume, mute and fades applied to the samples). Where no line
 * can be opened (no sound device, a headless machine) clips play silently: they end at once.
 */
package com.ralretia.gamelib;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaSoundEngine extends AbstractSoundEngine {
	private static final Logger log = LoggerFactory.getLogger(JavaSoundEngine.class);

	private final class Player extends Thread {
		final int fId;
		final SoundClip fClip;
		final boolean fLoop;
		volatile boolean fStop;
		volatile long fFadeStart;
		volatile int fFadeDuration;
		volatile float fFadeFrom;
		volatile float fFadeTo;
		volatile boolean fStopAtFadeEnd;

		Player(int id, SoundClip clip, boolean loop) {
			super("sound-" + id);
			setDaemon(true);
			fId = id;
			fClip = clip;
			fLoop = loop;
		}

		@Override
		public void run() {
			SourceDataLine line = null;
			try {
				do {
					fClip.setRunning(true);
					AudioFormat format = fClip.getFormat();
					if (format == null) {
						break;
					}
					if (line == null) {
						line = AudioSystem.getSourceDataLine(format);
						line.open(format);
						line.start();
					}
					byte[] buf = new byte[4096];
					int n;
					while (!fStop && (n = fClip.read(buf, 0, buf.length)) >= 0) {
						applyFade();
						scale(buf, n, effectiveGain(fId), format);
						line.write(buf, 0, n);
					}
					fClip.setRunning(false);
				} while (fLoop && !fStop);
				if (line != null && !fStop) {
					line.drain();
				}
			} catch (IOException | RuntimeException | javax.sound.sampled.LineUnavailableException e) {
				log.debug("no sound for clip {}: {}", fId, e.toString());
			} finally {
				if (fClip.isRunning()) {
					fClip.setRunning(false);
				}
				if (line != null) {
					line.close();
				}
				synchronized (JavaSoundEngine.this) {
					if (fPlayers.get(fId) == this) {
						fPlayers.remove(fId);
					}
					JavaSoundEngine.this.notifyAll();
				}
			}
		}

		private void applyFade() {
			if (fFadeDuration <= 0) {
				return;
			}
			float f = Math.min(1f, (System.currentTimeMillis() - fFadeStart) / (float)fFadeDuration);
			fClip.fFadeTick++;
			fClip.setGain(fFadeFrom + (fFadeTo - fFadeFrom) * f);
			if (f >= 1f) {
				fFadeDuration = 0;
				fClip.fFadeTick = 0;
				if (fStopAtFadeEnd) {
					fStop = true;
				}
			}
		}
	}

	private final Map<Integer, Player> fPlayers = new HashMap<Integer, Player>();

	/** scales 16-bit signed samples */
	private static void scale(byte[] buf, int n, float gain, AudioFormat format) {
		if (gain >= 0.999f || format.getSampleSizeInBits() != 16) {
			return;
		}
		boolean big = format.isBigEndian();
		for (int i = 0; i + 1 < n; i += 2) {
			int s = big ? (buf[i] << 8) | (buf[i + 1] & 0xff) : (buf[i + 1] << 8) | (buf[i] & 0xff);
			s = Math.round(s * gain);
			if (big) {
				buf[i] = (byte)(s >> 8);
				buf[i + 1] = (byte)s;
			} else {
				buf[i] = (byte)s;
				buf[i + 1] = (byte)(s >> 8);
			}
		}
	}

	@Override
	public synchronized void play(int id, boolean loop) {
		SoundClip c = clip(id);
		if (c == null) {
			return;
		}
		Player old = fPlayers.get(id);
		if (old != null && old.isAlive() && !old.fStop) {
			return;
		}
		Player p = new Player(id, c, loop);
		fPlayers.put(id, p);
		p.start();
	}

	@Override
	public void playAndWait(int id) {
		play(id, false);
		try {
			synchronize(id);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public synchronized void stop(int id) {
		Player p = fPlayers.get(id);
		if (p != null) {
			p.fStop = true;
		}
	}

	@Override
	public synchronized void synchronize(int id) throws InterruptedException {
		while (fPlayers.containsKey(id)) {
			wait(100);
		}
	}

	@Override
	public synchronized void setFade(int id, int duration, float target, boolean stopAtEnd) {
		SoundClip c = clip(id);
		Player p = fPlayers.get(id);
		if (c == null) {
			return;
		}
		if (p == null || duration <= 0) {
			c.setGain(target);
			if (stopAtEnd) {
				stop(id);
			}
			return;
		}
		c.fInitialGain = c.getGain();
		p.fFadeFrom = c.getGain();
		p.fFadeTo = target;
		p.fStopAtFadeEnd = stopAtEnd;
		p.fFadeStart = System.currentTimeMillis();
		p.fFadeDuration = duration;
	}

	@Override
	public synchronized void shutdown() {
		for (Player p : fPlayers.values()) {
			p.fStop = true;
		}
		fPlayers.clear();
		notifyAll();
	}
}
