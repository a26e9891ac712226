/*
 * Stand-in for the framework's Java2D Pixmap: a BufferedImage.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.Pixmap;

import java.awt.image.BufferedImage;

public class AWTPixmap extends Pixmap {
	private final String fName;
	private BufferedImage fImage;

	public AWTPixmap(String name, BufferedImage image) {
		fName = name;
		fImage = image;
	}

	public BufferedImage getImage() {
		return fImage;
	}

	public String getName() {
		return fName;
	}

	@Override
	public int getWidth() {
		return fImage.getWidth();
	}

	@Override
	public int getHeight() {
		return fImage.getHeight();
	}

	@Override
	public void flush() {
		fImage.flush();
	}

	@Override
	public String toString() {
		return "AWTPixmap[" + fName + " " + getWidth() + "x" + getHeight() + "]";
	}
}
