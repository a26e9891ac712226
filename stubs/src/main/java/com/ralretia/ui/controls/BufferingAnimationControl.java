/*
 * Stand-in for the framework's ui.controls BufferingAnimationControl: the image shown while a video buffers,
 * turning slowly.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class BufferingAnimationControl extends ImageControl {

	public BufferingAnimationControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public String getType() {
		return "BufferingAnimationControl";
	}

	@Override
	public void paint(GraphicContext g) {
		if (fControlUI instanceof PixmapUI) {
			((PixmapUI)fControlUI).setRotation((System.currentTimeMillis() % 2000) * Math.PI / 1000.0);
		}
		super.paint(g);
	}
}
