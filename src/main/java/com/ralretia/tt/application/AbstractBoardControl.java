/*
 * Displays a pannable, zoomable board inside a control. The board (fVWidth by fVHeight) is drawn
 * through fTransform, which scales by the view's ratio and by fScale, and maps board point
 * (fOffsetX, fOffsetY) to screen point (fTargetX, fTargetY). Wheel, double-tap, keys, pan drags
 * and edge autoscroll change the scale or offsets and then call updateViewport, which clamps the
 * visible rectangle to the board and rebuilds the transform. setBounds must run before painting,
 * because it sets the scale limits and the first centred position. Autoscroll runs on its own
 * thread and posts each step to the AWT event queue, and subclasses draw through innerPaint.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.VirtualKeyboardManager;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

import java.awt.EventQueue;
import java.text.NumberFormat;

public abstract class AbstractBoardControl extends Control
{
	private final static int AUTOSCROLL_INITIAL_DELAY = 100;
	private final static int AUTOSCROLL_DELAY = 20;
	private final static int AUTOSCROLL_SIZE = 30;
	private final static int AUTOSCROLL_AMOUNT = 10;
	private final static double SCALE_FACTOR = 1.08;
	private final static double SCALE_MAX = 5.;

	/**
	 * Background loop for edge autoscroll: after a 100 ms initial wait it posts one scroll step
	 * every 20 ms while isAutoScrolling() is true. The point is fixed at construction, so the
	 * direction stays the same for the thread's lifetime, and an interrupt only cuts a sleep
	 * short.
	 */
	public class AutoscrollRunnable implements Runnable
	{
		private Point point;

		public AutoscrollRunnable(Point point)
		{
			this.point = point;
		}

		public void run()
		{
			Log.logDebug("autoscroll timer started");
			try
			{
				Thread.sleep(AUTOSCROLL_INITIAL_DELAY);
			}
			catch( InterruptedException ex)
			{
			}

			// A do-while, so at least one step is posted even if stopAutoScrolling ran during the
			// initial delay.
			do
			{
				// The scroll runs on the event thread, so offsets and the transform are changed
				// there and not on this thread.
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						scroll(getHScrollAmount(point), getVScrollAmount(point));
					}
				});
				try
				{
					Thread.sleep(AUTOSCROLL_DELAY);
				}
				catch( InterruptedException ex)
				{
				}
			} while( isAutoScrolling() );
			Log.logDebug("autoscroll timer stopped");
		}
	}

	/**
	 * Kept between fMinScale and fMaxScale by scale() and updateViewport.
	 */
	protected double fScale = 1.;	// Current scale factor

	protected int fVWidth, fVHeight;	// The board size
	/**
	 * -1 in both offsets marks that setBounds has not yet placed the board; the first setBounds
	 * then centres it.
	 */
	private int fOffsetX = -1;
	private int fOffsetY = -1; // Starting offset
	/**
	 * Visible part of the board in board coordinates, recomputed by updateViewport.
	 */
	private final Rectangle fViewport = new Rectangle(0,0,0,0);
	/**
	 * Board point under the mouse, set by mouseMoved through hitVP.
	 */
	protected Point fVP = new Point(0,0);
	protected AffineTransform fTransform; // dernier affine actuellement utilise

	protected boolean fDragging; // dragging something

	/**
	 * Screen point that board point (fOffsetX, fOffsetY) maps to; zooming moves it to the pointer
	 * so the zoom centres there.
	 */
	private int fTargetX;
	private int fTargetY;
	private double fMinScale;
	private double fMaxScale;
	/**
	 * Set by key code 32 in keyPressed and cleared in keyReleased; lets mousePressed start a pan
	 * with modifier 1024.
	 */
	private boolean fSpace;

	private Rectangle canonicalZone = new Rectangle(fZone); // the control's display area, in canonical coordinates
	private Thread fAutoscroll;
	private boolean fAutoScrolling = false;
	private boolean fPaintCoords;
	public boolean fPanInProgress;	// pan en cours
	protected Point fMouse;	/// last known position

	public AbstractBoardControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super( father, name, ui, text);
	}

	/**
	 * Modifiers are compared for equality, so a pan starts only on 2048 alone, on 1024 alone while
	 * fSpace is set, or whenever a virtual keyboard is present; any other press returns false.
	 */
	public boolean mousePressed(MouseEvent e)
	{
		if (e.getModifiersEx() == 2048
				|| (e.getModifiersEx() == 1024 && fSpace)
				|| VirtualKeyboardManager.getInstance().hasVirtualKeyboard())
		{
			// Pan
			return fView.registerMouseAction(new PanMouseAction(), e);
		}
		return false;
	}

	@Override
	public void paint(GraphicContext g)
	{
		// Applies clipping and pan transformation
		g.clipRect(fZone.x, fZone.y, fZone.width, fZone.height);
		// fTransform already contains the view's scale ratio, so the context's own ratio is set to
		// 1 just below to keep it from being applied twice.
		g.setTransform(fTransform);

		// Deporte l'echelle. On donne une echelle 1 aux objets dessines
		g.setScaleRatio(1.f);

		// Draws everything with the current transform
        innerPaint(g);

		// The board settings are undone in turn so later drawing on this shared context uses
		// screen coordinates again.
		g.setTransform(null);
		// Restores scaleRatio
		g.setScaleRatio(fView.getScaleRatio());
		// Remove clip (this is shared with others...)
		g.setClip(null);

        // Debug overlay, toggled by key codes 155 or 12, drawn in screen coordinates after the
        // reset.
        if (fPaintCoords)
        {
            g.setFont(g.getFont().deriveFont(24.f));
            g.drawString("O: " + fOffsetX + ", " + fOffsetY, fZone.x, fZone.y + 60);
            g.drawString("S: " + NumberFormat.getInstance().format(fScale) + " m: " + NumberFormat.getInstance().format(fMinScale), fZone.x, fZone.y + 75);
            g.drawString("VP: " + fViewport.x + ", " + fViewport.y + ", " + fViewport.width + ", " + fViewport.height, fZone.x, fZone.y + 90);
            g.drawString("VP: " + fVP.x+ ", " + fVP.y, fZone.x, fZone.y + 115);
        }
	}

    protected abstract void innerPaint(GraphicContext g);

	@Override
	public boolean mouseWheelMoved( MouseWheelEvent e)
	{
		if( e.isTouch() )
		{
			// The touch rotation is divided by 100 and pushed away from zero by 1. A rotation of
			// 25 gives 1.25, so zoomBoard multiplies fScale by 1.25; -25 gives -1.25, so it
			// divides by 1.25.
			double scale = ((double)e.getWheelRotation())/100.;
			scale = scale >= 0. ? scale + 1. : scale - 1.;

			zoomBoard(e.getPoint(), scale >= 0. ? 1. : -1., Math.abs(scale));
		}
		else if( !fPanInProgress )
		{
			// One wheel step zooms by SCALE_FACTOR: positive rotation zooms out, otherwise in. It
			// is ignored while a pan is in progress, yet the event is still reported as handled.
			zoomBoard(e.getPoint(), e.getWheelRotation() > 0 ? -1. : 1., SCALE_FACTOR);
		}
		return true;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// A double-tap with a virtual keyboard toggles the zoom. Any zoom above the minimum resets
		// to fMinScale; otherwise amount 2 multiplies fScale by 2 × 1.08, so 1 becomes 2.16,
		// capped at fMaxScale.
		if( VirtualKeyboardManager.getInstance().hasVirtualKeyboard() && e.getClickCount() == 2 )
		{
			// On double-click, zoom
			if( fScale > fMinScale)
			{
				fScale = fMinScale;
				updateViewport();
			}
			else
			{
				zoomBoard(e.getPoint(), 2., SCALE_FACTOR);
			}
   		}
	}

	/**
	 * hitVP finds the board point under the pointer using the old target. Making that point the
	 * new offset and the pointer the new target keeps the same board point under the pointer after
	 * the scale changes.
	 */
	private void zoomBoard( Point eventPoint, double scale, double scaleFactor )
	{
		Point map = hitVP(eventPoint);
		fOffsetX = map.x;
		fOffsetY = map.y;
		fTargetX = eventPoint.x;
		fTargetY = eventPoint.y;
		scale(scale, scaleFactor);
		updateViewport();
	}

	/**
	 * Builds the same chain as fTransform from the current fields and inverts it to turn a screen
	 * point into board coordinates.
	 */
	public Point hitVP( Point point )
	{
		AffineTransform tr = AffineTransform.getTranslateInstance(fTargetX, fTargetY);
		tr.scale(fView.getScaleRatio(), fView.getScaleRatio());
		tr.scale(fScale,fScale);
		tr.translate(-fOffsetX, -fOffsetY);
		Point dst = tr.inverseTransform(point);
		return new Point(dst.x,dst.y);
	}

	// Drag to pan
	protected class PanMouseAction implements View.MouseAction
	{
		public boolean begin( MouseEvent e, Point point )
		{
			// Good, actually focus this control to the detriment of the focus keeper
			fView.hasFocus(AbstractBoardControl.this);
			fPanInProgress = true;
			return true;
		}

		public void display( GraphicDevice device, MouseEvent e, Point first, Point old, Point cur, int display )
    	{
		}

		public void done( MouseEvent e )
    	{
		}

		/**
		 * The offset moves against the pointer delta divided by fScale, so the board follows the
		 * pointer: dragging 20 px right at fScale 2 lowers fOffsetX by 10. Nothing moves at fScale
		 * 1, which setBounds makes the minimum.
		 */
		public boolean drag( MouseEvent e, Point first, Point old, Point cur )
		{
			if( fScale == 1. ) return true;

			int offsetX = (int) (fOffsetX - ((cur.x-old.x)/fScale));
			fOffsetX = offsetX;
			int offsetY = (int) (fOffsetY - ((cur.y-old.y)/fScale));
			fOffsetY = offsetY;
			updateViewport();
			return true;
		}

		public boolean end( MouseEvent e, Point point )
		{
			fPanInProgress = false;
			return true;
		}
	}

	/**
	 * The visible size is the canonical zone divided by fScale, so 800 wide at fScale 2 gives 400.
	 * Its corner is the inverse image of the control's top-left. Any overhang past a board edge is
	 * pushed back into the offset, so a viewport x of -30 adds 30 to fOffsetX and later drags
	 * start from the clamped position.
	 */
	public synchronized void updateViewport()
	{
		if( fScale < fMinScale )
			fScale = fMinScale;

		fViewport.width = (int)(canonicalZone.width/fScale);
		fViewport.height = (int)(canonicalZone.height/fScale);
		fTransform = AffineTransform.getTranslateInstance(fTargetX, fTargetY);
		fTransform.scale(fView.getScaleRatio(), fView.getScaleRatio());
		fTransform.scale(fScale,fScale);
		fTransform.translate(-fOffsetX, -fOffsetY);
		Point vp = fTransform.inverseTransform(fZone.getLocation());
		fViewport.x = vp.x;
		fViewport.y = vp.y;

		// Keep the viewport inside the board
		if (fViewport.x < 0)
		{
			fOffsetX += -fViewport.x;
			fViewport.x = 0;
		}
		if (fViewport.y < 0)
		{
			fOffsetY += -fViewport.y;
			fViewport.y = 0;
		}
		if (fViewport.x + fViewport.width > fVWidth)
		{
			fOffsetX -= (fViewport.x + fViewport.width) - fVWidth;
			fViewport.x = fVWidth - fViewport.width;
		}
		if (fViewport.y + fViewport.height > fVHeight)
		{
			fOffsetY -= (fViewport.y + fViewport.height) - fVHeight;
			fViewport.y = fVHeight - fViewport.height;
		}

		// Rebuild the transform with the corrected offsets
		fTransform = AffineTransform.getTranslateInstance(fTargetX, fTargetY);
		fTransform.scale(fView.getScaleRatio(), fView.getScaleRatio());
		fTransform.scale(fScale,fScale);
		fTransform.translate(-fOffsetX, -fOffsetY);
	}

	@Override
	public void setBounds(int x, int y, int w, int h)
	{
        // Compared before super.setBounds replaces fZone.
        boolean sizeChanged = w != fZone.width || h != fZone.height;

		super.setBounds(x,y,w,h);

		// The viewport size is measured in canonical units, so the canonical zone is refreshed on
		// every bounds change.
		canonicalZone = fView.toCanonical(fZone);

		// Gestion des proportions
		double scaleW = 1.;
		double scaleH = 1.;

		// Both ratios are fixed at 1, so fMinScale is always 1.
		fMinScale = Math.min(scaleW, scaleH);
		// Allows zoom up to SCALE_MAX times the larger board-to-control ratio: a 2000×1500 board
		// in a 1000×750 zone gives max(10, 10) = 10.
		fMaxScale = Math.max(SCALE_MAX*fVWidth/(double)fZone.width, SCALE_MAX*fVHeight/(double)fZone.height);

		// A resize resets the zoom to the minimum but keeps the offsets.
		if (sizeChanged)
			fScale = fMinScale;

		// Initial
		if (fOffsetX == -1 && fOffsetY == -1)
		{
			fScale = fMinScale;
			fOffsetX = fVWidth/2;
			fOffsetY = fVHeight/2;
			fTargetX = fZone.x + fZone.width/2;
			fTargetY = fZone.y + fZone.height/2;
		}

		updateViewport();
	}

	public boolean inViewport(Point point)
	{
		// Half-open test in board coordinates; an empty viewport contains nothing.
		if (fViewport.isEmpty())
			return false;
		int x0 = fViewport.x;
		int y0 = fViewport.y;
		return point.getX() >= x0 && point.getY() >= y0 && point.getX() < x0 + fViewport.width && point.getY() < y0 + fViewport.height;
	}

	public boolean inViewport(int x, int y, int w, int h)
	{
		// Overlap test: true when any part of the rectangle lies inside the viewport; rectangles
		// that only share an edge do not count.
		if (fViewport.isEmpty() || w <= 0 || h <= 0) return false;
		int x0 = fViewport.x;
		int y0 = fViewport.y;
		return x + w > x0 && y + h > y0 && x < x0 + fViewport.width && y < y0 + fViewport.height;
	}

	public void keyPressed(KeyEvent e)
	{
		int newKeyCode = e.getKeyCode();
		if (newKeyCode == 32 )
		{
			fSpace = true;
			fView.setCursor(12);
		}

        if (newKeyCode == 155 || newKeyCode == 12)
			fPaintCoords = !fPaintCoords;

		int dx = 0;
		int dy = 0;

		// Codes 37, 39, 38 and 40 each give a step of AUTOSCROLL_AMOUNT on one axis, applied to
		// the offsets at the end.
		if( newKeyCode == 37)
			dx = +AUTOSCROLL_AMOUNT;
		if( newKeyCode == 39)
			dx = -AUTOSCROLL_AMOUNT;
		if( newKeyCode == 38)
			dy = +AUTOSCROLL_AMOUNT;
		if( newKeyCode == 40)
			dy = -AUTOSCROLL_AMOUNT;


		// Codes 45 and 109 zoom out one SCALE_FACTOR step and 521 and 107 zoom in, around the last
		// target rather than the pointer.
		if( newKeyCode == 45 || newKeyCode == 109
				|| newKeyCode == 521 || newKeyCode == 107)
		{
			scale(newKeyCode == 45 || newKeyCode == 109 ? -1 : 1, SCALE_FACTOR);
			updateViewport();
		}

		if( newKeyCode == 96 || newKeyCode == 36 )
		{
			centerBoard();
		}

		if( dx != 0 || dy != 0 )
		{
			// Screen steps are turned into board units, so a step of 10 at fScale 2 moves the
			// offset by 5.
			fOffsetX = (int) (fOffsetX - (dx/fScale));
			fOffsetY = (int) (fOffsetY - (dy/fScale));
			updateViewport();
		}
	}

	public void keyReleased(KeyEvent e)
	{
		int newKeyCode = e.getKeyCode();
		if (newKeyCode == 32 )
		{
			fSpace = false;
			fView.setCursor(0);
		}
	}

	public boolean isFocusable()
	{
		return true;
	}

    /**
     * Same placement as the first layout in setBounds.
     */
    private void centerBoard()
    {
        fScale = fMinScale;
        fOffsetX = fVWidth/2;
        fOffsetY = fVHeight/2;
        fTargetX = fZone.x + fZone.width/2;
        fTargetY = fZone.y + fZone.height/2;
        updateViewport();
    }

	// DnD
	@Override
	public boolean isSource( Point point )
	{
		return false;
	}

	@Override
	public Object getObject( Point point )
	{
		return null;
	}

	@Override
	public String getSignature( Point point )
	{
		return "";
	}

	@Override
	public DADTrackAction getTracker( GraphicDevice device, Point point, Object object, String signature )
	{
		return null;
	}

	public boolean isTarget( Point point, Object object, Control source, String signature )
	{
		return false;
	}

	public void dragOver( GraphicDevice device, Object object, String signature, Control source, Point point, int display, boolean target, boolean incontrol )
	{
		// Edge scrolling happens during a drag only when the drag started in this control and the
		// point is in the edge band.
		if( source == this && canAutoScroll( point) )
		{
			scroll( getHScrollAmount( point), getVScrollAmount( point));
		}
	}

	private void scroll( int amountX, int amountY )
	{
        // Adds the screen amount divided by fScale to the offsets. Left and top band amounts are
        // negative, so the view moves toward that edge; at fScale 1, the minimum, nothing scrolls.
        if( fScale == 1. ) return;
        int offsetX = (int) (fOffsetX + (amountX/fScale));
        fOffsetX = offsetX;
        int offsetY = (int) (fOffsetY + (amountY/fScale));
        fOffsetY = offsetY;
        updateViewport();
	}

	public boolean wantsContinuousDragOver( )
	{
		return true;
	}

	@Override
	public void dropTarget( GraphicDevice device, Object object, String signature, Control source, Point point )
	{
	}

	@Override
	public void cancelDrop( GraphicDevice device, Object object, String signature, Point drag, Point drop, DADTrackAction tracker )
	{
        Log.logDebug("send back unit at " + drag);
        fDragging = false;
    }

    public void mouseMoved( MouseEvent e )
    {
    	fVP = hitVP(e.getPoint());
    	fMouse = e.getPoint();

        Point point = e.getPoint();
        // A thread starts when the pointer enters the edge band and is told to stop when it
        // leaves. While one runs, moving within the band does not change its direction.
        if ( canAutoScroll( point) && !isAutoScrolling() )
        {
            startAutoScrolling( point);
        }
        else if ( !canAutoScroll( point) && isAutoScrolling() && fAutoscroll.isAlive() )
        {
            stopAutoScrolling();
        }
    }

    public synchronized float getScale()
    {
    	return (float)fScale;
    }

	public void mouseEnter( MouseEvent e )
    {
		// Don't auto-start scrolling here, since autoscrolling will be started only if we move
    }

	public void mouseExit( MouseEvent e )
    {
        if ( isAutoScrolling() && fAutoscroll.isAlive() )
        {
            stopAutoScrolling();
        }
    }

	public synchronized boolean isAutoScrolling()
    {
        return fAutoScrolling;
    }

	public synchronized void startAutoScrolling( Point point )
    {
        // Each start makes a new thread. The flag is set before start() so the thread's loop check
        // sees true.
        fAutoscroll = new Thread( new AutoscrollRunnable( point));

        fAutoScrolling = true;
        fAutoscroll.start();
    }

	/**
	 * Stops the autoscroll thread after its current step.
	 */
	public synchronized void stopAutoScrolling()
    {
        fAutoScrolling = false;
    }

    private boolean canAutoScroll( Point point )
    {
		// True within AUTOSCROLL_SIZE pixels inside any edge of the control, or anywhere outside
		// it.
		return point.x < fZone.x + AUTOSCROLL_SIZE || point.x > (fZone.x + fZone.width) - AUTOSCROLL_SIZE ||
             point.y < fZone.y + AUTOSCROLL_SIZE || point.y > (fZone.y + fZone.height) - AUTOSCROLL_SIZE;
    }

    private int getHScrollAmount( Point point )
    {
    	// -10 in the left band, +10 in the right band and 0 between them; on a control narrower
    	// than both bands together, the left test wins.
    	return point.x < fZone.x + AUTOSCROLL_SIZE ? -AUTOSCROLL_AMOUNT : point.x > (fZone.x + fZone.width) - AUTOSCROLL_SIZE ?
                AUTOSCROLL_AMOUNT : 0;
    }

    private int getVScrollAmount( Point point )
    {
    	return point.y < fZone.y + AUTOSCROLL_SIZE ? -AUTOSCROLL_AMOUNT : point.y > (fZone.y + fZone.height) - AUTOSCROLL_SIZE ?
                AUTOSCROLL_AMOUNT : 0;
    }

    /**
     * Positive amounts multiply fScale by amount × scaleFactor and negative ones divide by it. At
     * 1.08, amount 1 takes 1.5 to 1.62 and amount -1 takes 1.5 to about 1.389, then the result is
     * clamped to [fMinScale, fMaxScale].
     */
    private void scale(double amount, double scaleFactor)
    {
    	double scale = fScale * (amount > 0 ?  amount*scaleFactor : -amount/scaleFactor);
        if( scale > fMaxScale ) scale = fMaxScale;
        if( scale < fMinScale ) scale = fMinScale;
        fScale = scale;
    }
}
