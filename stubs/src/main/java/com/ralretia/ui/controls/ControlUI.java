/*
 * Stand-in for the framework's ui.controls ControlUI: the pluggable look of a control (an image, a button's
 * images, a plain rectangle).
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public abstract class ControlUI {
	protected View fView;
	protected Control fControl;

	/** reads the look's settings for the control from the UI file */
	public void install(View view, UIProperties ui, Control control) {
		fView = view;
		fControl = control;
	}

	/** the look's own size in nominal pixels, or null */
	public abstract Dimension getPreferredSize();

	/** draws the control in its zone */
	public abstract void paint(GraphicContext g, Control c);
}
