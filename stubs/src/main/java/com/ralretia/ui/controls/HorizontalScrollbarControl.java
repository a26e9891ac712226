/*
 * Stand-in for the framework's ui.controls HorizontalScrollbarControl: a scroll bar laid across.
 */
package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class HorizontalScrollbarControl extends ScrollbarControl {

	public HorizontalScrollbarControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		setOrientation(HORIZONTAL);
	}

	@Override
	public String getType() {
		return "HorizontalScrollbarControl";
	}
}
