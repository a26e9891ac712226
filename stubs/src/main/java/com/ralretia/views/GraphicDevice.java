/*
 * Stand-in for the framework's views GraphicDevice: the per-frame drawing target of frame animations, drag and
 * drop and mouse actions. blit() flushed dirty rectangles on the old renderer; the whole frame is repainted here.
 */
package com.ralretia.views;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;

public interface GraphicDevice {

	GraphicContext getGraphics();

	/** the context drawn on directly (the same as getGraphics() here) */
	GraphicContext getRealGraphics();

	View getView();

	void drawRect(int x, int y, int w, int h);

	void drawImage(Pixmap img, int x, int y);

	void drawImage(Pixmap img, int x, int y, int w, int h);

	void drawTranslucent(Pixmap img, int x, int y, float alpha);

	void setColor(java.awt.Color c);

	void setXORMode(java.awt.Color c);

	void setPaintMode();

	void setAlphaComposite(int rule, float alpha);

	void resetComposite();

	void blit();

	void blit(Rectangle r);
}
