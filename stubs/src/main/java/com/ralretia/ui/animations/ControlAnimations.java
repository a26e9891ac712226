/*
 * Stand-in for the framework's ui.animations ControlAnimations: ready-made animations of controls (moving a
 * constraint, fading) and a delayed start.
 */
package com.ralretia.ui.animations;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.ui.animations.targets.ConstraintTarget;
import com.ralretia.ui.animations.targets.ControlVisibleDuringAnimation;
import com.ralretia.ui.animations.targets.Fade;
import com.ralretia.ui.controls.Control;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;

public class ControlAnimations {

	/** moves a constraint of the control ("<attr>, %d, <anchor>") from one offset to another, in milliseconds */
	public static Animator changeConstraint(Control control, int duration, AttributeType attribute, String format, int from, int to) {
		return changeConstraint(control, duration, TimeUnit.MILLISECONDS, attribute, format, from, to);
	}

	public static Animator changeConstraint(Control control, int duration, TimeUnit unit, AttributeType attribute, String format, int from, int to) {
		return new Animator.Builder().setDuration(Math.max(1, duration), unit)
				.addTarget(new ConstraintTarget(control, attribute, format, from, to)).build();
	}

	public static Animator fadeIn(Control control, int duration, TimeUnit unit) {
		return new Animator.Builder().setDuration(Math.max(1, duration), unit).addTarget(Fade.fadeIn(control))
				.addTarget(new ControlVisibleDuringAnimation(control)).build();
	}

	public static Animator fadeOut(Control control, int duration, TimeUnit unit) {
		return new Animator.Builder().setDuration(Math.max(1, duration), unit).addTarget(Fade.fadeOut(control))
				.addTarget(new ControlVisibleDuringAnimation(control)).build();
	}

	/** the animator started after a pause */
	public static Sequence delay(int milliseconds, Animator animator) {
		return SuccessiveSequence.newBuilder().withPause(milliseconds, TimeUnit.MILLISECONDS).with(animator).build();
	}
}
