/*
 * Stand-in for the framework's gamelib Font: a java.awt.Font behind the toolkit-free type.
 */
package com.ralretia.gamelib;

public class Font {
	public static final int PLAIN = java.awt.Font.PLAIN;
	public static final int BOLD = java.awt.Font.BOLD;
	public static final int ITALIC = java.awt.Font.ITALIC;

	private final java.awt.Font fFont;

	public Font(String name, int style, int size) {
		this(new java.awt.Font(name, style, size));
	}

	public Font(java.awt.Font font) {
		fFont = font;
	}

	public java.awt.Font getAWTFont() {
		return fFont;
	}

	public Font deriveFont(float size) {
		return new Font(fFont.deriveFont(size));
	}

	public Font deriveFont(int style, float size) {
		return new Font(fFont.deriveFont(style, size));
	}

	public int getSize() {
		return fFont.getSize();
	}

	public float getSize2D() {
		return fFont.getSize2D();
	}

	public int getStyle() {
		return fFont.getStyle();
	}

	public String getName() {
		return fFont.getName();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Font && ((Font)o).fFont.equals(fFont);
	}

	@Override
	public int hashCode() {
		return fFont.hashCode();
	}
}
