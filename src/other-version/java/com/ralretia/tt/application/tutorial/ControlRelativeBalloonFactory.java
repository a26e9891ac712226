/*
 * Attaches a tutorial balloon to a target control. Besides the base panel and text it adds a tip
 * image and a highlight frame, puts the panel on a side of the target that has room, and pulses
 * the tip and highlight. position constrains tip and highlight, so it relies on setup calling
 * optionalControls first. It measures in the view's canonical coordinates and writes constraints
 * relative to the target control's name.
 */
package com.ralretia.tt.application.tutorial;

import com.ralretia.applet.Control;
import com.ralretia.applet.ControlUI;
import com.ralretia.applet.ImageControl;
import com.ralretia.applet.PanelControl;
import com.ralretia.applet.PixmapUI;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.animations.PropertySetter;
import com.google.common.collect.ImmutableMap;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.jdesktop.core.animation.timing.triggers.TimingTrigger;
import org.jdesktop.core.animation.timing.triggers.TimingTriggerEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlRelativeBalloonFactory extends BalloonFactory {
	
	private static final Logger log = LoggerFactory.getLogger(ControlRelativeBalloonFactory.class);
	
	/**
	 * Gap between the target area's edge and the tip, used in the tip constraints of every side.
	 */
	private static final int kDistanceBetweenTipAndBody = 4;

	private final Control	control;
	
	private ImageControl	tip;
	private PanelControl	highlight;
	private Animator pulse;
	
	
	public ControlRelativeBalloonFactory(View v, String msg, Control c)
	{
		super(v,msg);
		control = c;
	}

	@Override
	protected Collection<Control> optionalControls() {
		tip = new ImageControl(view, "tuto-tip", view.getProperties(), view.getStrings());
		
		ControlUI cui = new PixmapUI();
        cui.install(view, view.getProperties(), tip);
        tip.setControlUI(cui);
        
        highlight = new HighlightControl(view, "tuto-highlight", view.getProperties(), view.getStrings());
        
        return Arrays.asList(tip, highlight);
	}
	
	protected void position(Control base, Dimension size)
	{
		// A rectangle at the origin with the control's size, converted by the view, so the whole
		// control becomes the target area.
		Rectangle r = view.toRelativeCanonical(new Rectangle(control.getBounds().width, control.getBounds().height));
		position(base, r, size);
	}
	
	protected void position(Control base, Rectangle controlOffset, Dimension size) {
		
		tip.getPreferredSize();
		Rectangle iTotalArea = new Rectangle(view.getLayoutSize());
		Rectangle iArea = view.toCanonical(control.getBounds());
		Rectangle controlRect = new Rectangle(iArea);
		
		// Target areas smaller than 59 on an axis grow to 59 about the same centre; e.g. width 39
		// moves x left by 10. The rectangle passed in is changed in place.
		if (controlOffset.width < 59)
		{
			controlOffset.x -= (59 - controlOffset.width) / 2;
			controlOffset.width = 59;
		}

		if (controlOffset.height < 59)
		{
			controlOffset.y -= (59 - controlOffset.height) / 2;
			controlOffset.height = 59;
		}
		
		// iArea becomes the target area in canonical coordinates: the control's origin shifted by
		// the offset, with the offset's size. controlRect keeps the control's own bounds.
		iArea.width = controlOffset.width;
		iArea.height = controlOffset.height;
		iArea.x += controlOffset.x;
		iArea.y += controlOffset.y;
		
		int offset = 110;
	
		// Widens the highlight by 10 on each side of the target area, measured from the control's
		// left and top edges.
		Rectangle highlightInset = new Rectangle(-10, -10, 10, 10);
		
		highlight.setConstraints(ImmutableMap.of("left", 	"left," +  (controlOffset.x + highlightInset.x) + ", " + control.getName(),
												 "right",  "left," +  (controlOffset.x + controlOffset.width + highlightInset.width) + ", " + control.getName(),
												 "top",    "top, " +  (controlOffset.y + highlightInset.y) + ", " + control.getName(),
												 "bottom", "top, " +  (controlOffset.y + controlOffset.height + highlightInset.height) + ", " + control.getName()
												));
		
		Rectangle newFrame = new Rectangle(size);
		 
		// Centres the balloon vertically on the target, then clamps it inside the layout area;
		// e.g. target y 200, height 59 and balloon height 131 give 200 + (59 - 131) / 2 = 164.
		newFrame.y = iArea.y + (iArea.height - size.height) / 2;
		if (newFrame.y < iTotalArea.y) {
			newFrame.y = iTotalArea.y;
		} else
		if (newFrame.y + newFrame.height > (iTotalArea.y + iTotalArea.height)) {
			newFrame.y = iTotalArea.y + iTotalArea.height - newFrame.height;
		}
		
		// Sides are tried in the order right, left, above, below, each 110 from the target. The
		// first frame lying wholly inside the layout area wins; if none fits, base and tip get no
		// constraints here.
		newFrame.x = iArea.x + iArea.width + offset;
		if (iTotalArea.contains(newFrame)) {
			// ry is the balloon top relative to the target top. p is the target centre as a
			// fraction of the control height; e.g. control y 100 and height 200 with target y 150
			// and height 59 give (179 - 100) / 200 = 0.395.
			int ry = newFrame.y - iArea.y;
			
			double p = (double)((iArea.y + iArea.height / 2) - controlRect.y) / controlRect.height;
			
			
			base.setConstraints(ImmutableMap.of(
					"left", 		"left, " + (offset + controlOffset.x + controlOffset.width) + ", " + control.getName(),
					"top", 		"top,  "  + (ry + controlOffset.y) + ", " + control.getName()));
			
			tip.setConstraints(ImmutableMap.of(
					"verticalCenter",		"vertical, " + p + ", " + control.getName(),
					"left", 		"left, " + (kDistanceBetweenTipAndBody + controlOffset.x + controlOffset.width) + ", " + " " + control.getName()));
			
			PixmapUI cui = (PixmapUI)tip.getControlUI();
			// A quarter turn for the right side; the left side uses the opposite turn, below a
			// half turn, and above leaves the rotation unchanged.
			cui.setRotation((float) (Math.PI / 2));
			
			return;
		}
		
		newFrame.y = iArea.y + (iArea.height - size.height) / 2;
		if (newFrame.y < iTotalArea.y) {
			newFrame.y = iTotalArea.y;
		} else
		if (newFrame.y + newFrame.height > (iTotalArea.y + iTotalArea.height)) {
			newFrame.y = iTotalArea.y + iTotalArea.height - newFrame.height;
		}
		// Left side: the balloon's right edge sits 110 left of the target area, mirroring the
		// right-side offsets.
		newFrame.x = iArea.x - size.width - offset;
		if (iTotalArea.contains(newFrame)) {
			int ry = newFrame.y - iArea.y;
			
			double p = (double)((iArea.y + iArea.height / 2) - controlRect.y) / controlRect.height;
			
			base.setConstraints(ImmutableMap.of(
					"right", 		"left, " + (-offset + controlOffset.x ) + ", " + control.getName(),
					"top", 		"top,  "  + (ry + controlOffset.y) + ", " + control.getName()));
			
			tip.setConstraints(ImmutableMap.of(
					"verticalCenter",		"vertical, " + p + ", " + control.getName(),
					"right", 		"left, " + (-kDistanceBetweenTipAndBody + controlOffset.x ) + ", " + " " + control.getName()));
			
			PixmapUI cui = (PixmapUI)tip.getControlUI();
			cui.setRotation((float) (-Math.PI / 2));
			return;
		}
		
		newFrame.x = iArea.x + (iArea.width - size.width) / 2;
		if (newFrame.x < iTotalArea.x) {
			newFrame.x = iTotalArea.x;
		} else
		if (newFrame.x + newFrame.width > (iTotalArea.x + iTotalArea.width)) {
			newFrame.x = iTotalArea.x + iTotalArea.width - newFrame.width;
		}
		// Above: x is centred and clamped like the vertical case, and the tip is centred on the
		// whole control rather than on the target area.
		newFrame.y = iArea.y - size.height - offset;
		if (iTotalArea.contains(newFrame)) {
			int rx = newFrame.x - iArea.x;
			
			base.setConstraints(ImmutableMap.of(
					"bottom", 			"top, " + (-offset + controlOffset.y) + ", " + control.getName(),
					"left", 		"left,  "  + (rx + controlOffset.x) + ", " + control.getName()));
			
			tip.setConstraints(ImmutableMap.of(
					"horizontalCenter",		"horizontal, 0.5, " + control.getName(),
					"bottom", 		"top, " + (-kDistanceBetweenTipAndBody + controlOffset.y ) + ", " + " " + control.getName()));
			
			return;
		}
		
		newFrame.x = iArea.x + (iArea.width - size.width) / 2;
		if (newFrame.x < iTotalArea.x) {
			newFrame.x = iTotalArea.x;
		} else
		if (newFrame.x + newFrame.width > (iTotalArea.x + iTotalArea.width)) {
			newFrame.x = iTotalArea.x + iTotalArea.width - newFrame.width;
		}
		// Below: the top constraints of the balloon and tip are measured from the control's bottom
		// edge.
		newFrame.y = iArea.y + iArea.height + offset;
		if (iTotalArea.contains(newFrame)) {
			int rx = newFrame.x - iArea.x;
			
			base.setConstraints(ImmutableMap.of(
					"top", 			"bottom, " + (offset + controlOffset.y) + ", " + control.getName(),
					"left", 		"left,  "  + (rx + controlOffset.x) + ", " + control.getName()));
			
			tip.setConstraints(ImmutableMap.of(
					"horizontalCenter",		"horizontal, 0.5, " + control.getName(),
					"top", 		"bottom, " + (kDistanceBetweenTipAndBody + controlOffset.y ) + ", " + " " + control.getName()));
			
			PixmapUI cui = (PixmapUI)tip.getControlUI();
			cui.setRotation((float) Math.PI);
			
			return;
		}
	}
		

	@Override
	public void display(View v, GraphicContext g) {
	}
	

	public Control getControl()
	{
		return control;
	}
	
	@Override
	protected void startAnimation()
	{
		super.startAnimation();
		
		// The pulse swings highlight alpha between 0.5 and 1 and tip alpha between 0.4 and 1 over
		// 750 ms, reversing each cycle without end.
		pulse = new Animator.Builder()
				.addTarget(PropertySetter.getTarget(highlight, "alpha", 0.5f, 1f))
				.addTarget(PropertySetter.getTarget(tip, "alpha", 0.4f, 1f))
				.setDuration(750, TimeUnit.MILLISECONDS)
				.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
				.setRepeatCount(Animator.INFINITE)
				.setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
				.build();
		
        // All fades last 250 ms and start together, so the stop of any one of them serves as the
        // pulse's start trigger. If no fades are tracked, the pulse starts at once.
        if (animations.size() > 0)
		{
			// defer pulsing till the end...
        	Animator a = animations.iterator().next();
        	
			if (a.isRunning())
				TimingTrigger.addTrigger(a, pulse, TimingTriggerEvent.STOP);
        }
		
		else
		{
			pulse.start();
		}
	}
	
	@Override
	public void dismiss()
	{
		// pulse is null until startAnimation has run, as when dismiss comes before setup.
		if (pulse != null)
			pulse.stop();
		
		super.dismiss();
	}
		
}
