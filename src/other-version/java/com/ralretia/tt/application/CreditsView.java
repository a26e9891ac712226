/*
 * Shows the credits screen: a scroll control built from the UI file and three wheel images that
 * spin without end once the entry animations start. Each wheel gets a looping rotation about its
 * bounds' center, shifted by an offset, and the running Animator is stored under the control name
 * so getAnimation can return it later.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.tt.applet.SoundManager;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.animations.ImageControlAnimations;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.google.common.collect.Maps;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public class CreditsView extends OutOfGameView {

	public static final String CENTRAL_WHEEL = "central.wheel";
	public static final String LEFT_WHEEL = "left.wheel";
	public static final String RIGHT_WHEEL = "right.wheel";
	private HashMap<String, Animator> fAnimations = Maps.newHashMap();
	static final float _2PI = (float) (2 * Math.PI);

	public CreditsView(Dimension viewSize, Dimension nominalSize,
			ImageLibrary imageLibrary, SoundManager soundManager) {
		super(viewSize, nominalSize, imageLibrary, soundManager);
	}

	public String getUIFile() {
		return getUIFile("credits");
	}

	public String getMessageFile() {
		return getMessageFile("credits");
	}
	
	@Override
	public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text) {
		// Only the scroll type, compared case-insensitively, is built here; any other type is
		// logged as critical and yields null.
		if (type.equalsIgnoreCase("scroll"))
			return new ScrollControl(this, name, ui, text);
		else {
			Log.logCritical("[CRITICAL] unknown control type: " + type + " name: " + name);
			return null;
		}
	}

	@Override
	public void startPostInitAnimations() {
		super.startPostInitAnimations();
		
		// Both values are durations of one full turn, so the side wheels at 7000 turn nearly three
		// times as fast as the central wheel at 20000.
		int slowly = 20000;
		int faster = 7000;
		
		Point noOffset = new Point();
		rotateClockwise(CENTRAL_WHEEL, slowly, noOffset);
	
		// Rotate even faster and there is a slight shadow 
		// in the mask for counterclockwise rotations...
		Point antiShadowOffset = new Point(-2, -2);
		rotateCounterClockwise(LEFT_WHEEL, faster, antiShadowOffset);
		rotateCounterClockwise(RIGHT_WHEEL, faster, antiShadowOffset);
	}

	public void rotateClockwise(String controlName, int duration, Point centerOffset) {
		// Both directions rotate through one full turn of 2π radians; only the animator's start
		// direction differs.
		float to = (float) (2 * Math.PI);
		rotateControl(controlName, duration, centerOffset, to, Animator.Direction.FORWARD);
	}
	
	public void rotateCounterClockwise(String controlName, int duration, Point centerOffset) {
		float to = (float) (2 * Math.PI);
		rotateControl(controlName, duration, centerOffset, to, Animator.Direction.BACKWARD);
	}
	

	public void rotateControl(String controlName, int duration, Point centerOffset, float to, Animator.Direction direction) {
		Control wheel = getControlByName(controlName);
		
		Animator.Builder animation = createRotateAnimation(wheel, duration, centerOffset, to);
		animation.setStartDirection(direction);
		
		Animator animator = animation.build();
		animator.start();
		
		// A later call with the same control name replaces the stored entry.
		fAnimations.put(controlName, animator);
	}


	public Animator.Builder createRotateAnimation(Control wheel, int duration,
			Point centerOffset, double to) {
		Rectangle bounds = wheel.getBounds();
		// The pivot is the bounds' center truncated to int plus the offset, so bounds at 0,0 sized
		// 101 by 101 give 50,50, or 48,48 with the anti-shadow offset.
		int x = (int) bounds.getCenterX() + centerOffset.x;
		int y = (int) bounds.getCenterY() + centerOffset.y;
		Point center = new Point(x, y);
		
		Animator.Builder animation = ImageControlAnimations.rotate(wheel, duration, to, center);
		// Zero acceleration and deceleration keep a constant angular speed, and LOOP restarts each
		// cycle from the start so the turn continues without reversing.
		animation.setInterpolator(new AccelerationInterpolator(0, 0));
		animation.setRepeatBehavior(Animator.RepeatBehavior.LOOP);
		// repeat forever
		animation.setRepeatCount(-1L);
		return animation;
	}
	
	
	public Animator getAnimation(String controlName) {
		// Returns null for a name never passed to rotateControl.
		return fAnimations.get(controlName);
	}
}
