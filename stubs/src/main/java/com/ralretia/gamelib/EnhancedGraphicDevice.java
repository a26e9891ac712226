/*
 * Stand-in for the framework's gamelib EnhancedGraphicDevice: the GraphicDevice over a frame's GraphicContext.
 */
package com.ralretia.gamelib;

import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

public class EnhancedGraphicDevice implements GraphicDevice {
	private final GraphicContext fGraphics;
	private final View fView;

	/**
	 * @param doubleBuffered the old renderer's buffering; every frame is drawn whole here
	 */
	public EnhancedGraphicDevice(GraphicContext g, View view, boolean doubleBuffered) {
		fGraphics = g;
		fView = view;
	}

	public GraphicContext getGraphics() {
		return fGraphics;
	}

	public GraphicContext getRealGraphics() {
		return fGraphics;
	}

	public View getView() {
		return fView;
	}

	public void drawRect(int x, int y, int w, int h) {
		fGraphics.drawRect(x, y, w, h);
	}

	public void drawImage(Pixmap img, int x, int y) {
		fGraphics.drawImage(img, x, y);
	}

	public void drawImage(Pixmap img, int x, int y, int w, int h) {
		fGraphics.drawImage(img, x, y, w, h);
	}

	public void drawTranslucent(Pixmap img, int x, int y, float alpha) {
		fGraphics.setAlphaComposite(3, alpha);
		fGraphics.drawImage(img, x, y);
		fGraphics.resetComposite();
	}

	public void setColor(java.awt.Color c) {
		fGraphics.setColor(c);
	}

	public void setXORMode(java.awt.Color c) {
		fGraphics.setXORMode(c);
	}

	public void setPaintMode() {
		fGraphics.setPaintMode();
	}

	public void setAlphaComposite(int rule, float alpha) {
		fGraphics.setAlphaComposite(rule, alpha);
	}

	public void resetComposite() {
		fGraphics.resetComposite();
	}

	public void blit() {
	}

	public void blit(Rectangle r) {
	}
}
