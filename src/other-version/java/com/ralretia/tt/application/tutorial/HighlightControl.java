package com.ralretia.tt.application.tutorial;

import com.ralretia.applet.PanelControl;
import com.ralretia.applet.View;
import com.ralretia.util.UIProperties;

// this control will not able to track the mouse, intercept it and change it's look
// when the mouse cross this cntrol.
public class HighlightControl extends PanelControl
{

	public HighlightControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}
	
	/**
	 * Both overrides turn off mouse tracking, visible or not, for the highlight that lies over the
	 * target.
	 */
	@Override
	public boolean trackMouseMovement() {
		return false;
	}
	
	@Override
	public boolean trackMouseMovementInvisible() {
		return false;
	}
}
