/*
 * Stand-in for the framework's gamelib Pixmap: a drawable image handle (the Java2D form wraps a BufferedImage,
 * see gamelib.awt.AWTPixmap).
 */
package com.ralretia.gamelib;

public abstract class Pixmap {

	public abstract int getWidth();

	public abstract int getHeight();

	/** the AWT-style form; the observer is not used */
	public int getWidth(Object observer) {
		return getWidth();
	}

	/** the AWT-style form; the observer is not used */
	public int getHeight(Object observer) {
		return getHeight();
	}

	/** releases the image's memory */
	public abstract void flush();
}
