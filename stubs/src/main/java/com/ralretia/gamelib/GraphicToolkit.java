/*
 * Stand-in for the framework's gamelib GraphicToolkit: turns decoded images into Pixmaps. Under OpenGL "realize"
 * uploaded a texture; the Java2D form keeps a compatible image and has nothing to upload.
 */
package com.ralretia.gamelib;

import com.ralretia.gamelib.awt.AWTPixmap;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class GraphicToolkit {

	/** a Pixmap of an AWT image (BufferedImage or any Image) */
	public static Pixmap convert(String name, Object awtImage) {
		if (awtImage == null) {
			return null;
		}
		if (awtImage instanceof Pixmap) {
			return (Pixmap)awtImage;
		}
		BufferedImage src;
		if (awtImage instanceof BufferedImage && ((BufferedImage)awtImage).getType() == BufferedImage.TYPE_INT_ARGB_PRE) {
			src = (BufferedImage)awtImage;
		} else {
			Image img = (Image)awtImage;
			src = new BufferedImage(Math.max(1, img.getWidth(null)), Math.max(1, img.getHeight(null)), BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics2D g = src.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
		}
		return new AWTPixmap(name, src);
	}

	/** a transparent Pixmap of the given size */
	public static Pixmap createBlank(String name, int width, int height) {
		return new AWTPixmap(name, new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB_PRE));
	}

	/** makes the Pixmap ready to draw; nothing to do with Java2D */
	public static void realize(Pixmap pixmap) {
	}

	public static int getScreenWidth() {
		if (GraphicsEnvironment.isHeadless()) {
			return 0;
		}
		return Toolkit.getDefaultToolkit().getScreenSize().width;
	}
}
