/*
 * Tutorial balloon placed relative to the container instead of another control. It reuses the base
 * setup and only adds constraints for the background panel. TopBorder centres the panel
 * horizontally and sets its top 100 below the container's top; every other position centres it on
 * both axes.
 */
package com.ralretia.tt.application.tutorial;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.controls.Control;
import com.ralretia.views.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbsoluteBalloonFactory extends BalloonFactory
{
	private static final Logger log = LoggerFactory.getLogger(AbsoluteBalloonFactory.class);
	
	private final TutorialPosition position;

	public AbsoluteBalloonFactory(View v, String msg, TutorialPosition position)
	{
		super(v, msg);
		this.position = position;
	}

	/**
	 * Draws nothing; the balloon appears through the controls that setup adds to the view.
	 */
	@Override
	public void display(View v, GraphicContext g)
	{
		
	}

	@Override
	protected void position(Control base, Dimension size)
	{
		// A null position makes this switch throw NullPointerException during setup.
		switch(position)
		{
		case TopBorder:
			view.addControlConstraint(base, AttributeType.horizontalCenter, "horizontal, 0.5, _container");
			view.addControlConstraint(base, AttributeType.top, "top, 100, _container");
			break;
		default:
			view.addControlConstraint(base, AttributeType.horizontalCenter, "horizontal, 0.5, _container");			
			view.addControlConstraint(base, AttributeType.verticalCenter, "vertical, 0.5, _container");
			break;
		}
	}
}
