/*
 * Points a tutorial balloon at a sub-area of the target control instead of the whole control. It
 * reuses the parent's placement with a stored offset rectangle.
 */
package com.ralretia.tt.application.tutorial;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubcontrolRelativeBalloonFactory extends ControlRelativeBalloonFactory {
	
	private static final Logger log = LoggerFactory.getLogger(SubcontrolRelativeBalloonFactory.class);
	

	private final Rectangle	part;
	
	
	public SubcontrolRelativeBalloonFactory(View v, String msg, Control c, Rectangle part)
	{
		super(v,msg,c);
		this.part = new Rectangle(part);
	}
	
	/**
	 * The parent enlarges part in place to at least 59 per axis. The constructor's copy leaves the
	 * caller's rectangle unchanged.
	 */
	protected void position(Control base, Dimension size)
	{
		position(base, part, size);
	}
	

	@Override
	public void display(View v, GraphicContext g) {
	}
	

		
}
