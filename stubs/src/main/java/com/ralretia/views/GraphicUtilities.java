/*
 * Stand-in for the framework's views GraphicUtilities: rectangle and number-drawing helpers.
 */
package com.ralretia.views;

import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.DOWList;
import com.ralretia.util.UIProperties;

public class GraphicUtilities {

	/** the smallest rectangle holding both; a null one is ignored */
	public static Rectangle unionRect(Rectangle a, Rectangle b) {
		if (a == null) {
			return b == null ? null : new Rectangle(b);
		}
		if (b == null) {
			return new Rectangle(a);
		}
		return a.union(b);
	}

	/** reads "x,y,w,h" */
	public static Rectangle getRectangle(UIProperties ui, String key) {
		String v = ui.getProperty(key);
		if (v == null) {
			return new Rectangle();
		}
		String[] p = v.split(",");
		int[] n = new int[4];
		for (int i = 0; i < 4 && i < p.length; i++) {
			n[i] = Integer.parseInt(p[i].trim());
		}
		return new Rectangle(n[0], n[1], n[2], n[3]);
	}

	public static int displayCenteredNumber(GraphicContext g, int number, Rectangle r, java.awt.Color color, Pixmap[] digits) {
		return displayCenteredNumber(g, number, r, color, digits, 1.0f);
	}

	/**
	 * Draws a number with digit images, centred in a rectangle, at a scale.
	 *
	 * @return the x where the number starts
	 */
	public static int displayCenteredNumber(GraphicContext g, int number, Rectangle r, java.awt.Color color, Pixmap[] digits, float scale) {
		String s = Integer.toString(Math.abs(number));
		if (digits == null || digits.length < 10) {
			g.setColor(color != null ? color : java.awt.Color.white);
			int w = g.getFontMetrics().stringWidth(s);
			g.drawString(s, r.x + (r.width - w) / 2, r.y + r.height / 2 + g.getFontMetrics().getAscent() / 2);
			return r.x + (r.width - w) / 2;
		}
		int total = 0;
		int height = 0;
		for (char c : s.toCharArray()) {
			Pixmap d = digits[c - '0'];
			if (d != null) {
				total += Math.round(d.getWidth() * scale);
				height = Math.max(height, Math.round(d.getHeight() * scale));
			}
		}
		int x = r.x + (r.width - total) / 2;
		int start = x;
		int y = r.y + (r.height - height) / 2;
		for (char c : s.toCharArray()) {
			Pixmap d = digits[c - '0'];
			if (d != null) {
				int w = Math.round(d.getWidth() * scale);
				g.drawImage(d, x, y, w, Math.round(d.getHeight() * scale));
				x += w;
			}
		}
		return start;
	}

	/** the number over its shadow image */
	public static int displayShadowCenteredNumber(GraphicContext g, int number, Rectangle r, java.awt.Color color, Pixmap[] digits, Pixmap shadow, float scale) {
		if (shadow != null) {
			int w = Math.round(shadow.getWidth() * scale);
			int h = Math.round(shadow.getHeight() * scale);
			g.drawImage(shadow, r.x + (r.width - w) / 2, r.y + (r.height - h) / 2, w, h);
		}
		return displayCenteredNumber(g, number, r, color, digits, scale);
	}

	/**
	 * The old renderer's rubber-band move of a rectangle between two places; frames are redrawn whole here,
	 * so there is nothing to draw.
	 */
	public static void movingRectangle(GraphicDevice g, int steps, Object timer, Rectangle from, Rectangle to) {
	}

	/** the text cut into lines no wider than width */
	public static DOWList wordwrap(String text, int width, FontMetrics fm) {
		DOWList lines = new DOWList();
		if (text == null) {
			return lines;
		}
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			String candidate = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && fm.stringWidth(candidate) > width) {
				lines.add(line.toString());
				line = new StringBuilder(word);
			} else {
				line = new StringBuilder(candidate);
			}
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines;
	}
}
