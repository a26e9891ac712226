/*
 * Stand-in for the framework's ui.controls TextButtonControl: a button with a label ("<control>.text" names
 * the message key; without it, the message of the control's name).
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.Collections;

public class TextButtonControl extends ButtonControl {
	protected String fText;
	protected TextStyle fStyle;

	public TextButtonControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fStyle = new TextStyle(father, name, fUI, getType());
		if (fUI.getProperty(name + ".align") == null && fUI.getProperty(getType() + ".align") == null) {
			fUI.setProperty(name + ".align", "center");
			fStyle = new TextStyle(father, name, fUI, getType());
		}
		fText = TextControl.initialText(name, fUI, fStrings);
	}

	@Override
	public String getType() {
		return "TextButtonControl";
	}

	public String getText() {
		return fText;
	}

	public void setText(String text) {
		fText = text;
	}

	public TextStyle getTextStyle() {
		return fStyle;
	}

	@Override
	public void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		super.paint(g);
		if (fText != null) {
			installAlpha(g);
			fStyle.draw(g, Collections.singletonList(fText), fZone, fEnabled ? null : java.awt.Color.gray);
			uninstallAlpha(g);
		}
	}
}
