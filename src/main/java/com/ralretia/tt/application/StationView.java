/*
 * Adds a looping day/night crossfade and button hover messages to an out-of-game station screen.
 * After the base post-init animations, one repeating animator fades the day picture out while
 * fading the night picture in, then plays back; shutdown stops it. Every button created for the
 * view reports to actionPerformed. On mouse entry it swaps in that button's hover message, and on
 * exit it restarts the message animation sequence. Characters are animated in from the right.
 */
package com.ralretia.tt.application;

import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.targets.Fade;
import com.ralretia.util.UIProperties;

import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StationView extends OutOfGameView implements ActionListener {
	
	private static Logger log  = LoggerFactory.getLogger(StationView.class);
    /**
     * Kept so shutdown can stop the endlessly repeating animator; null until
     * showDayAndNightAnimation has run.
     */
    private Animator fDawnAnimation;

    public StationView(TTViewConfig config) {
        super(config);
    }
    
    @Override
    public void startPostInitAnimations() {
        super.startPostInitAnimations();
        // The crossfade starts only after the inherited post-init animations have been started.
        showDayAndNightAnimation();
    }
    
    @Override
    public Sequence showCharacterAnimation(int sequenceNumber, TimeUnit timeUnit) {
        return super.showCharacterAnimationFromTheRight(sequenceNumber, timeUnit);
    }
    
    public void showDayAndNightAnimation() {
        Control stationByDay = getControlByName("station.by.day");
        Control stationByNight = getControlByName("station.by.night");
        int daysDuration = 20;
        // A repeat count of -1 makes the animator loop without end, and REVERSE plays every other
        // cycle backwards. The scene goes from day to night over 20 seconds, then back from night
        // to day over the next 20. Both fades are targets of the same animator, so one picture's
        // opacity falls as the other's rises.
        fDawnAnimation = new Animator.Builder().setDuration(daysDuration, TimeUnit.SECONDS).setInterpolator(new AccelerationInterpolator(0.4, 0.4)).setRepeatCount(-1L).setRepeatBehavior(Animator.RepeatBehavior.REVERSE).addTarget(Fade.fadeOut(stationByDay)).build();
        fDawnAnimation.addTarget(Fade.fadeIn(stationByNight));
        int delay = 2000;
        // The start is deferred by the delay value through ControlAnimations instead of calling
        // start on the animator directly.
        ControlAnimations.delay(delay, fDawnAnimation).start();
    }
    
	@Override 
	public synchronized void shutdown() {
        // shutdown can run before showDayAndNightAnimation has created the animator.
        if (fDawnAnimation != null) {
            fDawnAnimation.stop();
        }
		super.shutdown();
	}
	
    @Override
    public Control createControl(String name, String controlType, UIProperties ui, UIProperties text, boolean requiresLocator) {
        Control control = super.createControl(name, controlType, ui, text, requiresLocator);
        // Only buttons are wired to this view, so actionPerformed can cast every event source to
        // ButtonControl.
        if (control instanceof ButtonControl) control.addActionListener(this);
        return control;
    }
    
    public synchronized void actionPerformed(ActionEvent event) {
    	boolean mouseEntered = event.getActionCommand().equals("mouse_entered");
    	boolean mouseExited = event.getActionCommand().equals("mouse_exited");
		if (mouseEntered || mouseExited) {
			ButtonControl button = (ButtonControl)event.getSource();
			String name = button.getName();
			// The key is built from the button name; for example, a button "ticket" looks up
			// "ticket.hoover.message". A button without that key is ignored on both entry and
			// exit.
			String messageName = fUI.getString(String.format("%s.hoover.message", name));
			if (messageName != null) {
				if (mouseEntered) {
				    replaceMessage(messageName);
				} else {
                    // Leaving a button does not restore the previous message; it restarts the
                    // animation sequence with the values passed here.
                    restartAnimationSequence(5000L, TimeUnit.SECONDS);
				}
			}
		}
	}

}
