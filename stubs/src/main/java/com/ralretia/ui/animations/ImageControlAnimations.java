/*
 * Stand-in for the framework's ui.animations ImageControlAnimations: turning an image control about a point.
 */
package com.ralretia.ui.animations;

import com.ralretia.gamelib.Point;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.PixmapUI;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

public class ImageControlAnimations {

	/** turns the control's image from its rotation to "to" radians about the centre, in milliseconds */
	public static Animator.Builder rotate(Control control, int duration, final double to, Point center) {
		final PixmapUI ui = (PixmapUI)control.getControlUI();
		ui.setRotationCenter(center);
		return new Animator.Builder().setDuration(Math.max(1, duration), TimeUnit.MILLISECONDS).addTarget(new TimingTargetAdapter() {
			private double fFrom;

			@Override
			public void begin(Animator source) {
				fFrom = ui.getRotation();
			}

			@Override
			public void timingEvent(Animator source, double fraction) {
				ui.setRotation(fFrom + (to - fFrom) * fraction);
			}
		});
	}
}
