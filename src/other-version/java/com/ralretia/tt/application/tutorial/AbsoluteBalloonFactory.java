/*
 * Places a tutorial balloon at a fixed spot in the view's container instead of next to a control.
 * The spot is chosen by the TutorialPosition given at construction, and the base class calls
 * position to add the constraints.
 */
package com.ralretia.tt.application.tutorial;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbsoluteBalloonFactory extends BalloonFactory {
	
	private static final Logger log = LoggerFactory.getLogger(AbsoluteBalloonFactory.class);
	

	
	private final TutorialPosition	position;

	public AbsoluteBalloonFactory(View v, String msg, TutorialPosition position)
	{
		super(v,msg);
		this.position = position;
	}
	
	@Override
	public void display(View v, GraphicContext g) {
		
		
	}
	
	protected void position(Control base, Dimension size)
	{
		// TopBorder sets the balloon's top 100 from the container's top and centres it
		// horizontally; every other value centres it on both axes.
		switch (position) {
			case TopBorder:
				view.addControlConstraint(base, "horizontalCenter", "width, 0.5, _container");
				view.addControlConstraint(base, "top", "top, 100, _container");
				break;
			default:
				view.addControlConstraint(base, "horizontalCenter", "horizontal, 0.5, _container");
				view.addControlConstraint(base, "verticalCenter", "vertical, 0.5, _container");			
				break;
		}
	}
}
