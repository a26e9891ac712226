/*
 * Stand-in for the framework's ui.controls TextStyle: how a control writes text. Keys (control first, then
 * type): font, style (plain, bold, italic), size (nominal pixels), color, align (left, center, right),
 * valign (top, center, bottom), shadow (a colour).
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextStyle {
	private final View fView;
	private String fFamily;
	private int fStyle;
	private int fSize;
	private Color fColor;
	private Color fShadow;
	private String fAlign;
	private String fVAlign;

	public TextStyle(View view, String name, UIProperties ui, String type) {
		fView = view;
		fFamily = value(ui, "font", name, type, "SansSerif");
		String style = value(ui, "style", name, type, "plain").toLowerCase(Locale.ENGLISH);
		fStyle = (style.contains("bold") ? Font.BOLD : 0) | (style.contains("italic") ? Font.ITALIC : 0);
		fSize = ui.getInt("size", name, type, 32);
		fColor = Color.parse(value(ui, "color", name, type, "#ffffff"));
		fShadow = Color.parse(ui.getPropertyOrDefault("shadow", name, type));
		fAlign = value(ui, "align", name, type, "left").toLowerCase(Locale.ENGLISH);
		fVAlign = value(ui, "valign", name, type, "center").toLowerCase(Locale.ENGLISH);
	}

	private static String value(UIProperties ui, String key, String name, String type, String def) {
		String v = ui.getPropertyOrDefault(key, name, type);
		return v != null ? v : def;
	}

	/** the font at its nominal size */
	public Font getFont() {
		return new Font(fFamily, fStyle, fSize);
	}

	/** the font at the view's scale */
	public Font getScaledFont() {
		return new Font(fFamily, fStyle, Math.max(1, Math.round(fSize * fView.getScaleRatio())));
	}

	public int getSize() {
		return fSize;
	}

	public void setSize(int size) {
		fSize = size;
	}

	public Color getColor() {
		return fColor;
	}

	public void setColor(Color color) {
		fColor = color;
	}

	/** the text cut into lines that fit the width ('\n' also breaks) */
	public List<String> wrap(GraphicContext g, String text, int width) {
		List<String> lines = new ArrayList<String>();
		if (text == null) {
			return lines;
		}
		FontMetrics fm = g.getFontMetrics(getScaledFont());
		for (String para : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : para.split(" ")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && width > 0 && fm.stringWidth(candidate) > width) {
					lines.add(line.toString());
					line = new StringBuilder(word);
				} else {
					line = new StringBuilder(candidate);
				}
			}
			lines.add(line.toString());
		}
		return lines;
	}

	/** writes lines in a rectangle, aligned as the style says */
	public void draw(GraphicContext g, List<String> lines, Rectangle r, java.awt.Color override) {
		Font f = getScaledFont();
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics(f);
		int lh = fm.getHeight();
		int total = lh * lines.size();
		int y = fVAlign.equals("top") ? r.y : fVAlign.equals("bottom") ? r.y + r.height - total : r.y + (r.height - total) / 2;
		y += fm.getAscent();
		for (String line : lines) {
			int w = fm.stringWidth(line);
			int x = fAlign.equals("center") ? r.x + (r.width - w) / 2 : fAlign.equals("right") ? r.x + r.width - w : r.x;
			if (fShadow != null) {
				g.setColor(fShadow);
				g.drawString(line, x + Math.max(1, lh / 16), y + Math.max(1, lh / 16));
			}
			g.setColor(override != null ? override : fColor);
			g.drawString(line, x, y);
			y += lh;
		}
	}
}
