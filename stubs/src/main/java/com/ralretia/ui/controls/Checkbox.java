/*
 * Stand-in for the framework's ui.controls Checkbox: a box that is ticked or not, with its label on the right.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.Collections;

public class Checkbox extends StateButtonControl {

	public Checkbox(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		if (fUI.getProperty(name + ".align") == null) {
			fUI.setProperty(name + ".align", "left");
			fStyle = new TextStyle(father, name, fUI, getType());
		}
	}

	@Override
	public String getType() {
		return "Checkbox";
	}

	@Override
	public void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		installAlpha(g);
		int box = Math.min(fZone.height, Math.max(8, fZone.height * 2 / 3));
		int y = fZone.y + (fZone.height - box) / 2;
		g.setColor(fStyle.getColor());
		g.drawRect(fZone.x, y, box, box);
		if (fState) {
			g.fillRect(fZone.x + box / 4, y + box / 4, box / 2 + 1, box / 2 + 1);
		}
		if (fText != null) {
			Rectangle r = new Rectangle(fZone.x + box + box / 2, fZone.y, Math.max(0, fZone.width - box - box / 2), fZone.height);
			fStyle.draw(g, Collections.singletonList(fText), r, null);
		}
		uninstallAlpha(g);
		drawDebug(g);
	}
}
