/*
 * Stand-in for the framework's ui.animations.targets HideGroupAfterAnimation: hides a view's group when the
 * animation ends.
 */
package com.ralretia.ui.animations.targets;

import com.ralretia.views.View;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

public class HideGroupAfterAnimation extends TimingTargetAdapter {
	private final View fView;
	private final String fGroup;

	public HideGroupAfterAnimation(View view, String group) {
		fView = view;
		fGroup = group;
	}

	@Override
	public void end(Animator source) {
		if (fGroup != null) {
			fView.setGroupVisible(fGroup, false);
		}
	}
}
