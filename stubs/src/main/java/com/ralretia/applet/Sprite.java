/*
 * Stand-in for the framework's applet Sprite: an image moved by the frame animations: moveTo places it,
 * translate sets how far it moves each frame, next moves it, display draws it (pass 1; pass 0 restored the
 * background on the old renderer, which repaints every frame here).
 */
package com.ralretia.applet;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

public class Sprite {
	private final View fView;
	private Pixmap fImage;
	private final int fHotX;
	private final int fHotY;
	private float fX;
	private float fY;
	private float fDx;
	private float fDy;
	private float fAlpha = 1.0f;

	/**
	 * @param hotx the x of the image's point placed at the sprite's position
	 * @param hoty the y of that point
	 */
	public Sprite(View view, Pixmap image, int hotx, int hoty) {
		fView = view;
		fImage = image;
		fHotX = hotx;
		fHotY = hoty;
	}

	public View getView() {
		return fView;
	}

	public void moveTo(int x, int y) {
		fX = x;
		fY = y;
	}

	/** the move of each next() */
	public void translate(float dx, float dy) {
		fDx = dx;
		fDy = dy;
	}

	/** moves one step */
	public void next() {
		fX += fDx;
		fY += fDy;
	}

	public Rectangle getBounds() {
		int w = fImage != null ? fImage.getWidth() : 0;
		int h = fImage != null ? fImage.getHeight() : 0;
		return new Rectangle(Math.round(fX) - fHotX, Math.round(fY) - fHotY, w, h);
	}

	public void setImage(Pixmap image) {
		fImage = image;
	}

	public void setAlpha(float alpha) {
		fAlpha = alpha;
	}

	/** saved what is under the sprite on the old renderer */
	public void getBackground(GraphicDevice g) {
	}

	/** draws the sprite on pass 1 */
	public void display(GraphicDevice g, int pass) {
		if (pass != 1 || fImage == null || g == null) {
			return;
		}
		Rectangle r = getBounds();
		if (fAlpha < 1.0f) {
			g.drawTranslucent(fImage, r.x, r.y, fAlpha);
		} else {
			g.drawImage(fImage, r.x, r.y);
		}
	}

	public void release() {
		fImage = null;
	}
}
