/*
 * Stand-in for the framework's ui.animations.targets ConstraintTarget: rewrites one constraint of a control on
 * each tick, String.format(format, value) with the value going from "from" to "to" (rounded for %d).
 */
package com.ralretia.ui.animations.targets;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.ui.controls.Control;

import java.util.Locale;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

public class ConstraintTarget extends TimingTargetAdapter {
	protected Control fControl;
	protected final AttributeType fAttribute;
	protected final String fFormat;
	protected final double fFrom;
	protected final double fTo;

	public ConstraintTarget(Control control, AttributeType attribute, String format, Number from, Number to) {
		fControl = control;
		fAttribute = attribute;
		fFormat = format;
		fFrom = from.doubleValue();
		fTo = to.doubleValue();
	}

	@Override
	public void begin(Animator source) {
		set(source.getCurrentDirection() == Animator.Direction.FORWARD ? 0.0 : 1.0);
	}

	@Override
	public void timingEvent(Animator source, double fraction) {
		set(fraction);
	}

	@Override
	public void end(Animator source) {
		set(source.getCurrentDirection() == Animator.Direction.FORWARD ? 1.0 : 0.0);
	}

	protected void set(double fraction) {
		double v = fFrom + (fTo - fFrom) * fraction;
		Object value = fFormat.contains("%d") ? (Object)Math.round(v) : (Object)v;
		fControl.getView().addControlConstraint(fControl, fAttribute, String.format(Locale.US, fFormat, value));
	}
}
