/*
 * Stand-in for the timing framework's KeyFramesTimingTarget (absent from timingframework-core 7.3.1): a timing
 * target that hands each tick the key frames' value at that fraction.
 */
package org.jdesktop.core.animation.timing;

public abstract class KeyFramesTimingTarget<T> implements TimingTarget {
	protected final KeyFrames<T> fKeyFrames;

	public KeyFramesTimingTarget(KeyFrames<T> keyFrames) {
		fKeyFrames = keyFrames;
	}

	public void begin(Animator source) {
	}

	public void end(Animator source) {
	}

	public void repeat(Animator source) {
	}

	public void reverse(Animator source) {
	}

	public void timingEvent(Animator source, double fraction) {
		valueAtTimingEvent(fKeyFrames.getInterpolatedValueAt(fraction), fraction, source);
	}

	/** the key frames' value at this tick */
	public abstract void valueAtTimingEvent(T value, double fraction, Animator source);
}
