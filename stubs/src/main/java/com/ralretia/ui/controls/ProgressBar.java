/*
 * Stand-in for the framework's ui.controls ProgressBar: a gauge filled from the left by its bar image
 * ("<control>.bar", or set by setBar), else by "<control>.color". It takes loaders' progress reports.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class ProgressBar extends Control implements ProgressInputStream.ProgressCallback {
	private Pixmap fBar;
	private final Color fColor;
	private volatile int fCurrent;
	private volatile int fMax = 1;

	public ProgressBar(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		String bar = fUI.getProperty(name + ".bar");
		fBar = bar != null ? father.loadImage(bar.trim()) : null;
		Color c = Color.parse(fUI.getPropertyOrDefault("color", name, getType()));
		fColor = c != null ? c : new Color(230, 180, 60);
		if (fUI.getProperty(name + ".img") != null) {
			PixmapUI pui = new PixmapUI();
			pui.install(father, fUI, this);
			setControlUI(pui);
		}
	}

	@Override
	public String getType() {
		return "ProgressBar";
	}

	public void setBar(Pixmap bar) {
		fBar = bar;
	}

	public void update(int current, int max) {
		fMax = Math.max(1, max);
		fCurrent = Math.max(0, Math.min(current, fMax));
		repaint();
	}

	public float getProgress() {
		return fCurrent / (float)fMax;
	}

	@Override
	public void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		super.paint(g);
		int w = Math.round(fZone.width * getProgress());
		if (w <= 0) {
			return;
		}
		installAlpha(g);
		g.setClip(fZone.x, fZone.y, w, fZone.height);
		if (fBar != null) {
			g.drawImage(fBar, fZone.x, fZone.y, fZone.width, fZone.height);
		} else {
			g.setColor(fColor);
			g.fillRect(fZone.x, fZone.y, w, fZone.height);
		}
		g.setClip(null);
		uninstallAlpha(g);
	}
}
