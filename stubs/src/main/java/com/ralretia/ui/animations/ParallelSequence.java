/*
 * Stand-in for the framework's ui.animations ParallelSequence: every step starts after its own delay; the
 * sequence runs while any step runs.
 */
package com.ralretia.ui.animations;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdesktop.core.animation.timing.Animator;

public class ParallelSequence implements Sequence {

	public static class Builder {
		private final List<Step> fSteps = new ArrayList<Step>();
		private final List<Long> fDelays = new ArrayList<Long>();

		private Builder add(long delay, TimeUnit unit, Object step) {
			fSteps.add(new Step(step));
			fDelays.add(unit.toMillis(delay));
			return this;
		}

		public Builder with(long delay, TimeUnit unit, Animator a) {
			return add(delay, unit, a);
		}

		public Builder with(long delay, TimeUnit unit, Animator.Builder a) {
			return add(delay, unit, a);
		}

		public Builder with(long delay, TimeUnit unit, Sequence s) {
			return add(delay, unit, s);
		}

		public Builder with(long delay, TimeUnit unit, SuccessiveSequence.Builder b) {
			return add(delay, unit, b.build());
		}

		public Builder with(SuccessiveSequence.Builder b) {
			return add(0, TimeUnit.MILLISECONDS, b.build());
		}

		public Builder with(Animator a) {
			return add(0, TimeUnit.MILLISECONDS, a);
		}

		public Builder with(Animator.Builder a) {
			return add(0, TimeUnit.MILLISECONDS, a);
		}

		public Builder with(Sequence s) {
			return add(0, TimeUnit.MILLISECONDS, s);
		}

		public ParallelSequence build() {
			return new ParallelSequence(fSteps, fDelays);
		}
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	private final List<Step> fSteps;
	private final List<Step> fDelays = new ArrayList<Step>();
	private final List<Runnable> fEndListeners = new CopyOnWriteArrayList<Runnable>();
	private final AtomicInteger fPending = new AtomicInteger();
	private volatile boolean fRunning;
	private volatile int fRun;

	private ParallelSequence(List<Step> steps, List<Long> delays) {
		fSteps = new ArrayList<Step>(steps);
		for (Long d : delays) {
			fDelays.add(d > 0 ? new Step(new Animator.Builder().setDuration(d, TimeUnit.MILLISECONDS)) : null);
		}
	}

	public void start() {
		if (fRunning) {
			return;
		}
		fRunning = true;
		int run = ++fRun;
		fPending.set(fSteps.size());
		if (fSteps.isEmpty()) {
			finished(run);
			return;
		}
		for (int i = 0; i < fSteps.size(); i++) {
			final Step step = fSteps.get(i);
			Step delay = fDelays.get(i);
			Runnable go = () -> {
				if (fRunning && run == fRun) {
					step.start(() -> finished(run));
				}
			};
			if (delay != null) {
				delay.start(go);
			} else {
				go.run();
			}
		}
	}

	private void finished(int run) {
		if (run != fRun || !fRunning) {
			return;
		}
		if (fSteps.isEmpty() || fPending.decrementAndGet() <= 0) {
			fRunning = false;
			for (Runnable r : fEndListeners) {
				r.run();
			}
		}
	}

	public void stop() {
		fRunning = false;
		for (int i = 0; i < fSteps.size(); i++) {
			if (fDelays.get(i) != null) {
				fDelays.get(i).cancel();
			}
			fSteps.get(i).stop();
		}
	}

	public void cancel() {
		fRunning = false;
		for (int i = 0; i < fSteps.size(); i++) {
			if (fDelays.get(i) != null) {
				fDelays.get(i).cancel();
			}
			fSteps.get(i).cancel();
		}
	}

	public boolean isRunning() {
		return fRunning;
	}

	public void addEndListener(Runnable listener) {
		fEndListeners.add(listener);
	}
}
