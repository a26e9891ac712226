/*
 * Stand-in for the framework's views RespectAspectRatioView: a view whose nominal canvas keeps its aspect
 * ratio, centred in the window (the game views); the pattern fills the margins.
 */
package com.ralretia.views;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Rectangle;

public class RespectAspectRatioView extends AbstractView {

	public RespectAspectRatioView(ViewConfig config) {
		super(config);
	}

	@Override
	protected Rectangle computeContainer(Dimension window, Dimension nominal, float scale) {
		int w = Math.round(nominal.width * scale);
		int h = Math.round(nominal.height * scale);
		return new Rectangle((window.width - w) / 2, (window.height - h) / 2, w, h);
	}

	/** whether help balloons are shown */
	private boolean fHelp;

	public void showHelp(boolean show) {
		fHelp = show;
	}

	public boolean helpDisplayed() {
		return fHelp;
	}
}
