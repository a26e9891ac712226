/*
 * Draws one image that rises slowly through the control's zone, scaled and horizontally centered,
 * like scrolling credits; every second paint moves it up, and mouse presses are left unhandled.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class ScrollControl extends Control {
	
	private int fFrame;
	/**
	 * Upward offset in pixels from the zone's bottom; it grows without limit, so the image
	 * eventually leaves through the top.
	 */
	private float fStartLine = 0.5f; 
	private Pixmap fImage;
	private double scale;

	public ScrollControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fImage = father.loadImage(ui.getProperty(name + ".img"));
		scale = ui.getDouble("scale", name, this.getType(), 1.0);
	}

	@Override
	public synchronized void paint(GraphicContext g) {
		if(!fVisible) return;
		
		fFrame++;
		// fFrame runs 1, 2 and then resets, so the offset grows by 1.5 pixels every second paint.
		if (fFrame > 1) {
			fFrame = 0;
			fStartLine += 1.5f;
		}
		g.setClip(fZone.x, fZone.y, fZone.width, fZone.height);
		try {
			double totalScale = scale * fView.getScaleRatio();
			// Scales in both dimensions and centers in the horizontal dimension.
			int w = (int) ((fZone.width - fImage.getWidth(null) * totalScale) / 2.0);
			int height = (int) (fImage.getHeight() * totalScale);
			int width = (int) (fImage.getWidth() * totalScale);
			g.drawImage(fImage,
							fZone.x + w,
							(int) (- fStartLine + fZone.y + fZone.height),
							width,
							height);
		} finally {
			// The clip is cleared in finally, so a failed draw doesn't leave later painting
			// clipped to this zone.
			g.setClip(null);
		}
		
		drawDebug(g);
	}
	
	@Override
	public String getType() {
		return "ScrollControl";
	}

	public boolean mousePressed(MouseEvent e) {
		// Returns false to report the press as not handled.
		return false;
	}
}
