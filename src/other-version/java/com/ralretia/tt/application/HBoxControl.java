/*
 * Shows a row of cards laid out side by side, each card a list of image layers painted with a
 * shadow. Sizes and spacing come from UI properties. Unless the scrollbar orientation is "none" or
 * missing, a horizontal scrollbar is created under the control, and its value becomes offsetX,
 * which moves the row. setCards resets the selection and the scroll range. paint clips to the area
 * inside the margins and goes through paintComponent, displayCards and drawCard. drawCard casts
 * the view to TTSoloGameView for the shadow.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.ui.controls.HorizontalScrollbarControl;
import com.ralretia.ui.controls.ScrollbarControl;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public abstract class HBoxControl extends Control 
	{
    private Pixmap fBack;
    /**
     * Each entry holds the image layers of one card; the drawing order is the iteration order of
     * the Set supplied.
     */
    private Set<List<Pixmap>> fCards;
    /**
     * Spacing limits between cards, in unscaled pixels, with defaults 25 and 10, compared against
     * scaled card widths.
     */
    private int fMinSpace, fMaxSpace;
    private int fCardWidth;
    private int fCardHeight;
    private int fMarginLeft, fMarginRight;
    /**
     * One flag per card, recreated all false by setCards.
     */
    private boolean fSelectedCards[];
    /**
     * Fraction of the zone height used as the top offset of every card.
     */
    private float fOffsetRatioY;
    private ShadowPainter shadowPainter;
	private ScrollbarControl horizontalScroll;
    
	public HBoxControl(View father, String name, UIProperties ui, UIProperties text)
		{
		super(father, name, ui, text);
        
        fBack = father.loadImage(ui.getProperty(name+".back"));
        fMaxSpace = ui.getInt("maxspace", name, getType(), 25);
        fMinSpace = ui.getInt("minspace", name, getType(), 10);
        fMarginLeft = ui.getInt("margin.left", name, getType(), 0);
        fMarginRight = ui.getInt("margin.right", name, getType(), 0);
        fOffsetRatioY = fView.getProperties().getFloat("offset.ratio.y", name, getType(), 0.0f);
        shadowPainter = ShadowUtilities.newShadowPainter(7, 7);
        
        String scrollbar = getName() + ".scrollbar";
        String scrollbarOrientation = fView.getProperties().getPropertyOrDefault("orientation", scrollbar, "hbox.scrollbar");
        
        if (scrollbarOrientation!=null && "none".equals(scrollbarOrientation)==false)
            {
            horizontalScroll = new HorizontalScrollbarControl(fView, scrollbar, ui, text);
            // The range stays empty until setCards or updateScroll sets it from the cards.
            horizontalScroll.setMaximum(0);
            horizontalScroll.setVisibleAmount(0);
            horizontalScroll.setUnitIncrement(10);
            horizontalScroll.setOrientation(1);
            fView.addControl(horizontalScroll);
            // Constraints make the scrollbar span the control's width inside the margins and sit
            // just below it.
            fView.addControlConstraint(horizontalScroll, "left", String.format("left, %d, %s",fMarginLeft, getName()));
            fView.addControlConstraint(horizontalScroll, "right", String.format("right, %d, %s",-fMarginRight, getName()));
            fView.addControlConstraint(horizontalScroll, "top", "bottom,0," + getName());
            horizontalScroll.addAdjustmentListener(new AdjustmentListener()
                {
                public void adjustmentValueChanged(AdjustmentEvent e)
                    {
                    HBoxControl.this.setOffset(horizontalScroll.getValue());
                    }
                });
            }
        }
	
    /* (non-Javadoc)
     * @see com.ralretia.applet.Control#paint(com.ralretia.gamelib.GraphicContext)
     */
    public void paint(GraphicContext g)
        {
        if (fVisible)
            {
            if (fBack != null)
                g.drawImage(fBack, fZone.x, fZone.y, null);

            // The child context starts after the scaled left margin and is disposed in finally,
            // even if painting throws.
            GraphicContext gg = g.create(fZone.x + (int)(fMarginLeft * fView.getScaleRatio()), fZone.y, getZoneWidth(), fZone.height);
            try
                {
                paintComponent(gg);
                }
            finally
                {
                gg.dispose();
                }
            drawDebug(g);
            }
        }

    public void paintComponent(GraphicContext g)
        {
        Rectangle r = new Rectangle();
        r.width = getZoneWidth();
        r.height = fZone.height;
        
        // Shifts left by the scroll offset while the cards are drawn, then shifts back, so the
        // caller's context ends up unchanged.
        g.translate(-getOffsetX(), 0);
        
        if (fCards != null)
            {
            displayCards(g);
            }
        
        g.translate(getOffsetX(), 0);
        }

    public void setCards(Set<List<Pixmap>> cardImages)
        {
        fCards = cardImages;
        // Replacing the cards always clears any selection.
        fSelectedCards = new boolean[fCards.size()];
        
        if (getHorizontalScrollbar() != null)
            {
        	this.computeCardDimensions();
            // Range = total card width plus minSpace per card: 5 cards 60 wide with minSpace 10
            // give 350, with the zone width as the visible amount.
            getHorizontalScrollbar().setValues(getOffsetX(), getZoneWidth(), 0, getCardsTotalWidth()+fMinSpace*fCards.size());
            }
        }
    
    protected int getZoneWidth()
        {
        // A 300-wide zone with margins of 10 + 10 at ratio 1.5 gives 300 - 30 = 270.
        return fZone.width - (int)((fMarginLeft + fMarginRight) * fView.getScaleRatio());
        }

    public String getType()
        {
        return "hbox";
        }

    public void displayCards(GraphicContext g)
        {
        drawDebug(g, fZone, Color.CYAN);
        
        int x = 0;
        int y = (int)(fZone.height * getOffsetRatioY());
        int dx = 0;
        
        if (fCards.size()>1)
            {
            computeCardDimensions();
            int used = getCardsTotalWidth();
            dx = getCardsSpacing();
            
            // Centring is only done without a scrollbar. For a zone of 270 and 3 cards 60 wide, dx
            // = 90/2 = 45, clamped to 25, and x = 45 - 25 = 20, which puts the cards at 20, 105
            // and 190.
            if (getHorizontalScrollbar() == null)
                x += (getZoneWidth() -used)/2 - (fCards.size()/2)*dx;
            }
        else
            {
            computeCardDimensions();
            // One card is centred. With no cards, the old sizes are kept and the loop draws
            // nothing.
            x = ((getZoneWidth()) - fCardWidth)/2;
            }
        
        for (List<Pixmap> images : fCards)
            {
            drawCard(g, x, y, fCardWidth, fCardHeight, images);
            x += dx + fCardWidth;
            }
        }
    
    protected int getCardsSpacing()
        {
        int remaining = (getZoneWidth()) - getCardsTotalWidth();
        // Only called with two or more cards, so the divisor is never zero; the even share of the
        // free space is clamped between minSpace and maxSpace.
        int dx = remaining/(fCards.size()-1);
        if (dx < fMinSpace)
            dx = fMinSpace;
        if (dx > fMaxSpace)
            dx = fMaxSpace;
        return dx;
        }

    protected int getCardsTotalWidth()
        {
        return fCards.size()*fCardWidth;
        }

    protected void computeCardDimensions()
        {
        if (fCards.size()>0)
            {
            // The first layer of the first card sets the size of every card, so each card list
            // must hold at least one image.
            Pixmap img = fCards.iterator().next().get(0);
            // use first as reference
            fCardWidth = getCardWidth(img);
            fCardHeight = getCardHeight(img);
            }
        }
    
    private float getOffsetRatioY()
        {
        return fOffsetRatioY;
        }
    
    protected void drawCard(GraphicContext g, int x, int y, int w, int h, List<Pixmap> card)
        {
    	shadowPainter.setScaleRatio(fView.getScaleRatio());
    	shadowPainter.paint(g, card, ((TTSoloGameView) fView).getTrainCardShadow(), x, y);
        }

    protected int getCardHeight(Pixmap img)
        {
        return (int)(img.getHeight() * fView.getScaleRatio());
        }

    protected int getCardWidth(Pixmap img)
        {
        return (int)(img.getWidth() * fView.getScaleRatio());
        }

    /**
     * Indices of the flagged cards in ascending order; the result is empty before any setCards.
     */
    public Vector<Integer> getSelectedCards()
        {
        Vector<Integer> kept = new Vector<Integer>();
        if (fSelectedCards != null)
            {
            for (int i=0;i<fSelectedCards.length;i++)
                if (fSelectedCards[i])
                    kept.addElement(i);
            }
        
        return kept;
        }

    private int selected()
        {
        int selected =0;
        if (fSelectedCards != null)
            {
            for (int i=0;i<fSelectedCards.length;i++)
                if (fSelectedCards[i])
                    selected++;
            }
        return selected;
        }

    private Rectangle contentRect = new Rectangle();
    private int getContentHeight()
        {
        return contentRect.height;
        }

    private int getOffsetX()
        {
        return offsetX;
        }

    private int offsetX;
    protected void setOffset(int value)
        {
        offsetX = value;
        }

    public boolean mouseWheelMoved(MouseWheelEvent e)
        {
        // When there is a scrollbar, the wheel scrolls the row instead of going to the parent
        // handling.
        if (getHorizontalScrollbar() != null)
            return getHorizontalScrollbar().mouseWheelMoved(e);
        else
            return super.mouseWheelMoved(e);
        }
    private ScrollbarControl getHorizontalScrollbar()
        {
        return horizontalScroll;
        }
    
    public void updateScroll()
        {
        // Recomputes the range, for example after a bounds change alters the visible width; it
        // does nothing until cards are set.
        if (getHorizontalScrollbar() != null && fCards != null)
            {
            computeCardDimensions();
            getHorizontalScrollbar().setValues(getOffsetX(), getZoneWidth(), 0, getCardsTotalWidth()+fMinSpace*fCards.size());
            }
        }
    
    public void setBounds(int x, int y, int w, int h)
        {
        super.setBounds(x,y,w,h);
        updateScroll();
        }

    /* (non-Javadoc)
     * @see com.ralretia.applet.Control#setVisible(boolean)
     */
    public void setVisible(boolean o)
        {
        super.setVisible(o);
        // Keeps the scrollbar shown or hidden together with the row.
        if (getHorizontalScrollbar() != null)
            getHorizontalScrollbar().setVisible(o);
        }

    /* (non-Javadoc)
     * @see com.ralretia.applet.Control#getPreferredSize()
     */
    public Dimension getPreferredSize()
        {
        // Uses the unscaled size of the back image when there is one.
        if (fBack != null)
            return new Dimension(fBack.getWidth(), fBack.getHeight());
        else
            return super.getPreferredSize();
        }
	}
