/*
 * Builds a tutorial balloon anchored to a given control. optionalControls creates a tip image and
 * a highlight panel. position then lays out the highlight, the balloon body and the tip as
 * relative-layout constraint strings that name the control. It tries right, left, above and below
 * in that order, and the first frame that fits inside the view's layout area wins. startAnimation
 * runs an endless alpha pulse on the highlight and tip, and dismiss stops it. position and
 * startAnimation use the tip and highlight fields that optionalControls assigns.
 */
package com.ralretia.tt.application.tutorial;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.ControlUI;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.PanelControl;
import com.ralretia.ui.controls.PixmapUI;
import com.ralretia.views.View;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.jdesktop.core.animation.timing.triggers.TimingTrigger;
import org.jdesktop.core.animation.timing.triggers.TimingTriggerEvent;

/**
 * A {@link BalloonFactory}, that will create a balloon sub-control, relative to a given control that may or may not have
 * it as a sub-control.
 *
 */
public class ControlRelativeBalloonFactory extends BalloonFactory {
    /** The distance between the tip of a balloon body and the edge of the control on which it is placed. */
    private static final int kDistanceBetweenTipAndBody = 4;

    /**
     * The anchor control; every constraint string refers to it through control.getName().
     */
    private final Control control;
    /**
     * Assigned by optionalControls; its UI is a PixmapUI, which position relies on when it casts
     * to set the rotation.
     */
    private ImageControl tip;
    private PanelControl highlight;

    /**
     * Created by startAnimation, so it stays null until then; dismiss checks for that.
     */
    private Animator pulse;

    /**
     * Creates a new instance.
     * @param view {@link View}
     * @param message {@link String}
     * @param control {@link Control}
     */
    public ControlRelativeBalloonFactory(View view, String message, Control control) {
        super(view, message);

        this.control = control;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Collection<Control> optionalControls() {
        // Each call makes a new tip and highlight and overwrites the fields, so position acts on
        // the pair from the latest call.
        tip = new ImageControl(view, "tuto-tip", view.getProperties(), view.getStrings());

        ControlUI cui = new PixmapUI();
        cui.install(view, view.getProperties(), tip);

        tip.setControlUI(cui);

        highlight = new HighlightControl(view, "tuto-highlight", view.getProperties(), view.getStrings());
        // Both controls are returned so the base class can add them next to the balloon body.
        return Arrays.asList(tip, highlight);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void position(Control base, Dimension size) {
        //compute the bottom righside coordinates of the control relative to its displayed pixel size
        Rectangle offsetRect = view.toRelativeCanonical(new Rectangle(
                control.getBounds().width,control.getBounds().height));
        // Uses the whole control, at the view's canonical scale, as the focused area; the subclass
        // passes a sub-rectangle instead.
        position(base,offsetRect,size);
    }

    /**
     * controlOffset is the focused area relative to the control's top-left corner, in canonical
     * units. It is modified in place, so the caller's rectangle keeps any widening.
     */
    protected void position(Control base, Rectangle controlOffset, Dimension size) {
        tip.getPreferredSize();
        Rectangle iTotalArea = new Rectangle(view.getLayoutSize());
        Rectangle iArea = view.toCanonical(control.getBounds());
        // Unmodified copy of the control bounds, kept for the tip ratio after iArea is narrowed to
        // the focused part.
        Rectangle controlRect=new Rectangle(iArea);
        //this min size makes sure a balloon is created even for a small control (is here empirical - a fixed number by design dependent
        int minControlSize=59;
        // Example: width 39 gives x -= (59-39)/2 = 10 and width 59, so the area grows by 10 on
        // each side and stays centred.
        if (controlOffset.width < minControlSize) {
            //widen the area around its center
            controlOffset.x-=(minControlSize-controlOffset.width)/2;
            controlOffset.width=minControlSize;
        }
        if (controlOffset.height < minControlSize) {
            //heighten the area around its center
            controlOffset.y-=(minControlSize-controlOffset.height)/2;
            controlOffset.height=minControlSize;
        }
        //move the area onto the focused part of the control
        iArea.width=controlOffset.width;
        iArea.height=controlOffset.height;
        iArea.x+=controlOffset.x;
        iArea.y+=controlOffset.y;

        // Gap between the focused area and the balloon body; both the fit test and the constraints
        // use it, so they stay consistent.
        final int offset = 110;
        // Used as insets, not as a real rectangle: x and y move left and top out by 10, and width
        // and height move right and bottom out by 10.
        Rectangle highlightInset = new Rectangle(-10, -10, 10, 10);

        // Example: controlOffset (0,0,59,59) gives left -10, right 69, top -10 and bottom 69, all
        // measured from the control's left and top edges.
        highlight.setConstraintsFromSpecs(ImmutableMap.of(
                AttributeType.left, "left," + (controlOffset.x + highlightInset.x) + ", " + control.getName(),
                AttributeType.right, "left," + (controlOffset.x + controlOffset.width + highlightInset.width) + ", "
                        + control.getName(),
                AttributeType.top, "top, " + (controlOffset.y + highlightInset.y) + ", " + control.getName(),
                AttributeType.bottom, "top, " + (controlOffset.y + controlOffset.height + highlightInset.height) + ", "
                        + control.getName()));

        // Try on the right.
        Rectangle newFrame = new Rectangle(size);
        // Centres the body vertically on the focus, then clamps it into the layout area. If the
        // body is taller than the area, the clamp leaves it above the top and the contains test
        // fails.
        newFrame.y = iArea.y + (iArea.height - size.height) / 2;
        if (newFrame.y < iTotalArea.y) {
            newFrame.y = iTotalArea.y;
        } else if (newFrame.y + newFrame.height > iTotalArea.y + iTotalArea.height) {
            newFrame.y = iTotalArea.y + iTotalArea.height - newFrame.height;
        }

        newFrame.x = iArea.x + iArea.width + offset;

        // After the clamp, only horizontal overflow (or excess height) can make this placement
        // fail.
        if (iTotalArea.contains(newFrame)) {
            // Vertical shift of the body from the focus top; adding controlOffset.y makes it
            // relative to the control.
            int ry = newFrame.y - iArea.y;

            //compute the relative vertical position of the area center within the control
            double ratio = ((double) (iArea.y + iArea.height / 2 - controlRect.y)) / controlRect.height;

            // The body's left edge sits offset units past the focus's right edge.
            base.setConstraintsFromSpecs(ImmutableMap.of(
                    AttributeType.left, "left, " + (offset + controlOffset.x + controlOffset.width) + ", " + control.getName(),
                    AttributeType.top, "top,  " + (ry + controlOffset.y) + ", " + control.getName()));
            tip.setConstraintsFromSpecs(ImmutableMap.of(
                    AttributeType.verticalCenter, "vertical, " + ratio + ", " + control.getName(),
                    AttributeType.left, "left, " + (kDistanceBetweenTipAndBody + controlOffset.x + controlOffset.width)
                            + ",  " + control.getName()));
            PixmapUI cui = (PixmapUI) tip.getControlUI();
            // Each side sets its own tip rotation: π/2 here, -π/2 on the left, π below. Above sets
            // none.
            cui.setRotation((float) (Math.PI / 2));

            return;
        }

        // Try on the left
        newFrame.y = iArea.y + (iArea.height - size.height) / 2;
        if (newFrame.y < iTotalArea.y) {
            newFrame.y = iTotalArea.y;
        } else if (newFrame.y + newFrame.height > iTotalArea.y + iTotalArea.height) {
            newFrame.y = iTotalArea.y + iTotalArea.height - newFrame.height;
        }

        // Here the body's right edge ends offset units before the focus's left edge.
        newFrame.x = iArea.x - size.width - offset;
        if (iTotalArea.contains(newFrame)) {
            int ry = newFrame.y - iArea.y;

            //compute the relative vertical position of the area center within the control
            double ratio = ((double) (iArea.y + iArea.height / 2 - controlRect.y)) / controlRect.height;

            // Ties the body's right edge to the control's left edge, shifted by -offset plus the
            // focus x.
            base.setConstraintsFromSpecs(ImmutableMap.of(
                    AttributeType.right, "left, " + (-offset + controlOffset.x) + ", " + control.getName(),
                    AttributeType.top, "top,  " + (ry + controlOffset.y) + ", " + control.getName()));
            tip.setConstraintsFromSpecs(ImmutableMap.of(
                    AttributeType.verticalCenter, "vertical, " + ratio + ", " + control.getName(),
                    AttributeType.right, "left, " + (-kDistanceBetweenTipAndBody + controlOffset.x)+ ",  " + control.getName()));
            PixmapUI cui = (PixmapUI) tip.getControlUI();
            cui.setRotation((float) (-Math.PI / 2));

            return;
        }


        // Try above
        newFrame.x = iArea.x + (iArea.width - size.width) / 2;
        if (newFrame.x < iTotalArea.x) {
            newFrame.x = iTotalArea.x;
        } else if (newFrame.x + newFrame.width > iTotalArea.x + iTotalArea.width) {
            newFrame.x = iTotalArea.x + iTotalArea.width - newFrame.width;
        }

        newFrame.y = iArea.y - size.height - offset;
        if (iTotalArea.contains(newFrame)) {
            int rx = newFrame.x - iArea.x;

            base.setConstraintsFromSpecs(ImmutableMap.of(
                    AttributeType.bottom, "top, " + (-offset + controlOffset.y) + ", " + control.getName(),
                    AttributeType.left, "left,  " + (rx + controlOffset.x) + ", " + control.getName()));
            // Above and below place the tip at the control's horizontal middle, not at the focus
            // centre.
            tip.setConstraintsFromSpecs(ImmutableMap.of(
                    AttributeType.horizontalCenter, "horizontal, 0.5, " + control.getName(),
                    AttributeType.bottom, "top, " + (-kDistanceBetweenTipAndBody + controlOffset.y) + ",  " + control.getName()));

            return;
        }
        // Try below
        newFrame.x = iArea.x + (iArea.width - size.width) / 2;
        if (newFrame.x < iTotalArea.x) {
            newFrame.x = iTotalArea.x;
        } else if (newFrame.x + newFrame.width > iTotalArea.x + iTotalArea.width) {
            newFrame.x = iTotalArea.x + iTotalArea.width - newFrame.width;
        }

        newFrame.y = iArea.y + iArea.height + offset;
        // If this last test also fails, the method returns with no body or tip constraints set,
        // though the highlight constraints are already applied.
        if (iTotalArea.contains(newFrame)) {
            int rx = newFrame.x - iArea.x;

            base.setConstraintsFromSpecs(ImmutableMap.of(
                    AttributeType.top, "bottom, " + (offset + controlOffset.y) + ", " + control.getName(),
                    AttributeType.left, "left,  " + (rx + controlOffset.x) + ", " + control.getName()));
            tip.setConstraintsFromSpecs(ImmutableMap.of(
                    AttributeType.horizontalCenter, "horizontal, 0.5, " +  control.getName(),
                    AttributeType.top, "bottom, " + (kDistanceBetweenTipAndBody + controlOffset.y) + ",  " + control.getName()));
            PixmapUI cui = (PixmapUI) tip.getControlUI();
            cui.setRotation((float) Math.PI);

            return;
        }

        // Whatever, give up
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void display(View view, GraphicContext graphics) {
    }

    public Control getControl() {
        return control;
    }

    /**
     * Makes the highlight and the tip pulse after the opening animation.
     */
    @Override
    protected void startAnimation() {
        super.startAnimation();
        // Fades the highlight between 0.5 and 1 and the tip between 0.4 and 1 over 750 ms,
        // reversing direction on each endless repeat.
        pulse = new Animator.Builder()
                .addTarget(PropertySetter.getTarget(highlight, "alpha", 0.5f, 1.0f))
                .addTarget(PropertySetter.getTarget(tip, "alpha", 0.4f, 1.0f))
                .setDuration(750, TimeUnit.MILLISECONDS)
                .setInterpolator(new AccelerationInterpolator(0.2, 0.2))
                .setRepeatCount(Animator.INFINITE)
                .setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
                .build();
        // Only the first animation in the collection is checked.
        if (animations.size() > 0) {
            Animator animation = animations.iterator().next();
            //start pulsing once the running opening animation stops
            if (animation.isRunning()) {
                // Starts the pulse when that opening animation stops.
                TimingTrigger.addTrigger(animation, pulse, TimingTriggerEvent.STOP);
            }
        } else {
            // With no opening animation, the pulse starts at once.
            pulse.start();
        }
    }

    /**
     * Make sure to stop the pulsing animation.
     */
    @Override
    public void dismiss() {
        // pulse is null when startAnimation never ran.
        if (pulse != null) {
            pulse.stop();
        }
        super.dismiss();
    }
}
