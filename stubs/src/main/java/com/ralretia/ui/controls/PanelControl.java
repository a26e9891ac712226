/*
 * Stand-in for the framework's ui.controls PanelControl: a plain area, drawn as "<control>.img" when given,
 * else as a rectangle of "<control>.color" when given, else not at all.
 */
package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class PanelControl extends Control {

	public PanelControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		ControlUI cui = null;
		if (fUI.getProperty(name + ".img") != null) {
			cui = new PixmapUI();
		} else if (fUI.getPropertyOrDefault("color", name, getType()) != null) {
			cui = new SolidRectangleControlUI();
		}
		if (cui != null) {
			cui.install(father, fUI, this);
			setControlUI(cui);
		}
	}

	@Override
	public String getType() {
		return "PanelControl";
	}
}
