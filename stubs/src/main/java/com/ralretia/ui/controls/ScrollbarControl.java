/*
 * Stand-in for the framework's ui.controls ScrollbarControl: a scroll bar (vertical, or horizontal with
 * setOrientation(1)) over a value between a minimum and a maximum less the visible amount; changes go to its
 * adjustment listeners.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.AdjustmentEvent;
import com.ralretia.gamelib.event.AdjustmentListener;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScrollbarControl extends Control {
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	protected int fValue;
	protected int fVisibleAmount;
	protected int fMinimum;
	protected int fMaximum = 100;
	protected int fUnitIncrement = 1;
	protected int fOrientation = VERTICAL;
	protected Rectangle fThumb = new Rectangle();
	private final Color fColor;
	private int fDragStart = -1;
	private int fDragValue;
	private final List<AdjustmentListener> fListeners = new CopyOnWriteArrayList<AdjustmentListener>();

	public ScrollbarControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		Color c = Color.parse(fUI.getPropertyOrDefault("color", name, getType()));
		fColor = c != null ? c : new Color(255, 255, 255, 140);
		if ("horizontal".equalsIgnoreCase(fUI.getProperty(name + ".orientation", "").trim())) {
			fOrientation = HORIZONTAL;
		}
	}

	@Override
	public String getType() {
		return "ScrollbarControl";
	}

	public void setValues(int value, int visible, int minimum, int maximum) {
		fVisibleAmount = Math.max(0, visible);
		fMinimum = minimum;
		fMaximum = Math.max(minimum, maximum);
		setValue(value);
	}

	public int getValue() {
		return fValue;
	}

	public void setValue(int value) {
		fValue = Math.max(fMinimum, Math.min(value, Math.max(fMinimum, fMaximum - fVisibleAmount)));
		computeThumbRect();
	}

	public void setMaximum(int maximum) {
		setValues(fValue, fVisibleAmount, fMinimum, maximum);
	}

	public void setVisibleAmount(int visible) {
		setValues(fValue, visible, fMinimum, fMaximum);
	}

	public void setUnitIncrement(int increment) {
		fUnitIncrement = increment;
	}

	public void setOrientation(int orientation) {
		fOrientation = orientation;
		computeThumbRect();
	}

	public void addAdjustmentListener(AdjustmentListener l) {
		fListeners.add(l);
	}

	/** tells the listeners of the value (the arguments are the old renderer's event id and type) */
	public void fireAdjustments(int id, int type) {
		AdjustmentEvent e = new AdjustmentEvent(this, fValue);
		for (AdjustmentListener l : fListeners) {
			l.adjustmentValueChanged(e);
		}
	}

	private boolean horizontal() {
		return fOrientation == HORIZONTAL;
	}

	/** places the thumb from the value */
	public void computeThumbRect() {
		int range = Math.max(1, fMaximum - fMinimum);
		int track = horizontal() ? fZone.width : fZone.height;
		int len = fVisibleAmount <= 0 ? track : Math.max(Math.min(track, 12), (int)((long)track * Math.min(fVisibleAmount, range) / range));
		int pos = range - fVisibleAmount <= 0 ? 0 : (int)((long)(track - len) * (fValue - fMinimum) / Math.max(1, range - fVisibleAmount));
		fThumb = horizontal() ? new Rectangle(fZone.x + pos, fZone.y, len, fZone.height) : new Rectangle(fZone.x, fZone.y + pos, fZone.width, len);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		computeThumbRect();
	}

	private void scrollTo(int value) {
		int old = fValue;
		setValue(value);
		if (old != fValue) {
			fireAdjustments(1, 1);
		}
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (fThumb.contains(e.getPoint())) {
			fDragStart = horizontal() ? e.getPoint().x : e.getPoint().y;
			fDragValue = fValue;
		} else {
			boolean before = horizontal() ? e.getPoint().x < fThumb.x : e.getPoint().y < fThumb.y;
			int page = Math.max(fUnitIncrement, fVisibleAmount);
			scrollTo(fValue + (before ? -page : page));
		}
		return true;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (fDragStart < 0) {
			return;
		}
		int track = (horizontal() ? fZone.width - fThumb.width : fZone.height - fThumb.height);
		int delta = (horizontal() ? e.getPoint().x : e.getPoint().y) - fDragStart;
		int range = Math.max(0, fMaximum - fMinimum - fVisibleAmount);
		scrollTo(fDragValue + (track <= 0 ? 0 : delta * range / track));
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		fDragStart = -1;
	}

	@Override
	public boolean mouseWheelMoved(MouseWheelEvent e) {
		scrollTo(fValue + e.getWheelRotation() * fUnitIncrement * 3);
		return true;
	}

	@Override
	public void paint(GraphicContext g) {
		if (!isVisible() || fMaximum - fMinimum <= fVisibleAmount) {
			return;
		}
		super.paint(g);
		installAlpha(g);
		g.setColor(fColor);
		g.fillRect(fThumb.x, fThumb.y, fThumb.width, fThumb.height);
		uninstallAlpha(g);
	}
}
