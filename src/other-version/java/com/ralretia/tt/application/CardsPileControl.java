/*
 * Draws a card pile as the image group matching how full it is against the largest count seen, and
 * drives an optional progress bar from the same numbers. setCardsCount records the count, works
 * out a level in steps of ten, swaps the visible group and then updates the gauge, which initGauge
 * looks up by name until it is found. Clicks and all drag-and-drop calls are forwarded to the
 * control named by the .delegate property, fetched from the view on every call, so that control
 * must be in the view when such an event arrives; presses are not forwarded.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.DADTrackAction;
import com.ralretia.applet.GameHelper;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.ProgressBar;
import com.ralretia.applet.View;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class CardsPileControl extends Control {

	private int      fCardsCount = 0;
	/**
	 * Highest count set so far; Math.max keeps it from ever shrinking, so the pile shrinks as
	 * cards leave it.
	 */
	private int      fCardsMaxCount = 0;
	protected Pixmap fBack;
	/**
	 * Must hold one integer conversion: it receives the level, 0 or 10 to 100 in tens.
	 */
	protected String fLevelFormat;
	private String   fDelegateControlName;
	private String   fGaugeControlName;
	/**
	 * Null until initGauge finds a control under the .gauge name; once found, the bar image is set
	 * once and never reloaded.
	 */
	private ProgressBar fGaugeControl;
	
	private String	fGaugeImageFileName;


  public CardsPileControl(View father, String name, UIProperties ui, UIProperties text)
  {
  	super(father, name, ui, text);
    fBack =  father.loadImage(ui.getProperty(name + ".deck"));
    fLevelFormat = ui.getProperty(name + ".format");
    fDelegateControlName = ui.getProperty(name + ".delegate");
    fGaugeControlName = ui.getProperty(name + ".gauge");
    fGaugeImageFileName = ui.getProperty(name + ".gauge.liquid");
  }

  @Override
  public String getType()
  {
    return "cards.pile";
  }

  public void setCardsCount(int count)
  {
    fCardsCount = count;
    fCardsMaxCount = Math.max(fCardsCount, fCardsMaxCount);
    // Example: 12 cards with a maximum of 40 give 12/40*10 = 3.0, cast to 3, times 10, level 30. A
    // count equal to the maximum gives 100. With both at 0 the division yields NaN and the cast
    // turns it into 0.
    int pileSize = (int)((float)fCardsCount/fCardsMaxCount*10.0F)*10;
    // A level of 0 with cards left happens below a tenth of the maximum, for instance 3 of 40
    // (0.75 cast to 0).
    if ((pileSize == 0) && (fCardsCount > 0))
    {
    	// Make the pile visible
    	pileSize = 10;
    }
    // Hides the control's group, then shows only the group whose name the format builds from the
    // level.
    fView.setGroupVisible(getGroup(), false);
    fView.setGroupVisible(String.format(fLevelFormat, pileSize), true);
    
    // This control belongs to the group hidden above, so it is made visible again.
    setVisible(true);
    
    // Display the gauge
    initGauge();
    if (fGaugeControl != null)
    {
		fGaugeControl.update(fCardsCount, fCardsMaxCount);
    }
  }
  
	private void initGauge()
	{
		if (fGaugeControl == null)
		{
			// Returns null while no control has that name, and initGauge is then tried again on
			// the next count change.
			fGaugeControl = (ProgressBar) (Object) fView.getControlByName(fGaugeControlName);
			if (fGaugeControl != null)
			{
				Pixmap image = GameHelper.loadImage(fGaugeImageFileName);
				fGaugeControl.setBar(image);
			}
		}
	}

	@Override
  public void mouseClicked(MouseEvent e)
  {
  	// Same lookup by name as every forwarding method below; nothing is cached, so the current
  	// holder of the name gets the event.
  	Control deckControl = fView.getControlByName(fDelegateControlName);
  	deckControl.mouseClicked(e);
  }

  @Override
  public boolean isSource(Point p)
  {
  	Control deckControl = fView.getControlByName(fDelegateControlName);
  	return deckControl.isSource(p);
  }

	@Override
	public Object getObject(Point p) {
  	Control deckControl = fView.getControlByName(fDelegateControlName);
  	return deckControl.getObject(p);
	}

	@Override
	public String getSignature(Point p)
	{
  	Control deckControl = fView.getControlByName(fDelegateControlName);
  	return deckControl.getSignature(p);
	}

	@Override
	public DADTrackAction getTracker(GraphicDevice g, Point p, Object obj, String signature)
	{
  	Control deckControl = fView.getControlByName(fDelegateControlName);
  	return deckControl.getTracker(g, p, obj, signature);
	}

  @Override
  public boolean isTarget(Point p, Object obj, String signature)
  {
  	Control deckControl = fView.getControlByName(fDelegateControlName);
  	return deckControl.isTarget(p, obj, signature);
  }

  public void dragOver(GraphicDevice g, Object o, String signature, Control source, Point drop, int index, boolean top, boolean bottom)
  {
  	Control deckControl = fView.getControlByName(fDelegateControlName);
  	deckControl.dragOver(g, o, signature, source, drop, index, top, bottom);
  }
  
  public void dropTarget(GraphicDevice g, Object obj, String signature, Control source, Point p)
  {
  	Control deckControl = fView.getControlByName(fDelegateControlName);
  	deckControl.dropTarget(g, obj, signature, source, p);
  }
  
  public void cancelDrop(GraphicDevice g, Object obj, String sig, Point drag, Point drop, DADTrackAction tracker)
  {
  	Control deckControl = fView.getControlByName(fDelegateControlName);
  	deckControl.cancelDrop(g, obj, sig, drag, drop, tracker);
  }
  
  /**
   * Always false; unlike clicks, presses never reach the delegate.
   */
  public boolean mousePressed(MouseEvent e)
  {
  	return false;
  }

}
