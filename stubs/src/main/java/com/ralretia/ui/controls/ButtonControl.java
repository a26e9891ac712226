/*
 * Stand-in for the framework's ui.controls ButtonControl: a clickable control drawn by a PixmapButtonUI; a
 * press and release inside it sends its action ("<control>.action", default its name) to the view.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class ButtonControl extends Control {

	public ButtonControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		PixmapButtonUI bui = new PixmapButtonUI();
		bui.install(father, fUI, this);
		setControlUI(bui);
	}

	@Override
	public String getType() {
		return "ButtonControl";
	}

	/** tells the action listeners "mouse_entered" */
	@Override
	public void mouseEnter(MouseEvent e) {
		super.mouseEnter(e);
		fireActionListeners("mouse_entered");
	}

	/** tells the action listeners "mouse_exited" */
	@Override
	public void mouseExit(MouseEvent e) {
		super.mouseExit(e);
		fireActionListeners("mouse_exited");
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		super.mousePressed(e);
		fMouseOver = true;
		return fEnabled;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		boolean pressed = fMouseDown;
		super.mouseReleased(e);
		if (pressed && fEnabled && fVisible && fZone.contains(e.getPoint())) {
			clicked(e);
		}
	}

	/** the button was pressed and released: sends its action */
	protected void clicked(MouseEvent e) {
		fireAction(e);
	}
}
