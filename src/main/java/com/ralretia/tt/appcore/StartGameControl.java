package com.ralretia.tt.appcore;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

/**
 * The start area of a table: the progress of the map's loading, and the button the table leader starts the game
 * with (named after the control with a "b": "startb"; the view adds it).
 */
public class StartGameControl extends Control implements ProgressInputStream.ProgressCallback {

	protected Control fButton;
	private int fCurrent;
	private int fMax;

	public StartGameControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		// The button is named after this control with a "b".
		fButton = new ButtonControl(father, name + "b", ui, text);
	}

	/** The map's loading went that far. */
	public void update(int current, int max) {
		fCurrent = current;
		fMax = max;
		repaint();
	}

	/** The part loaded, 0 to 1. */
	public float getProgress() {
		// A max of zero or less gives 0 instead of dividing by zero; the result is capped at 1.
		// For example, 30 of 120 gives 0.25.
		return fMax > 0 ? Math.min(1.0f, (float) fCurrent / fMax) : 0.0f;
	}

	@Override
	public void paint(GraphicContext g) {
		super.paint(g);
		// Nothing is drawn until update() has reported a positive maximum.
		if (!fVisible || fMax <= 0)
			return;
		installAlpha(g);
		g.setColor(Color.white);
		g.drawRect(fZone.x, fZone.y, fZone.width - 1, fZone.height - 1);
		// The outline is drawn one pixel inside the zone and the bar two pixels inside it, so a
		// progress of 0.25 fills a quarter of width - 4.
		g.fillRect(fZone.x + 2, fZone.y + 2, (int) ((fZone.width - 4) * getProgress()), fZone.height - 4);
		uninstallAlpha(g);
	}
}
