/*
 * Stand-in for the framework's ui.controls SolidRectangleControlUI: a plain rectangle of "<control>.color"
 * (default translucent black) with an optional "<control>.border".
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class SolidRectangleControlUI extends ControlUI {
	private Color fColor = new Color(0, 0, 0, 200);
	private Color fBorder;

	@Override
	public void install(View view, UIProperties ui, Control control) {
		super.install(view, ui, control);
		Color c = Color.parse(ui.getPropertyOrDefault("color", control.getName(), control.getType()));
		if (c != null) {
			fColor = c;
		}
		fBorder = Color.parse(ui.getPropertyOrDefault("border", control.getName(), control.getType()));
	}

	@Override
	public Dimension getPreferredSize() {
		return null;
	}

	@Override
	public void paint(GraphicContext g, Control c) {
		Rectangle z = c.getBounds();
		g.setColor(fColor);
		g.fillRect(z.x, z.y, z.width, z.height);
		if (fBorder != null) {
			g.setColor(fBorder);
			g.drawRect(z.x, z.y, z.width - 1, z.height - 1);
			g.drawRect(z.x + 1, z.y + 1, z.width - 3, z.height - 3);
		}
	}
}
