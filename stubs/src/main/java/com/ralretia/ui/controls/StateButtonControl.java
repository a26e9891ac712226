/*
 * Stand-in for the framework's ui.controls StateButtonControl: a button that keeps an on/off state, toggled by
 * a click; "on" is drawn with "<control>.img.on" (or ".fill.on") when given.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class StateButtonControl extends TextButtonControl {
	protected boolean fState;
	private final Pixmap fOnImage;
	private final Color fOnFill;

	public StateButtonControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		String on = fUI.getPropertyOrDefault("img.on", name, getType());
		fOnImage = on != null ? father.loadImage(on) : null;
		fOnFill = Color.parse(fUI.getPropertyOrDefault("fill.on", name, getType()));
		fState = fUI.getBoolean(name + ".state", false);
	}

	@Override
	public String getType() {
		return "StateButtonControl";
	}

	public boolean getState() {
		return fState;
	}

	public void setState(boolean state) {
		fState = state;
	}

	@Override
	protected void clicked(MouseEvent e) {
		fState = !fState;
		super.clicked(e);
	}

	@Override
	public void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		if (fState && (fOnImage != null || fOnFill != null)) {
			installAlpha(g);
			if (fOnImage != null) {
				g.drawImage(fOnImage, fZone.x, fZone.y, fZone.width, fZone.height);
			} else {
				g.setColor(fOnFill);
				g.fillRect(fZone.x, fZone.y, fZone.width, fZone.height);
			}
			uninstallAlpha(g);
			if (fText != null) {
				installAlpha(g);
				fStyle.draw(g, java.util.Collections.singletonList(fText), fZone, null);
				uninstallAlpha(g);
			}
			return;
		}
		super.paint(g);
	}
}
