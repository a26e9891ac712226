/*
 * Stand-in for the framework's ui.controls BackgroundControl: an image control whose image can be swapped.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class BackgroundControl extends ImageControl {

	public BackgroundControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public String getType() {
		return "BackgroundControl";
	}

	public void setBackground(Pixmap image) {
		setImage(image);
	}
}
