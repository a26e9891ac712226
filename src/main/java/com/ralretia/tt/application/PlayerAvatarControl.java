/*
 * Shows an avatar control that pulses in opacity and is painted only while the game's isMyTurn is
 * true. The constructor takes the game from its parent view and starts an endless animation that
 * moves alpha from 0 to 1 over one second, reversing direction on each repeat. Release stops that
 * animation before the base release.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public class PlayerAvatarControl extends Control {

	private TTGame game;
	private Animator glow;
	
	public PlayerAvatarControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		// Throws ClassCastException if the parent view is not a GameView.
		game = ((GameView)father).getGame();
	glow = new Animator.Builder()
				.setDuration(1000, TimeUnit.MILLISECONDS)
				.addTarget(PropertySetter.getTarget(this, "alpha", new Float[]{0f, 1f}))
				.setInterpolator(new AccelerationInterpolator(0.1, 0.1))
				.setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
				.setRepeatCount(Animator.INFINITE).build();
	glow.start();
	}
	
	@Override
	public void paint(GraphicContext g) {
		if (game.isMyTurn()) {
			super.paint(g);
		}
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		// Reports every press as not handled, so the control has no click behaviour of its own.
		return false;
	}
	
	
	@Override
	public void release() {
		glow.stop();
		glow = null;
		super.release();
	}
	
}
