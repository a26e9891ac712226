/*
 * Avatar control that pulses its alpha between 0 and 1 and is drawn only while it is the local
 * player's turn. The pulse animator starts in the constructor and repeats with no end, so release
 * must be called to stop it. The parent view must be an AbstractGameView, because the constructor
 * casts it to get the game.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.applet.TTGame;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.util.UIProperties;

import java.awt.event.MouseEvent;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public class PlayerAvatarControl extends Control
{
	private TTGame game;
	private Animator glow;

	public PlayerAvatarControl(View father, String id, UIProperties properties, UIProperties textProperties)
	{
		super(father, id, properties, textProperties);

		game = ((AbstractGameView) father).getGame();

		// Fades in over one second, then reverses, and repeats with no limit, so a full fade in
		// and out takes two seconds.
		glow = new Animator.Builder().setDuration(1000, TimeUnit.MILLISECONDS).addTarget(PropertySetter.getTarget(this, "alpha", 0f, 1f)).setInterpolator(
				new AccelerationInterpolator(0.1, 0.1)).setRepeatBehavior(Animator.RepeatBehavior.REVERSE).setRepeatCount(Animator.INFINITE).build();
		glow.start();
	}

	@Override
	public void paint(GraphicContext g)
	{
		// The animation keeps running while the control is hidden; only painting is skipped.
		if (game.isMyTurn())
			super.paint(g);
	}

	@Override
	public boolean mousePressed(MouseEvent e)
	{
		// We do not handle mouse
		return false;
	}

	@Override
	public void release()
	{
		// Stops the endless animator before dropping it; otherwise it would keep updating this
		// control's alpha.
		glow.stop();
		glow = null;
		super.release();
	}

}
