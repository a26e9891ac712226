/*
 * Stand-in for the framework's ui.controls RadioButtonGroupControl: a row (or column, "<control>.orientation =
 * vertical") of options, one selected. "<control>.items" lists the options' message keys; "<control>.count"
 * gives their number when they have no labels. Choosing one sends the control's action.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.Collections;

public class RadioButtonGroupControl extends Control {

	public enum State { NORMAL, DISABLED, INVISIBLE }

	private final String[] fLabels;
	private final State[] fStates;
	private int fSelected;
	private final boolean fVertical;
	private final TextStyle fStyle;

	public RadioButtonGroupControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		String[] items = fUI.getStrings(name + ".items");
		int count = items.length > 0 ? items.length : fUI.getInt(name + ".count", 2);
		fLabels = new String[count];
		for (int i = 0; i < count; i++) {
			String s = i < items.length ? fStrings.getString(items[i]) : null;
			fLabels[i] = s != null ? s : i < items.length ? items[i] : null;
		}
		fStates = new State[count];
		java.util.Arrays.fill(fStates, State.NORMAL);
		fSelected = fUI.getInt(name + ".selected", 0);
		fVertical = "vertical".equalsIgnoreCase(fUI.getProperty(name + ".orientation", "").trim());
		fStyle = new TextStyle(father, name, fUI, getType());
	}

	@Override
	public String getType() {
		return "RadioButtonGroupControl";
	}

	public int getSelected() {
		return fSelected;
	}

	public void setSelected(int selected) {
		fSelected = selected;
	}

	public void setStatus(int index, State state) {
		if (index >= 0 && index < fStates.length) {
			fStates[index] = state;
		}
	}

	public State getStatus(int index) {
		return fStates[index];
	}

	private Rectangle item(int i) {
		int n = fStates.length;
		if (fVertical) {
			int h = fZone.height / Math.max(1, n);
			return new Rectangle(fZone.x, fZone.y + i * h, fZone.width, h);
		}
		int w = fZone.width / Math.max(1, n);
		return new Rectangle(fZone.x + i * w, fZone.y, w, fZone.height);
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (!fEnabled) {
			return false;
		}
		for (int i = 0; i < fStates.length; i++) {
			if (fStates[i] == State.NORMAL && item(i).contains(e.getPoint())) {
				fSelected = i;
				fireAction(e);
				return true;
			}
		}
		return false;
	}

	@Override
	public void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		super.paint(g);
		installAlpha(g);
		for (int i = 0; i < fStates.length; i++) {
			if (fStates[i] == State.INVISIBLE) {
				continue;
			}
			Rectangle r = item(i);
			int box = Math.max(6, Math.min(r.height, r.width) / 2);
			int by = r.y + (r.height - box) / 2;
			java.awt.Color c = fStates[i] == State.DISABLED ? java.awt.Color.gray : fStyle.getColor();
			g.setColor(c);
			g.drawRect(r.x + 2, by, box, box);
			if (i == fSelected) {
				g.fillRect(r.x + 2 + box / 4, by + box / 4, box / 2 + 1, box / 2 + 1);
			}
			if (fLabels[i] != null) {
				fStyle.draw(g, Collections.singletonList(fLabels[i]), new Rectangle(r.x + box + box / 2 + 2, r.y, Math.max(0, r.width - box - box / 2 - 2), r.height), c);
			}
		}
		uninstallAlpha(g);
	}
}
