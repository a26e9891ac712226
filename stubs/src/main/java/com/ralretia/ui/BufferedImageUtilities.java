/*
 * Stand-in for the framework's ui BufferedImageUtilities: scaling of decoded images.
 */
package com.ralretia.ui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class BufferedImageUtilities {

	/**
	 * A scaled copy of an image.
	 *
	 * @param hint a RenderingHints.VALUE_INTERPOLATION_* value
	 * @param higherQuality halve the image step by step when shrinking by more than two
	 */
	public static BufferedImage getScaledInstance(BufferedImage img, double scale, Object hint, boolean higherQuality) {
		int targetW = Math.max(1, (int)Math.round(img.getWidth() * scale));
		int targetH = Math.max(1, (int)Math.round(img.getHeight() * scale));
		int type = img.getTransparency() == java.awt.Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		BufferedImage ret = img;
		int w = higherQuality ? img.getWidth() : targetW;
		int h = higherQuality ? img.getHeight() : targetH;
		do {
			if (higherQuality) {
				w = Math.max(targetW, w / 2);
				h = Math.max(targetH, h / 2);
			}
			BufferedImage tmp = new BufferedImage(w, h, type);
			Graphics2D g = tmp.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			g.drawImage(ret, 0, 0, w, h, null);
			g.dispose();
			ret = tmp;
		} while (w != targetW || h != targetH);
		return ret;
	}
}
