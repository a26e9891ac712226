/*
 * Start-game control that, when the inherited button exists, also registers it with the parent
 * view and exposes it through getStartButton, which may return null.
 */
package com.ralretia.tt.application;

import com.ralretia.tt.appcore.StartGameControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class AppStartGameControl extends StartGameControl {

	public AppStartGameControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		if (fButton != null) father.addControl(fButton);
	}
	
	public Control getStartButton() {
		return fButton;
	}
	
}
