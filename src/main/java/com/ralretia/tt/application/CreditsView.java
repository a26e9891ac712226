/*
 * Drives the credits screen: it loads the "credits" layout and message files, records a "Credits"
 * view with the stats tracker, and supplies a control factory that adds a scroll control type.
 * Once the view's post-init animations start, three named wheel controls spin endlessly at
 * constant speed around their centers. Each running animator is kept by control name so
 * getAnimation can return it later.
 */
package com.ralretia.tt.application;

import com.ralretia.application.ControlFactory;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.animations.ImageControlAnimations;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.HashMap;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public class CreditsView extends OutOfGameView {
	public static final String CENTRAL_WHEEL = "central.wheel";
	public static final String LEFT_WHEEL = "left.wheel";
	public static final String RIGHT_WHEEL = "right.wheel";
	
	private HashMap<String, Animator> fAnimations = Maps.newHashMap();
	/**
	 * One full turn in radians; both rotation helpers animate toward this single target and differ
	 * only in start direction.
	 */
	static final float _2PI = (float) (2 * Math.PI);

	public CreditsView(TTViewConfig config) {
		super(config);
	}

    @Override
    public void init() throws IOException {
        super.init();
        StatsTracker.sendView("Credits");
    }
    
	@Override
	public String getUIFile(double fontScaleRatio) {
		return getUIFile("credits");
	}
	
    public String getMessageFile(double fontScaleRatio) {
    	return getMessageFile("credits");
    }
    
	@Override
	public ControlFactory getControlFactory() {
	    // Each call returns a new factory: "scroll" types, matched ignoring case, become
	    // ScrollControl, and every other type is delegated to the parent view's factory, reached
	    // through CreditsView.super so this override is not called again.
	    return new ControlFactory() {
            public Control createControl(View view, String name, String type, UIProperties ui, UIProperties strings) {
                if (type.equalsIgnoreCase("scroll")) {
                    return new ScrollControl(view, name, ui, strings);
                } else {
                    return CreditsView.super.getControlFactory().createControl(view, name, type, ui, strings);
                }
            }            
        };
	}

	@Override
	public void startPostInitAnimations() {
	    super.startPostInitAnimations();
	    
	    // Durations are in milliseconds: the central wheel takes 20 s per turn, the side wheels 7
	    // s.
	    final int slowly = 20*1000;
	    final int faster = 7*1000;
	    final Point noOffset = new Point();
        rotateClockwise(CENTRAL_WHEEL, slowly, noOffset);
	    // Moves the pivot 2 pixels left of and 2 pixels above each side wheel's bounds center.
	    final Point antiShadowOffset = new Point(-2, -2); 
        rotateCounterClockwise(LEFT_WHEEL, faster, antiShadowOffset);
        rotateCounterClockwise(RIGHT_WHEEL, faster, antiShadowOffset);
	}

	public void rotateClockwise(final String controlName, final int duration, final Point centerOffset) {
	    float to = _2PI;
	    rotateControl(controlName, duration, centerOffset, to, Animator.Direction.FORWARD);
	}
	
	public void rotateCounterClockwise(final String controlName, final int duration, final Point centerOffset) {
	    float to = _2PI;
	    rotateControl(controlName, duration, centerOffset, to, Animator.Direction.BACKWARD);
	}
	
	/**
	 * The control must exist under the given name, since its bounds are read at once. The started
	 * animator is stored under the control name, and a later call for the same name replaces that
	 * entry.
	 */
	public void rotateControl(final String controlName, final int duration, final Point centerOffset, float to, Animator.Direction direction) {
        Control wheel = getControlByName(controlName);
        Animator.Builder animation = createRotateAnimation(wheel, duration, centerOffset, to);
        animation.setStartDirection(direction);
        Animator animator = animation.build();
        animator.start();
        fAnimations.put(controlName, animator);
	}
	
    public Animator.Builder createRotateAnimation(Control wheel, int duration, Point centerOffset, double to) {
        Rectangle bounds = wheel.getBounds();
        // The pivot is the bounds center plus the offset; for example, bounds centered at (100,
        // 50) with offset (-2, -2) rotate around (98, 48).
        int x = (int) bounds.getCenterX() + centerOffset.x;
        int y = (int) bounds.getCenterY() + centerOffset.y;
        Point center = new Point(x, y);

        Animator.Builder animation = ImageControlAnimations.rotate(wheel, duration, to, center);
        // Zero acceleration and deceleration fractions keep the spin at constant speed, so each
        // loop restart joins smoothly with the previous turn.
        animation.setInterpolator(new AccelerationInterpolator(0.0, 0.0));
        animation.setRepeatBehavior(Animator.RepeatBehavior.LOOP);
        // A count of -1 together with LOOP repeats the turn without end.
        animation.setRepeatCount(-1);
        return animation;
    }
	
	public Animator getAnimation(String controlName) {
	    return fAnimations.get(controlName);
	}
}
