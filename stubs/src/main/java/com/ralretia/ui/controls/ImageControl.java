/*
 * Stand-in for the framework's ui.controls ImageControl: an image ("<control>.img") drawn by a PixmapUI.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class ImageControl extends Control {

	public ImageControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		PixmapUI pui = new PixmapUI();
		pui.install(father, fUI, this);
		setControlUI(pui);
	}

	@Override
	public String getType() {
		return "ImageControl";
	}

	public Pixmap getImage() {
		return fControlUI instanceof PixmapUI ? ((PixmapUI)fControlUI).getImage() : null;
	}

	public void setImage(Pixmap image) {
		if (fControlUI instanceof PixmapUI) {
			((PixmapUI)fControlUI).setImage(image);
		}
	}
}
