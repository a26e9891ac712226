/*
 * Stand-in for the framework's gamelib.jogl JOGLGameFrame: the game window, keeping its name, drawn with Java2D
 * in a Swing window (no OpenGL). Its pixmap loader's texture settings have nothing to act on here.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.AbstractGameFrame;

public class JOGLGameFrame extends AbstractGameFrame {

	/** the OpenGL texture loader's settings; images are drawn as decoded here, so they change nothing */
	public static class PixmapLoader {
		public void setScaleAtConvert(boolean scale) {
		}

		public void setTextureRatio(double ratio) {
		}
	}

	private final PixmapLoader fPixmapLoader = new PixmapLoader();

	public JOGLGameFrame(Listener listener) {
		super(listener);
	}

	public PixmapLoader getPixmapLoader() {
		return fPixmapLoader;
	}
}
