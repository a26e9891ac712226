/*
 * Stand-in for the framework's gamelib AnimationEngine: runs the frame animations of the game view on the
 * frames the view paints. Exclusive animations run one at a time, in order; a registering thread may wait for
 * its animation's end (InterruptedException if the view aborts its animations).
 */
package com.ralretia.gamelib;

import com.ralretia.ui.animations.Animation;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class AnimationEngine {
	private static final AnimationEngine fInstance = new AnimationEngine();

	private static final class Entry {
		final Animation fAnimation;
		final int fFrames;
		final View fView;
		final boolean fExclusive;
		int fFrame;
		boolean fPrepared;
		boolean fDone;
		boolean fAborted;

		Entry(Animation animation, int frames, View view, boolean exclusive) {
			fAnimation = animation;
			fFrames = frames;
			fView = view;
			fExclusive = exclusive;
		}
	}

	private final List<Entry> fEntries = new ArrayList<Entry>();
	private View fView;
	private BaseGame fGame;

	public static AnimationEngine getInstance() {
		return fInstance;
	}

	/** the game view the animations are made for */
	public synchronized View getView() {
		return fView;
	}

	public synchronized void setView(View view) {
		fView = view;
	}

	public synchronized BaseGame getGame() {
		return fGame;
	}

	public synchronized void setGame(BaseGame game) {
		fGame = game;
	}

	/**
	 * Runs an animation on the view's next frames.
	 *
	 * @param exclusive waits for the exclusive animations registered before it
	 * @param wait blocks the caller until the animation ends (never the event thread)
	 */
	public void register(Animation animation, int nbFrames, View view, boolean exclusive, boolean wait) throws InterruptedException {
		Entry e = new Entry(animation, nbFrames, view, exclusive);
		synchronized (this) {
			fView = view;
			fEntries.add(e);
		}
		view.repaint();
		if (wait && !SwingUtilities.isEventDispatchThread()) {
			synchronized (this) {
				while (!e.fDone) {
					wait(200);
				}
				if (e.fAborted) {
					throw new InterruptedException("animation aborted");
				}
			}
		}
	}

	/** runs a frame of the view's animations (the view calls it as it paints) */
	public void paint(View view, GraphicDevice device) {
		List<Entry> now = new ArrayList<Entry>();
		synchronized (this) {
			boolean exclusiveRunning = false;
			for (Entry e : fEntries) {
				if (e.fView != view) {
					continue;
				}
				if (e.fExclusive) {
					if (exclusiveRunning) {
						continue;
					}
					exclusiveRunning = true;
				}
				now.add(e);
			}
		}
		for (Entry e : now) {
			Animation a = e.fAnimation;
			if (!e.fPrepared) {
				e.fPrepared = true;
				a.prepare(device, e.fFrames);
			}
			a.display(device, e.fFrame, 1);
			if (!a.nextFrame(device, e.fFrame++) || a.isFinished()) {
				finish(e, device, false);
			}
		}
	}

	private void finish(Entry e, GraphicDevice device, boolean aborted) {
		synchronized (this) {
			if (e.fDone) {
				return;
			}
			e.fDone = true;
			e.fAborted = aborted;
			fEntries.remove(e);
		}
		try {
			e.fAnimation.end(device);
		} catch (RuntimeException ex) {
			org.slf4j.LoggerFactory.getLogger(AnimationEngine.class).warn("animation end failed", ex);
		} finally {
			if (!e.fAnimation.isFinished()) {
				e.fAnimation.setFinished();
			}
			synchronized (this) {
				notifyAll();
			}
		}
	}

	/** ends the view's animations at once; their waiting callers get an InterruptedException */
	public void abort(View view) {
		List<Entry> l;
		synchronized (this) {
			l = new ArrayList<Entry>();
			for (Iterator<Entry> it = fEntries.iterator(); it.hasNext();) {
				Entry e = it.next();
				if (e.fView == view) {
					l.add(e);
				}
			}
		}
		for (Entry e : l) {
			finish(e, null, true);
		}
	}

	/** forgets the view's animations (the view is going away) */
	public void unregister(View view) {
		abort(view);
		synchronized (this) {
			if (fView == view) {
				fView = null;
			}
		}
	}

	/** ends every animation */
	public void shutdown() {
		List<Entry> l;
		synchronized (this) {
			l = new ArrayList<Entry>(fEntries);
		}
		for (Entry e : l) {
			finish(e, null, true);
		}
	}
}
