/*
 * Draws drag feedback for a card held by the pointer. Over the view's "board" control, display
 * paints the card's shadow turned a quarter turn with its corner at the pointer, plus a cross hair
 * that pulses while a drop is allowed, and drag hides the system cursor. Elsewhere it paints the
 * turned shadow offset by the grab point and drag restores the default cursor. The animator writes
 * crossHairScale through its setter, and display reads it on each paint; release stops the
 * animation. The view must be a TTSoloGameView, because display casts it to get the shadow.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.applet.CardTrackingAction;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.ui.animations.PropertySetter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrossHairCardTracker extends CardTrackingAction
	{
	private static final Logger log = LoggerFactory.getLogger(CrossHairCardTracker.class);

    private AbstractGameView fView;
    private Pixmap crossHair;
    
    private Pixmap fImage;
    
    /**
     * Grab point inside the card image, subtracted from the pointer position when drawing off the
     * board.
     */
    private int fDx, fDy;
    /**
     * Card size multiplied by the view's scale ratio; fHeight places the turned card on the board.
     */
    private int fWidth, fHeight;
    private Color fRed;
    /**
     * Half the cross hair size, scaled. The halving is integer division done before scaling: a
     * 41-pixel-wide image at ratio 1.5 gives 20 * 1.5 = 30.
     */
    private int crossHairHWidth;
    private int crossHairHHeight;
    private Control board;
    private AffineTransform rotate;
    /**
     * Written by the animator through setCrossHairScale, not only by this class.
     */
    private float crossHairScale = 1.0f;
    private ShadowPainter shadowPainter;
    
    public CrossHairCardTracker(Pixmap image, Pixmap crossHair, AbstractGameView view, int tx, int ty)
    	{
        fView = view;
        fImage = image;
        fWidth = (int) (image.getWidth(null) * fView.getScaleRatio());
        fHeight = (int)(image.getHeight(null) * fView.getScaleRatio());
        
        fDx = tx;
        fDy = ty;
        
        fRed = new Color(255,0,0,64);
        
        this.crossHair = crossHair;
        
        this.crossHairHWidth = (int) ((double)(crossHair.getWidth()/2) * fView.getScaleRatio());
        this.crossHairHHeight = (int) ((double)(crossHair.getHeight()/2) * fView.getScaleRatio());
        
        // Looked up once by name; display and drag call getBounds on it, so the view must hold a
        // control named "board".
        this.board = view.getControlByName("board");
        
        rotate = AffineTransform.getRotateInstance(Math.PI/2, fImage.getWidth()/2,fImage.getHeight()/2);
        
        // Pulse the cross hair between 75% and 100% of its size
        crossHairAnimation = new Animator.Builder()
        		.setDuration(250, TimeUnit.MILLISECONDS)
        	    .addTarget(PropertySetter.getTarget(this, "crossHairScale", 0.75f, 1.0f))
        	    .setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
        	    .setRepeatCount(-1L)
        	    .setEndBehavior(Animator.EndBehavior.HOLD)
        	    .build();
        
        shadowPainter = ShadowUtilities.newShadowPainter(7, 7);
    	}
    
    public void release()
    	{
    	crossHairAnimation.stop();
    	}

    private Animator crossHairAnimation;
    public void display(GraphicDevice g, MouseEvent e, Point s, Point o, Point n, int action, boolean candrop)
    	{
    	shadowPainter.setScaleRatio(fView.getScaleRatio());
    	
    	// Starts the animator only on a change of state, so repeated paints neither restart nor
    	// stop it again.
    	if (candrop == false && crossHairAnimation.isRunning()==true)
    		crossHairAnimation.stop();
    	else if (candrop == true && crossHairAnimation.isRunning()==false)
    		crossHairAnimation.start();

    	if (board.getBounds().contains(n))
        	{
        	// Draw the shadow
        	AffineTransform tr = AffineTransform.getTranslateInstance(n.x,n.y);
        	
        	// After the translate to the pointer, rotating by +PI/2 maps image (x, y) to screen
        	// (-y, x). The shift of (0, -fHeight) then places the image's top-left corner at n +
        	// (fHeight, 0), so the turned card spans to the right of and below the pointer, with
        	// its corner on the pointer.
        	tr.rotate(Math.PI/2);
        	tr.translate(0, -fHeight);
        	
        	g.getGraphics().pushTransform(tr);
        	shadowPainter.paint(g.getGraphics(), fImage, ((TTSoloGameView) fView).getTrainCardShadow(), 0,0);
        	g.getGraphics().popTransform();
        	
            // Centred on the pointer and scaled by the pulse. With a half width of 30 and a scale
            // of 0.75, it is drawn from n.x - 22 with a width of 45.
            g.drawImage(crossHair, n.x - (int)(crossHairHWidth * crossHairScale), n.y - (int)(crossHairHHeight * crossHairScale), (int)((crossHairHWidth * 2) * crossHairScale), (int)((crossHairHHeight * 2) * crossHairScale), null);
        	}
    	else
    		{
    		// Turns a quarter turn about the pointer itself and paints at the pointer minus the
    		// grab offset, so the grab point is measured in the card's own unturned axes.
    		AffineTransform tr = AffineTransform.getRotateInstance(Math.PI/2, n.x,n.y);
    		
    		g.getGraphics().pushTransform(tr);
        	shadowPainter.paint(g.getGraphics(), fImage, ((TTSoloGameView) fView).getTrainCardShadow(), n.x-fDx,n.y-fDy);
        	g.getGraphics().popTransform();
    		}
    	
    	
    	}

    public int getDx()
    	{
    	return fDx;
    	}
    
    public int getDy()
    	{
    	return fDy;
    	}

	public void drag(MouseEvent e, Point s, Point o, Point n)
		{
		// Over the board the cross hair stands in for the cursor, so the cursor is hidden;
		// anywhere else the normal arrow comes back.
		if (board.getBounds().contains(n))
    		fView.hideCursor();
    	else
    		fView.setCursor(Cursor.DEFAULT_CURSOR);
		}

	public float getCrossHairScale()
		{
		return crossHairScale;
		}

	public void setCrossHairScale(float crossHairScale)
		{
		this.crossHairScale = crossHairScale;
		}
    
	}
