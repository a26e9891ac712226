/*
 * Stand-in for the framework's Java2D GraphicContext: the gamelib drawing calls over a Graphics2D.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.ArrayDeque;
import java.util.Deque;

public class AWTGraphicContext implements GraphicContext {
	private final Graphics2D fGraphics;
	private final java.awt.geom.AffineTransform fInitialTransform;
	private final Shape fInitialClip;
	private final Composite fInitialComposite;
	private final Deque<java.awt.geom.AffineTransform> fTransforms = new ArrayDeque<java.awt.geom.AffineTransform>();
	private float fScaleRatio = 1.0f;

	public AWTGraphicContext(Graphics2D g) {
		fGraphics = g;
		fInitialTransform = g.getTransform();
		fInitialClip = g.getClip();
		fInitialComposite = g.getComposite();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

	private static java.awt.Image image(Pixmap p) {
		return p instanceof AWTPixmap ? ((AWTPixmap)p).getImage() : null;
	}

	public void drawImage(Pixmap img, int x, int y) {
		if (img != null) {
			fGraphics.drawImage(image(img), x, y, null);
		}
	}

	public void drawImage(Pixmap img, int x, int y, int w, int h) {
		if (img != null) {
			fGraphics.drawImage(image(img), x, y, w, h, null);
		}
	}

	public void drawImage(Pixmap img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
		if (img != null) {
			fGraphics.drawImage(image(img), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
		}
	}

	public void drawString(String s, int x, int y) {
		if (s != null) {
			fGraphics.drawString(s, x, y);
		}
	}

	public void drawRect(int x, int y, int w, int h) {
		fGraphics.drawRect(x, y, w, h);
	}

	public void fillRect(int x, int y, int w, int h) {
		fGraphics.fillRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		fGraphics.drawLine(x1, y1, x2, y2);
	}

	public void setFont(Font f) {
		if (f != null) {
			fGraphics.setFont(f.getAWTFont());
		}
	}

	public Font getFont() {
		return new Font(fGraphics.getFont());
	}

	public FontMetrics getFontMetrics() {
		return new FontMetrics(fGraphics.getFontMetrics());
	}

	public FontMetrics getFontMetrics(Font f) {
		return new FontMetrics(fGraphics.getFontMetrics(f.getAWTFont()));
	}

	public void setColor(java.awt.Color c) {
		if (c != null) {
			fGraphics.setColor(c);
		}
	}

	public Color getColor() {
		return Color.of(fGraphics.getColor());
	}

	public void setClip(Rectangle r) {
		if (r == null) {
			fGraphics.setClip(fInitialClip);
		} else {
			setClip(r.x, r.y, r.width, r.height);
		}
	}

	public void setClip(int x, int y, int w, int h) {
		fGraphics.setClip(fInitialClip);
		fGraphics.clipRect(x, y, w, h);
	}

	public Rectangle getClip() {
		java.awt.Rectangle r = fGraphics.getClipBounds();
		return r == null ? null : new Rectangle(r.x, r.y, r.width, r.height);
	}

	public void clipRect(int x, int y, int w, int h) {
		fGraphics.clipRect(x, y, w, h);
	}

	public void setAlphaComposite(int rule, float alpha) {
		fGraphics.setComposite(AlphaComposite.getInstance(rule, Math.max(0f, Math.min(1f, alpha))));
	}

	public float getAlpha() {
		Composite c = fGraphics.getComposite();
		return c instanceof AlphaComposite ? ((AlphaComposite)c).getAlpha() : 1.0f;
	}

	public void resetComposite() {
		fGraphics.setComposite(fInitialComposite);
	}

	public void setXORMode(java.awt.Color c) {
		fGraphics.setXORMode(c);
	}

	public void setPaintMode() {
		fGraphics.setPaintMode();
	}

	public void translate(int x, int y) {
		fGraphics.translate(x, y);
	}

	public void pushTransform(AffineTransform t) {
		pushTransform(AWTAffineTransform.toAWT(t));
	}

	public void pushTransform(java.awt.geom.AffineTransform t) {
		fTransforms.push(fGraphics.getTransform());
		if (t != null) {
			fGraphics.transform(t);
		}
	}

	public void popTransform() {
		if (!fTransforms.isEmpty()) {
			fGraphics.setTransform(fTransforms.pop());
		}
	}

	public void setTransform(AffineTransform t) {
		java.awt.geom.AffineTransform at = new java.awt.geom.AffineTransform(fInitialTransform);
		if (t != null) {
			at.concatenate(AWTAffineTransform.toAWT(t));
		}
		fGraphics.setTransform(at);
	}

	public void setScaleRatio(float ratio) {
		fScaleRatio = ratio;
	}

	public float getScaleRatio() {
		return fScaleRatio;
	}

	public GraphicContext create(int x, int y, int w, int h) {
		AWTGraphicContext c = new AWTGraphicContext((Graphics2D)fGraphics.create(x, y, w, h));
		c.fScaleRatio = fScaleRatio;
		return c;
	}

	public void dispose() {
		fGraphics.dispose();
	}
}
