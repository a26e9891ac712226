/*
 * Draws the busy wheel from the clock alone, so every paint shows the step that matches the
 * current moment.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.views.SpinningWheel;

/**
 * The busy wheel: twelve spokes turning, the leading one brightest.
 */
public class TTSpinningWheel extends SpinningWheel {

	private static final int SPOKES = 12;
	private static final long TURN = 1000;

	@Override
	public void paint(GraphicContext g, Point center, int size) {
		// The step runs from 0 to 11 within each 1000 ms turn; 1500 ms gives 500 × 12 / 1000 = 6.
		int step = (int)((System.currentTimeMillis() % TURN) * SPOKES / TURN);
		int length = Math.max(2, size / 4);
		int width = Math.max(2, size / 12);
		for (int i = 0; i < SPOKES; i++) {
			// The offset is kept from 0 to 11. With step 6, spoke 5 gets offset 11 and alpha 1.0,
			// and spoke 6 gets offset 0 and alpha 0.15.
			float alpha = 0.15f + 0.85f * (((i - step) % SPOKES + SPOKES) % SPOKES) / (SPOKES - 1f);
			g.pushTransform(AffineTransform.getRotateInstance(2 * Math.PI * i / SPOKES, center.x, center.y));
			g.setAlphaComposite(3, alpha);
			g.setColor(java.awt.Color.white);
			g.fillRect(center.x - width / 2, center.y - size / 2, width, length);
			// Resets the composite and transform after each spoke, before the next spoke is drawn.
			g.resetComposite();
			g.popTransform();
		}
	}
}
