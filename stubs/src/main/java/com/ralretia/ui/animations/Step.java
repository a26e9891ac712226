/*
 * Part of the stand-in for the framework's sequences: one step (an animator, a lazily built animator or a
 * nested sequence) that can be started and reports its end.
 */
package com.ralretia.ui.animations;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

final class Step {
	private final Object fStep;
	private Animator fAnimator;
	private Runnable fOnEnd;
	private boolean fHooked;
	private volatile boolean fQuiet;

	Step(Object step) {
		fStep = step;
		if (step instanceof Animator) {
			fAnimator = (Animator)step;
		}
	}

	/** the step's animator, built now if it was given as a builder; null for a nested sequence */
	Animator animator() {
		if (fAnimator == null && fStep instanceof Animator.Builder) {
			fAnimator = ((Animator.Builder)fStep).build();
		}
		return fAnimator;
	}

	/** starts the step; onEnd runs when it ends (not when it is cancelled) */
	void start(Runnable onEnd) {
		fOnEnd = onEnd;
		fQuiet = false;
		if (!fHooked) {
			fHooked = true;
			if (fStep instanceof Sequence) {
				((Sequence)fStep).addEndListener(this::ended);
			} else {
				animator().addTarget(new TimingTargetAdapter() {
					@Override
					public void end(Animator source) {
						ended();
					}
				});
			}
		}
		if (fStep instanceof Sequence) {
			((Sequence)fStep).start();
		} else {
			Animator a = animator();
			if (a.isRunning()) {
				a.cancel();
			}
			a.start();
		}
	}

	private void ended() {
		Runnable r = fOnEnd;
		fOnEnd = null;
		if (r != null && !fQuiet) {
			r.run();
		}
	}

	boolean isRunning() {
		if (fStep instanceof Sequence) {
			return ((Sequence)fStep).isRunning();
		}
		return fAnimator != null && fAnimator.isRunning();
	}

	void stop() {
		fQuiet = true;
		if (fStep instanceof Sequence) {
			((Sequence)fStep).stop();
		} else if (fAnimator != null && fAnimator.isRunning()) {
			fAnimator.stop();
		}
	}

	void cancel() {
		fQuiet = true;
		if (fStep instanceof Sequence) {
			((Sequence)fStep).cancel();
		} else if (fAnimator != null && fAnimator.isRunning()) {
			fAnimator.cancel();
		}
	}
}
