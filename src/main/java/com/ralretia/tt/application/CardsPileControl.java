/*
 * Shows a pile of cards as one of several image groups chosen by how full the pile is, and keeps
 * an optional progress bar in step with the count. setCardsCount is the only method that changes
 * what is drawn: it records the count, picks the level group and finds the gauge through initGauge
 * the first time it can. Every mouse and drag-and-drop call except presses goes unchanged to the
 * control named by the .delegate property, which is looked up in the view on each call, so that
 * control must exist whenever the pile gets such an event.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.ProgressBar;
import com.ralretia.util.UIProperties;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

public class CardsPileControl extends Control {
	
	protected Pixmap            	fBack;
	
	/**
	 * Format with one integer conversion that names the group to show; it gets a level from 10 to
	 * 100 in steps of 10, or 0 when the pile is empty.
	 */
	protected String                fLevelFormat;
	private int						fCardsCount = 0;
	/**
	 * The largest count ever set. It only grows, so each level is measured against the pile's
	 * fullest point so far, not against a fixed deck size.
	 */
	private int						fCardsMaxCount = 0;
	private String                  fDelegateControlName;
	private String                  fGaugeControlName;
	private String                  fGaugeImageFileName;
	/**
	 * Stays null until a setCardsCount call finds a control named by the .gauge property; after
	 * that it is reused and the bar image is not loaded again.
	 */
	private ProgressBar             fGaugeControl;
	
	public CardsPileControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		
		fBack = father.loadImage(ui.getProperty(name + ".deck"));
		fLevelFormat = ui.getProperty(name + ".format");
		fDelegateControlName = ui.getProperty(name + ".delegate");
		fGaugeControlName = ui.getProperty(name + ".gauge");
		fGaugeImageFileName = ui.getProperty(name + ".gauge.liquid");
	}
	
	public String getType() { return "cards.pile"; }
	
	public void setCardsCount(int count) {
		fCardsCount = count;
		fCardsMaxCount = Math.max(fCardsCount, fCardsMaxCount);
		
		// With 7 cards and a maximum of 20: 7/20*10 = 3.5, the cast gives 3, times 10 gives level
		// 30; a full pile gives 100. When both counts are 0, 0f/0 is NaN and the cast gives 0.
		int pileSize = ((int)((float)fCardsCount / fCardsMaxCount * 10.0f)) * 10;
		// A non-empty pile below a tenth of its maximum, such as 1 of 20 (0.5 cast to 0), still
		// shows the lowest level 10, so a single card never looks like an empty pile.
		if (pileSize == 0 && fCardsCount > 0)  {
			pileSize = 10;
		}
		
		// The control's own group is hidden first, so only the group for the new level stays on
		// screen.
		fView.setGroupVisible(getGroup(), false);
		
		fView.setGroupVisible(String.format(fLevelFormat, pileSize), true);
		
		// The group just hidden holds this control as well, so it has to be shown again.
		setVisible(true);
		
		// Comes before the update so that a gauge added to the view after an earlier call is found
		// now.
		initGauge();
		
		if (fGaugeControl != null) {
			fGaugeControl.update(fCardsCount, fCardsMaxCount);
		}
	}
	
	private void initGauge() {
		if (fGaugeControl == null) {
			fGaugeControl = (ProgressBar) fView.getControlByName(fGaugeControlName);
			if (fGaugeControl != null) {
				Pixmap image = GameHelper.loadImage(fGaugeImageFileName);
				fGaugeControl.setBar(image);
			}
		}
	}
	
	/**
	 * Always false; presses are not passed to the delegate, unlike clicks.
	 */
	public boolean mousePressed(MouseEvent e) {
		return false;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// The delegate is looked up by name here and in each method below, so a control later put
		// under that name in the view gets the next event.
		Control deckControl = fView.getControlByName(fDelegateControlName);
		deckControl.mouseClicked(e);
	}
	
	@Override
	public boolean isSource(Point p) {
		Control deckControl = fView.getControlByName(fDelegateControlName);
		return deckControl.isSource(p);
	}
	
	@Override
	public Object getObject(Point p) {
		Control deckControl = fView.getControlByName(fDelegateControlName);
		return deckControl.getObject(p);
	}
	
	@Override
	public String getSignature(Point p) {
		Control deckControl = fView.getControlByName(fDelegateControlName);
		return deckControl.getSignature(p);
	}
	
	@Override
	public DADTrackAction getTracker(GraphicDevice g, Point p, Object o, String sig) {
		Control deckControl = fView.getControlByName(fDelegateControlName);
		return deckControl.getTracker(g, p, o, sig);
	}
	
	@Override
	public boolean isTarget(Point p, Object o, String s) {
		Control deckControl = fView.getControlByName(fDelegateControlName);
		return deckControl.isTarget(p, o, s);
	}
	
	public void dragOver(GraphicDevice g, Object o, String s, Control source, Point dropCenter, int numTarget, boolean valid, boolean secondH) {
		Control deckControl = fView.getControlByName(fDelegateControlName);
		deckControl.dragOver(g, o, s, source, dropCenter, numTarget, valid, secondH);
	}
	
	@Override
	public void dropTarget(GraphicDevice g, Object o, String s, Control source,  Point p) {
		Control deckControl = fView.getControlByName(fDelegateControlName);
		deckControl.dropTarget(g, o, s, source,  p);
	}
	
	@Override
	public void cancelDrop(GraphicDevice g, Object o, String s, Point drag, Point drop, DADTrackAction t) {
		Control deckControl = fView.getControlByName(fDelegateControlName);
		deckControl.cancelDrop(g, o, s, drag, drop, t);	
	}
}
