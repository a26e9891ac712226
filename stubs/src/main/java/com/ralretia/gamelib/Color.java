/*
 * Stand-in for the framework's gamelib Color: a java.awt.Color, with the named colours typed as gamelib colours.
 */
package com.ralretia.gamelib;

public class Color extends java.awt.Color {
	private static final long serialVersionUID = 1L;

	public static final Color white = new Color(255, 255, 255);
	public static final Color WHITE = white;
	public static final Color black = new Color(0, 0, 0);
	public static final Color BLACK = black;
	public static final Color red = new Color(255, 0, 0);
	public static final Color RED = red;
	public static final Color green = new Color(0, 255, 0);
	public static final Color GREEN = green;
	public static final Color blue = new Color(0, 0, 255);
	public static final Color BLUE = blue;
	public static final Color yellow = new Color(255, 255, 0);
	public static final Color YELLOW = yellow;
	public static final Color cyan = new Color(0, 255, 255);
	public static final Color CYAN = cyan;
	public static final Color gray = new Color(128, 128, 128);
	public static final Color GRAY = gray;
	public static final Color orange = new Color(255, 200, 0);
	public static final Color ORANGE = orange;

	public Color(int r, int g, int b) {
		super(r, g, b);
	}

	public Color(int r, int g, int b, int a) {
		super(r, g, b, a);
	}

	public Color(int rgb) {
		super(rgb);
	}

	public Color(int rgba, boolean hasAlpha) {
		super(rgba, hasAlpha);
	}

	public Color(float r, float g, float b, float a) {
		super(r, g, b, a);
	}

	/** the gamelib form of any colour */
	public static Color of(java.awt.Color c) {
		return c == null || c instanceof Color ? (Color)c : new Color(c.getRGB(), true);
	}

	/** reads "#rrggbb", "#aarrggbb", "r,g,b[,a]" or a decimal/hex number; null when absent */
	public static Color parse(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		s = s.trim();
		if (s.contains(",")) {
			String[] p = s.split(",");
			int a = p.length > 3 ? Integer.parseInt(p[3].trim()) : 255;
			return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()), a);
		}
		if (s.startsWith("#")) {
			long v = Long.parseLong(s.substring(1), 16);
			return s.length() > 7 ? new Color((int)v, true) : new Color((int)v);
		}
		return new Color(Long.decode(s).intValue());
	}
}
