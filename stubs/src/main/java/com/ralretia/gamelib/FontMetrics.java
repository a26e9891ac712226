/*
 * Stand-in for the framework's gamelib FontMetrics: java.awt.FontMetrics behind the toolkit-free type.
 */
package com.ralretia.gamelib;

public class FontMetrics {
	private final java.awt.FontMetrics fMetrics;

	public FontMetrics(java.awt.FontMetrics metrics) {
		fMetrics = metrics;
	}

	public int getHeight() {
		return fMetrics.getHeight();
	}

	public int getAscent() {
		return fMetrics.getAscent();
	}

	public int getDescent() {
		return fMetrics.getDescent();
	}

	public int stringWidth(String s) {
		return s == null ? 0 : fMetrics.stringWidth(s);
	}

	public Font getFont() {
		return new Font(fMetrics.getFont());
	}
}
