/*
 * Stand-in for the framework's ui.animations Sequence: a set of timing-framework animations run as one.
 */
package com.ralretia.ui.animations;

public interface Sequence {

	void start();

	/** stops at once, the current steps ending */
	void stop();

	/** stops at once, without ending the current steps */
	void cancel();

	boolean isRunning();

	/** runs the listener each time the sequence finishes */
	void addEndListener(Runnable listener);
}
