/*
 * Stand-in for the framework's gamelib GraphicContext: the drawing surface that views and controls paint on
 * (the Java2D form is gamelib.awt.AWTGraphicContext). Composite rules are the java.awt.AlphaComposite ones (3 = SRC_OVER).
 */
package com.ralretia.gamelib;

public interface GraphicContext {

	void drawImage(Pixmap img, int x, int y);

	void drawImage(Pixmap img, int x, int y, int w, int h);

	/** draws the source rectangle of the image into the destination rectangle */
	void drawImage(Pixmap img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2);

	void drawString(String s, int x, int y);

	void drawRect(int x, int y, int w, int h);

	void fillRect(int x, int y, int w, int h);

	void drawLine(int x1, int y1, int x2, int y2);

	void setFont(Font f);

	Font getFont();

	FontMetrics getFontMetrics();

	FontMetrics getFontMetrics(Font f);

	void setColor(java.awt.Color c);

	Color getColor();

	/** sets the clip; null removes it */
	void setClip(Rectangle r);

	void setClip(int x, int y, int w, int h);

	Rectangle getClip();

	void clipRect(int x, int y, int w, int h);

	void setAlphaComposite(int rule, float alpha);

	/** the alpha of the current composite */
	float getAlpha();

	void resetComposite();

	void setXORMode(java.awt.Color c);

	void setPaintMode();

	void translate(int x, int y);

	/** saves the current transform and appends t to it */
	void pushTransform(AffineTransform t);

	void pushTransform(java.awt.geom.AffineTransform t);

	/** restores the transform saved by the last pushTransform */
	void popTransform();

	/** replaces the transform; null restores the one the context started with */
	void setTransform(AffineTransform t);

	/** the ratio applied to text sizes */
	void setScaleRatio(float ratio);

	float getScaleRatio();

	/** a context for the given area, in this context's coordinates */
	GraphicContext create(int x, int y, int w, int h);

	void dispose();
}
