/*
 * Exposes the start button and adds it to the parent view when it is created, so the view itself
 * holds and shows it.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.tt.applet.StartGameControl;
import com.ralretia.util.UIProperties;

public class AppStartGameControl extends StartGameControl {

	public AppStartGameControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		father.addControl(fButton);
	}

	public Control getStartButton() {
		return fButton;
	}
}
