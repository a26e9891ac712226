/*
 * Stand-in for the framework's ui.animations SuccessiveSequence: steps run one after the other; an empty
 * sequence finishes at once. playBefore(a) starts a when the sequence finishes (with its own first step, it loops).
 */
package com.ralretia.ui.animations;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;

public class SuccessiveSequence implements Sequence {

	public static class Builder {
		private final List<Step> fSteps = new ArrayList<Step>();

		public Builder() {
		}

		public Builder(Animator first) {
			with(first);
		}

		public Builder(Animator.Builder first) {
			with(first);
		}

		public Builder(Sequence first) {
			with(first);
		}

		public Builder with(Animator a) {
			fSteps.add(new Step(a));
			return this;
		}

		public Builder with(Animator.Builder a) {
			fSteps.add(new Step(a));
			return this;
		}

		public Builder with(Sequence s) {
			fSteps.add(new Step(s));
			return this;
		}

		public Builder with(SuccessiveSequence.Builder b) {
			return with(b.build());
		}

		public Builder withPause(long duration, TimeUnit unit) {
			return with(new Animator.Builder().setDuration(Math.max(1, duration), unit));
		}

		public SuccessiveSequence build() {
			return new SuccessiveSequence(fSteps);
		}
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static Builder newBuilder(Animator first) {
		return new Builder(first);
	}

	public static Builder newBuilder(Animator.Builder first) {
		return new Builder(first);
	}

	public static Builder newBuilder(Sequence first) {
		return new Builder(first);
	}

	private final List<Step> fSteps;
	private final List<Runnable> fEndListeners = new CopyOnWriteArrayList<Runnable>();
	private final List<Animator> fAfter = new CopyOnWriteArrayList<Animator>();
	private volatile boolean fRunning;
	private volatile int fCurrent = -1;
	private volatile int fRun;

	private SuccessiveSequence(List<Step> steps) {
		fSteps = new ArrayList<Step>(steps);
	}

	/** the first step's animator (null when the sequence is empty or starts with a sequence) */
	public Animator first() {
		return fSteps.isEmpty() ? null : fSteps.get(0).animator();
	}

	/** starts the animator when this sequence finishes */
	public void playBefore(Animator next) {
		if (next == null) {
			return;
		}
		if (next == first()) {
			// starting the first step again plays the whole sequence again
			fAfter.add(null);
		} else {
			fAfter.add(next);
		}
	}

	public void start() {
		if (fRunning) {
			return;
		}
		fRunning = true;
		int run = ++fRun;
		next(0, run);
	}

	private void next(int i, int run) {
		if (!fRunning || run != fRun) {
			return;
		}
		if (i >= fSteps.size()) {
			fCurrent = -1;
			fRunning = false;
			for (Runnable r : fEndListeners) {
				r.run();
			}
			for (Animator a : fAfter) {
				if (a == null) {
					start();
				} else if (!a.isRunning()) {
					a.start();
				}
			}
			return;
		}
		fCurrent = i;
		fSteps.get(i).start(() -> next(i + 1, run));
	}

	public void stop() {
		if (fRunning) {
			fRunning = false;
			int i = fCurrent;
			if (i >= 0 && i < fSteps.size()) {
				fSteps.get(i).stop();
			}
		}
	}

	public void cancel() {
		if (fRunning) {
			fRunning = false;
			int i = fCurrent;
			if (i >= 0 && i < fSteps.size()) {
				fSteps.get(i).cancel();
			}
		}
	}

	public boolean isRunning() {
		return fRunning;
	}

	public void addEndListener(Runnable listener) {
		fEndListeners.add(listener);
	}
}
