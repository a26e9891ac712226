/*
 * Stand-in for the framework's ui.controls PixmapButtonUI: a button's images for its states
 * ("<control>.img", ".img.over", ".img.pressed", ".img.disabled"); without images, a plain rectangle of
 * "<control>.fill" (".fill.over", ".fill.disabled") with a "<control>.border".
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class PixmapButtonUI extends PixmapUI {
	protected Pixmap fOver;
	protected Pixmap fPressed;
	protected Pixmap fDisabled;
	protected Color fColor;
	protected Color fColorOver;
	protected Color fColorDisabled;
	protected Color fBorder;

	@Override
	public void install(View view, UIProperties ui, Control control) {
		super.install(view, ui, control);
		String n = control.getName();
		fOver = image(view, ui.getPropertyOrDefault("img.over", n, control.getType()));
		fPressed = image(view, ui.getPropertyOrDefault("img.pressed", n, control.getType()));
		fDisabled = image(view, ui.getPropertyOrDefault("img.disabled", n, control.getType()));
		fColor = Color.parse(ui.getPropertyOrDefault("fill", n, control.getType()));
		fColorOver = Color.parse(ui.getPropertyOrDefault("fill.over", n, control.getType()));
		fColorDisabled = Color.parse(ui.getPropertyOrDefault("fill.disabled", n, control.getType()));
		fBorder = Color.parse(ui.getPropertyOrDefault("border", n, control.getType()));
	}

	private static Pixmap image(View view, String name) {
		return name != null ? view.loadImage(name) : null;
	}

	@Override
	protected Pixmap currentImage(Control c) {
		if (!c.isEnabled() && fDisabled != null) {
			return fDisabled;
		}
		if (c.isEnabled() && c.fMouseDown && c.fMouseOver && fPressed != null) {
			return fPressed;
		}
		if (c.isEnabled() && c.fMouseOver && fOver != null) {
			return fOver;
		}
		return fImage;
	}

	@Override
	public void paint(GraphicContext g, Control c) {
		if (fImage == null && fColor != null) {
			Rectangle z = c.getBounds();
			java.awt.Color color = c.fMouseOver && fColorOver != null ? fColorOver : fColor;
			if (!c.isEnabled()) {
				color = fColorDisabled != null ? fColorDisabled : new java.awt.Color(fColor.getRed() / 2, fColor.getGreen() / 2, fColor.getBlue() / 2, fColor.getAlpha());
			}
			g.setColor(color);
			g.fillRect(z.x, z.y, z.width, z.height);
			if (fBorder != null) {
				g.setColor(fBorder);
				g.drawRect(z.x, z.y, z.width - 1, z.height - 1);
			}
			return;
		}
		super.paint(g, c);
	}
}
