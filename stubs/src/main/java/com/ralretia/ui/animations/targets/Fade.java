/*
 * Stand-in for the framework's ui.animations.targets Fade: a control's alpha following the animation.
 */
package com.ralretia.ui.animations.targets;

import com.ralretia.ui.controls.Control;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

public class Fade {

	/** alpha goes from 0 to 1 */
	public static TimingTarget fadeIn(final Control control) {
		return new TimingTargetAdapter() {
			@Override
			public void timingEvent(Animator source, double fraction) {
				control.setAlpha((float)fraction);
			}
		};
	}

	/** alpha goes from 1 to 0 */
	public static TimingTarget fadeOut(final Control control) {
		return new TimingTargetAdapter() {
			@Override
			public void timingEvent(Animator source, double fraction) {
				control.setAlpha((float)(1.0 - fraction));
			}
		};
	}
}
