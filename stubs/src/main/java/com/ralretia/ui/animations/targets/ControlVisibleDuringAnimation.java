/*
 * Stand-in for the framework's ui.animations.targets ControlVisibleDuringAnimation: the control is shown when
 * the animation begins and stays shown at its end only if it is not fully transparent.
 */
package com.ralretia.ui.animations.targets;

import com.ralretia.ui.controls.Control;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

public class ControlVisibleDuringAnimation extends TimingTargetAdapter {
	private final Control fControl;

	public ControlVisibleDuringAnimation(Control control) {
		fControl = control;
	}

	@Override
	public void begin(Animator source) {
		fControl.setVisible(true);
	}

	@Override
	public void end(Animator source) {
		fControl.setVisible(fControl.getAlpha() > 0f);
	}
}
