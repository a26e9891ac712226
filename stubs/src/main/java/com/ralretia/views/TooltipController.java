/*
 * Stand-in for the framework's tooltip controller: shows the hovered control's tooltip text after a short
 * hover, in a box by the pointer.
 */
package com.ralretia.views;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.ui.controls.Control;

public class TooltipController {
	private static final long DELAY = 600;

	private final View fView;
	private long fHoverStart = System.currentTimeMillis();
	private boolean fNewTooltips;

	public TooltipController(View view) {
		fView = view;
	}

	/** the newer look: a dark box instead of the old yellow one */
	public void useNewTooltips() {
		fNewTooltips = true;
	}

	void hoverChanged() {
		fHoverStart = System.currentTimeMillis();
	}

	void paint(GraphicContext g, Control hover, Point p) {
		if (hover == null || p == null || System.currentTimeMillis() - fHoverStart < DELAY) {
			return;
		}
		String text = hover.getTooltipText(p);
		if (text == null || text.isEmpty()) {
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(text) + 12;
		int h = fm.getHeight() + 8;
		int x = p.x + 12;
		int y = p.y + 20;
		g.setColor(fNewTooltips ? new java.awt.Color(20, 20, 20, 220) : new java.awt.Color(255, 255, 200));
		g.fillRect(x, y, w, h);
		g.setColor(fNewTooltips ? java.awt.Color.white : java.awt.Color.black);
		g.drawRect(x, y, w, h);
		g.drawString(text, x + 6, y + 4 + fm.getAscent());
	}
}
