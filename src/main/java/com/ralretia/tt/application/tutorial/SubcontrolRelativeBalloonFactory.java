package com.ralretia.tt.application.tutorial;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.views.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link BalloonFactory}, that will create a balloon sub-control, relative a sub-rectangle of a given control in
 * the {@link View} reference coordinate. This factory is needed whenever one wants a balloon inside a parent control,
 * but wants to position it relatively to a smaller sub-part of it and with regard to the complete View real estate.
 *
 */
public class SubcontrolRelativeBalloonFactory extends ControlRelativeBalloonFactory {
    private static final Logger log = LoggerFactory.getLogger(SubcontrolRelativeBalloonFactory.class);

    /** The focused rectangle, a sub-part of our control, in the reference View coordinates. */
    private final Rectangle part;

    /**
     * Creates a new instance.
     * @param view the {@link View}
     * @param message the {@link String}
     * @param control the {@link Control}
     * @param part the part of the control to focus on
     */
    public SubcontrolRelativeBalloonFactory(View view, String message, Control control, Rectangle part) {
        super(view, message, control);
        // Copied because position() widens the rectangle in place; the caller's rectangle is
        // untouched, and once widened to at least 59 square later calls leave it unchanged.
        this.part = new Rectangle(part);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void position(Control base, Dimension size) {
        // part is used as the offset from the control's top-left in canonical units, replacing the
        // control's full bounds.
        position(base, part, size);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void display(View view, GraphicContext graphics) {
    }
}
