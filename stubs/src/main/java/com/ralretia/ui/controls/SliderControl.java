/*
 * Stand-in for the framework's ui.controls SliderControl: a horizontal slider between "<control>.min" and
 * "<control>.max"; moving it sends the control's action.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class SliderControl extends Control {
	private final float fMin;
	private final float fMax;
	private float fValue;
	private final Pixmap fKnob;
	private final Color fColor;

	public SliderControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fMin = fUI.getFloat(name + ".min", 0f);
		fMax = fUI.getFloat(name + ".max", 1f);
		fValue = fUI.getFloat(name + ".value", fMin);
		String knob = fUI.getProperty(name + ".knob");
		fKnob = knob != null ? father.loadImage(knob.trim()) : null;
		Color c = Color.parse(fUI.getPropertyOrDefault("color", name, getType()));
		fColor = c != null ? c : Color.white;
		if (fUI.getProperty(name + ".img") != null) {
			PixmapUI pui = new PixmapUI();
			pui.install(father, fUI, this);
			setControlUI(pui);
		}
	}

	@Override
	public String getType() {
		return "SliderControl";
	}

	public float getMin() {
		return fMin;
	}

	public float getMax() {
		return fMax;
	}

	public float getValue() {
		return fValue;
	}

	public void setValue(float value) {
		fValue = Math.max(Math.min(fMin, fMax), Math.min(Math.max(fMin, fMax), value));
	}

	private void track(MouseEvent e) {
		float f = (e.getPoint().x - fZone.x) / (float)Math.max(1, fZone.width);
		setValue(fMin + Math.max(0f, Math.min(1f, f)) * (fMax - fMin));
		fireAction(e);
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (!fEnabled) {
			return false;
		}
		track(e);
		return true;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (fEnabled && fMouseDown) {
			track(e);
		}
	}

	@Override
	public void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		super.paint(g);
		installAlpha(g);
		float f = fMax == fMin ? 0 : (fValue - fMin) / (fMax - fMin);
		int x = fZone.x + Math.round(f * fZone.width);
		int cy = fZone.y + fZone.height / 2;
		if (fControlUI == null) {
			g.setColor(fColor);
			g.fillRect(fZone.x, cy - 2, fZone.width, 4);
		}
		int k = Math.max(6, fZone.height);
		if (fKnob != null) {
			g.drawImage(fKnob, x - k / 2, fZone.y, k, fZone.height);
		} else {
			g.setColor(fColor);
			g.fillRect(x - k / 6, fZone.y, Math.max(3, k / 3), fZone.height);
		}
		uninstallAlpha(g);
	}
}
