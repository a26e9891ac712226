/*
 * Stand-in for the framework's ui.controls StaticTextControl: a text wrapped over several lines to fit its zone.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.List;

public class StaticTextControl extends TextControl {
	/** the wrapped lines, made again when the text or the width changes */
	protected List<String> fLines;
	protected boolean fTextChanged = true;
	private int fWrapWidth = -1;

	public StaticTextControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public String getType() {
		return "StaticTextControl";
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		fTextChanged = true;
	}

	@Override
	protected List<String> lines(GraphicContext g) {
		if (fTextChanged || fLines == null || fWrapWidth != fZone.width) {
			fLines = fStyle.wrap(g, fText, fZone.width);
			fWrapWidth = fZone.width;
			fTextChanged = false;
		}
		return fLines;
	}
}
