/*
 * Stand-in for the framework's ui.controls TextControl: a label. Its first text is the message named by
 * "<control>.text" (or the message of the control's name); the TextStyle keys set its look.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.Collections;
import java.util.List;

public class TextControl extends Control {
	protected String fText;
	protected TextStyle fStyle;

	public TextControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fStyle = new TextStyle(father, name, fUI, getType());
		fText = initialText(name, fUI, fStrings);
		String img = fUI.getProperty(name + ".img");
		if (img != null) {
			PixmapUI pui = new PixmapUI();
			pui.install(father, fUI, this);
			setControlUI(pui);
		}
	}

	/** the message "<control>.text" names, else the message of the control's name, else the key itself */
	static String initialText(String name, UIProperties ui, UIProperties strings) {
		String key = ui.getProperty(name + ".text");
		if (key != null) {
			String s = strings.getString(key.trim());
			return s != null ? s : key.trim();
		}
		return strings.getString(name);
	}

	@Override
	public String getType() {
		return "TextControl";
	}

	public String getText() {
		return fText;
	}

	public void setText(String text) {
		fText = text;
	}

	/** the message of that key */
	public void setText(String key, UIProperties strings) {
		setText(strings.getString(key));
	}

	public TextStyle getTextStyle() {
		return fStyle;
	}

	/** the lines to write */
	protected List<String> lines(GraphicContext g) {
		return fText == null ? Collections.<String>emptyList() : Collections.singletonList(fText);
	}

	@Override
	public void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		super.paint(g);
		if (fText != null) {
			installAlpha(g);
			fStyle.draw(g, lines(g), fZone, null);
			uninstallAlpha(g);
		}
	}
}
