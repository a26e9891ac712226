/*
 * Stand-in for the framework's ui.animations Animation: a frame animation of the old renderer, run by the
 * AnimationEngine: prepare once, then on each painted frame display and nextFrame until it returns false,
 * then end.
 */
package com.ralretia.ui.animations;

import com.ralretia.views.GraphicDevice;

public abstract class Animation {
	private boolean fFinished;

	/** called once before the first frame; by default runs prepare() */
	public void prepare(GraphicDevice g, int nbFrames) {
		prepare();
	}

	/** the setup of animations that need no device */
	public void prepare() {
	}

	/** draws the frame (pass 0 saved the background on the old renderer; 1 draws) */
	public void display(GraphicDevice g, int frame, int pass) {
	}

	/** @return false when the animation is over */
	public boolean nextFrame(GraphicDevice g, int frame) {
		return false;
	}

	/** called once after the last frame */
	public void end(GraphicDevice g) {
	}

	public synchronized void setFinished() {
		fFinished = true;
		notifyAll();
	}

	public synchronized boolean isFinished() {
		return fFinished;
	}
}
