/*
 * Draws status text in red that pulses. Each visible paint advances a frame counter, and every
 * second frame moves the opacity by one step, bouncing between about 0.1 and 1.0. Setting any text
 * restores full opacity, so a new message starts fully visible.
 */
package com.ralretia.tt.application;

import com.ralretia.ui.controls.StaticTextControl;
import com.ralretia.views.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import com.ralretia.gamelib.event.MouseEvent;

public class StatusTextControl extends StaticTextControl {
	
	private String fText;
	
	private float fAlpha = 1.0f;
	
	private boolean fError;
	
	private int fFrame;
	
	/**
	 * Opacity change per update; its sign flips at either bound, which turns a fade-out into a
	 * fade-in and back.
	 */
	private float fInc=-0.05f;
	
	public StatusTextControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
	}

	public synchronized void paint(GraphicContext g)
	{
		if(fVisible)
		{
			fFrame++;
			if(fFrame==2)
			{
				fFrame = 0;
				// Example: from 1.0 with step -0.05, the opacity goes 0.95, 0.90 and so on until
				// it is at or below 0.1, where the step flips to +0.05. On the way up, min clamps
				// at 1.0 and the step flips back. After a setText while rising, the next update
				// clamps at 1.0 and at once turns downward.
				fAlpha = Math.min(1.0f, fAlpha+fInc);
				if((fAlpha<=0.1f)||(fAlpha>=1.0f))
					fInc =-fInc;
			}
			// Paints only when there are laid-out lines or a pending text change. The composite is
			// reset afterwards so the pulsing opacity does not carry over to later drawing.
			if((fLines!=null)||(fTextChanged))
			{
				g.setAlphaComposite(3, fAlpha);
				g.setColor(Color.red);
				super.paint(g);
				g.resetComposite();
			}
		}
	}
	
	public synchronized void setErrorText(String text)
	{
		fAlpha = 1.0f;
		fError = true;
		super.setText(text);
	}
	
	@Override
	public synchronized void setText(String text)
	{	
		fAlpha = 1.0f;
		fError = false;
		super.setText(text);
	}
	
	@Override
	public void setText(String textprop, UIProperties text) {
		fAlpha = 1.0f;
		fError = false;
		super.setText(textprop, text);		
	}
	
	@Override
	public String getType()
	{
		return "StatusTextControl";
	}
	
	/**
	 * Returns false for every mouse press without acting on it.
	 */
	public boolean mousePressed(MouseEvent e)
	{
		return false;
	}
	
}
