/*
 * Base control that draws a large map through a zoom and pan transform and keeps the visible part
 * inside the map. The transform maps map point (fOffsetX, fOffsetY) to screen pixel (fTargetX,
 * fTargetY), scaled by the view's ratio and by fScale. updateViewport rebuilds it after each
 * change from the mouse wheel, plus and minus keys, arrow keys, middle-button or space-held
 * dragging, and edge autoscrolling. Autoscrolling runs on its own thread, which posts scroll steps
 * to the AWT event queue until a shared flag is cleared. Subclasses draw through innerPaint and
 * must set fVWidth and fVHeight to the map size in map units.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.DADTrackAction;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A control which embeds a map and view, dealing with scaling and scrolling of
 * the map.
 * 
 */
public abstract class AbstractBoardControl extends Control {

	private static final Logger log = LoggerFactory.getLogger(AbstractBoardControl.class);

	protected double fScale = 1.0;
	protected int fVWidth;
	protected int fVHeight;
	/**
	 * Map coordinates shown at the target pixel; -1 in both marks a control not yet laid out,
	 * which setBounds uses to center the map once.
	 */
	private int fOffsetX = -1;
	private int fOffsetY = -1;
	/**
	 * Visible part of the map in map units, recomputed by updateViewport and empty until the first
	 * layout.
	 */
	private final Rectangle fViewport = new Rectangle(0, 0, 0, 0);
	private Point fVP = new Point(0, 0);
	protected AffineTransform fTransform;
	protected boolean fDragging;
	/**
	 * Screen pixel where the offset point is drawn; wheel zooming moves it to the cursor so the
	 * map point under the cursor stays put.
	 */
	private int fTargetX;
	private int fTargetY;
	private double fMinScale;
	private double fMaxScale;
	private boolean fSpace;
	/**
	 * Zone converted by the view to canonical size, from which the viewport size is derived; first
	 * copied from fZone as the super constructor left it, then replaced on each setBounds.
	 */
	private Rectangle canonicalZone = new Rectangle(fZone);
	private Thread fAutoscroll;
	private boolean fAutoScrolling = false;
	private static final int AUTOSCROLL_INITIAL_DELAY = 100;
	private static final int AUTOSCROLL_DELAY = 20;
	private static final int AUTOSCROLL_SIZE = 30;
	private static final int AUTOSCROLL_AMOUNT = 10;
	/**
	 * Each zoom step multiplies or divides fScale by this; the maximum is SCALE_MAX times the
	 * larger map-to-zone ratio.
	 */
	private static final double SCALE_FACTOR = 1.08;
	private static final double SCALE_MAX = 5;

	private boolean fPaintCoords;

	public boolean fPanInProgress;

	protected Point fMouse;

	public AbstractBoardControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	public boolean mousePressed(MouseEvent e) {
		// Pans only when the modifier mask is exactly the middle button, or exactly the left
		// button while space is held; an extra modifier such as shift prevents panning.
		if (e.getModifiersEx() == InputEvent.BUTTON2_DOWN_MASK || (e.getModifiersEx() == InputEvent.BUTTON1_DOWN_MASK && fSpace)) {
			return fView.registerMouseAction(new PanMouseAction(), e);
		} else
			return false;
	}

	/**
	 * Scrolls toward the edge point captured at start: after a 100 ms delay it queues one scroll
	 * every 20 ms. The do-while makes at least one step even if autoscrolling stopped during the
	 * first delay, and interruptions are ignored, so the loop ends only when the flag is cleared.
	 */
	public class AutoscrollRunnable implements Runnable {

		private Point p;

		public AutoscrollRunnable(Point p) {
			this.p = p;
		}

		public void run() {
			Log.logDebug("autoscroll timer started");
			try {
				Thread.sleep(AUTOSCROLL_INITIAL_DELAY);
			} catch (InterruptedException ex) {
			}
			do {
				// The scroll runs on the AWT event thread rather than on this timer thread.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						scroll(getHScrollAmount(p), getVScrollAmount(p));
					}
				});
				try {
					Thread.sleep(AUTOSCROLL_DELAY);
				} catch (InterruptedException ex) {
				}
			} while (isAutoScrolling());
			Log.logDebug("autoscroll timer stopped");
		}

	}

	@Override
	public void paint(GraphicContext g) {
		g.clipRect(fZone.x, fZone.y, fZone.width, fZone.height);
		// The transform already contains the view's scale ratio, so the context's own ratio is set
		// to 1 while innerPaint draws and restored afterwards.
		g.setTransform(fTransform);
		g.setScaleRatio(1.0f);
		innerPaint(g);
		g.setTransform(null);
		g.setScaleRatio(fView.getScaleRatio());
		g.setClip(null);
		// Debug overlay toggled by Insert or Clear: offset, scale, minimum scale, viewport and the
		// map point last under the mouse.
		if (fPaintCoords) {
			g.setFont(g.getFont().deriveFont(24.0f));
			g.drawString("O: " + fOffsetX + ", " + fOffsetY, fZone.x, fZone.y + 60);
			g.drawString("S: " + NumberFormat.getInstance().format(fScale) + " m: " + NumberFormat.getInstance().format(fMinScale), fZone.x, fZone.y + 75);
			g.drawString(
				"VP: " + fViewport.x + ", " + fViewport.y + ", " + fViewport.width + ", " + fViewport.height,
				fZone.x,
				fZone.y + 90
				);
			g.drawString("VP: " + fVP.x + ", " + fVP.y, fZone.x, fZone.y + 115);
		}
	}

	protected abstract void innerPaint(GraphicContext g);

	protected class PanMouseAction implements View.MouseAction {

		public PanMouseAction() {
		}

		public boolean begin(MouseEvent e, Point p) {
			fView.hasFocus(AbstractBoardControl.this);
			fPanInProgress = true;
			return true;
		}

		public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display) {

		}

		public void done(MouseEvent e) {

		}

		public boolean drag(MouseEvent e, Point first, Point old, Point cur) {
			// Scale 1.0 is the minimum fixed in setBounds, so an unzoomed map cannot be dragged.
			if (fScale == 1.0)
				return true;
			// Screen movement is divided by fScale to get map units and subtracted so the map
			// follows the cursor: dragging 20 pixels right at scale 2 lowers fOffsetX by 10.
			int offsetX = (int) (fOffsetX - (cur.x - old.x) / fScale);
			fOffsetX = offsetX;
			int offsetY = (int) (fOffsetY - (cur.y - old.y) / fScale);
			fOffsetY = offsetY;
			updateViewport();
			return true;
		}

		public boolean end(MouseEvent e, Point p) {
			fPanInProgress = false;
			return true;
		}

	}

	@Override
	public boolean mouseWheelMoved(MouseWheelEvent e) {
		if (fPanInProgress)
			return true;

		// Anchors the zoom at the cursor: the map point under it becomes the offset and the cursor
		// pixel the target, so that point stays under the cursor after scaling. A rotation above
		// zero zooms out, otherwise in.
		Point map = hitVP(e.getPoint());
		fOffsetX = map.x;
		fOffsetY = map.y;
		Point pix = e.getPoint();
		fTargetX = pix.x;
		fTargetY = pix.y;
		scale(e.getWheelRotation() > 0 ? -1 : 1);
		updateViewport();
		return true;
	}

	/**
	 * Clamps fScale to the minimum, sizes the viewport as the canonical zone divided by fScale,
	 * finds its top-left by inverse-mapping the zone origin, then shifts the offset so the
	 * viewport lies within the map. The transform is built twice because that clamping changes the
	 * offset.
	 */
	public synchronized void updateViewport() {
		if (fScale < fMinScale) {
			fScale = fMinScale;
		}
		fViewport.width = (int) (canonicalZone.width / fScale);
		fViewport.height = (int) (canonicalZone.height / fScale);
		fTransform = AffineTransform.getTranslateInstance(fTargetX, fTargetY);
		fTransform.scale(fView.getScaleRatio(), fView.getScaleRatio());
		fTransform.scale(fScale, fScale);
		fTransform.translate(-fOffsetX, -fOffsetY);
		Point zo = new Point(fZone.x, fZone.y);
		Point vp = new Point();
		try {
			fTransform.inverseTransform(zo, vp);
		} catch (Exception e) {
		}
		fViewport.x = vp.x;
		fViewport.y = vp.y;
		// Example: a viewport x of -12 adds 12 to fOffsetX and sets x to 0. When the viewport is
		// wider than the map, the right-edge check runs last and leaves x negative.
		if (fViewport.x < 0) {
			fOffsetX += -fViewport.x;
			fViewport.x = 0;
		}
		if (fViewport.y < 0) {
			fOffsetY += -fViewport.y;
			fViewport.y = 0;
		}
		if (fViewport.x + fViewport.width > fVWidth) {
			fOffsetX -= (fViewport.x + fViewport.width) - fVWidth;
			fViewport.x = fVWidth - fViewport.width;
		}
		if (fViewport.y + fViewport.height > fVHeight) {
			fOffsetY -= (fViewport.y + fViewport.height) - fVHeight;
			fViewport.y = fVHeight - fViewport.height;
		}
		fTransform = AffineTransform.getTranslateInstance(fTargetX, fTargetY);
		fTransform.scale(fView.getScaleRatio(), fView.getScaleRatio());
		fTransform.scale(fScale, fScale);
		fTransform.translate(-fOffsetX, -fOffsetY);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		// Compared against the zone before super.setBounds applies the new size; any size change
		// resets zoom to the minimum.
		boolean sizeChanged = w != fZone.width || h != fZone.height;
		super.setBounds(x, y, w, h);
		canonicalZone = fView.toCanonical(fZone);

		// Both candidates are fixed at 1.0, so fMinScale is always 1.0.
		double scaleW = 1.0;
		double scaleH = 1.0;
		fMinScale = scaleW < scaleH ? scaleW : scaleH;
		// Example: a 2048 by 1536 map in a 1024 by 768 zone gives 5 times 2 on both axes, a
		// maximum of 10.
		fMaxScale = SCALE_MAX * fVWidth / (double) fZone.width > SCALE_MAX * fVHeight / (double) fZone.height ? SCALE_MAX * fVWidth / (double) fZone.width
			: SCALE_MAX * fVHeight / (double) fZone.height;
		if (sizeChanged)
			fScale = fMinScale;
		// First layout only: fit the map at minimum scale and put its center at the zone's center.
		if (fOffsetX == -1 && fOffsetY == -1) {
			fScale = fMinScale;
			fOffsetX = fVWidth / 2;
			fOffsetY = fVHeight / 2;
			fTargetX = fZone.x + fZone.width / 2;
			fTargetY = fZone.y + fZone.height / 2;
		}
		updateViewport();
	}

	/**
	 * Converts a screen point to map coordinates using a transform built from the current fields,
	 * the same one updateViewport produces; a non-invertible transform yields 0,0.
	 */
	public Point hitVP(Point point) {
		Point dst = new Point();
		AffineTransform tr = AffineTransform.getTranslateInstance(fTargetX, fTargetY);
		tr.scale(fView.getScaleRatio(), fView.getScaleRatio());
		tr.scale(fScale, fScale);
		tr.translate(-fOffsetX, -fOffsetY);
		try {
			tr.inverseTransform(point, dst);
		} catch (NoninvertibleTransformException e) {
			Log.logDebug(e);
		}
		return dst;
	}

	/**
	 * Half-open test: points on the right or bottom edge count as outside.
	 */
	public boolean inViewport(Point2D p) {
		if (fViewport.isEmpty())
			return false;
		int x0 = fViewport.x;
		int y0 = fViewport.y;
		return p.getX() >= x0 && p.getY() >= y0 && p.getX() < x0 + fViewport.width && p.getY() < y0 + fViewport.height;
	}

	/**
	 * True when the rectangle overlaps the viewport; touching edges and non-positive sizes give
	 * false.
	 */
	public boolean inViewport(int x, int y, int w, int h) {
		if (fViewport.isEmpty() || w <= 0 || h <= 0)
			return false;
		int x0 = fViewport.x;
		int y0 = fViewport.y;
		return x + w > x0 && y + h > y0 && x < x0 + fViewport.width && y < y0 + fViewport.height;
	}

	public void keyPressed(KeyEvent e) {
		int newKeyCode = e.getKeyCode();
		if (newKeyCode == KeyEvent.VK_SPACE) {
			fSpace = true;
			fView.setCursor(Cursor.HAND_CURSOR);
		}
		if (newKeyCode == KeyEvent.VK_INSERT || newKeyCode == KeyEvent.VK_CLEAR) {
			fPaintCoords = !fPaintCoords;
		}
		int dx = 0;
		int dy = 0;
		// Arrow amounts are screen pixels, converted to map units below; left gives a positive dx,
		// which lowers fOffsetX and reveals the left part of the map.
		if (newKeyCode == KeyEvent.VK_LEFT)
			dx = AUTOSCROLL_AMOUNT;
		if (newKeyCode == KeyEvent.VK_RIGHT)
			dx = -AUTOSCROLL_AMOUNT;
		if (newKeyCode == KeyEvent.VK_UP)
			dy = AUTOSCROLL_AMOUNT;
		if (newKeyCode == KeyEvent.VK_DOWN)
			dy = -AUTOSCROLL_AMOUNT;
		if (newKeyCode == KeyEvent.VK_ADD || newKeyCode == KeyEvent.VK_MINUS || newKeyCode == KeyEvent.VK_PLUS || newKeyCode == KeyEvent.VK_SUBTRACT) {
			// Keyboard zoom keeps the current target pixel, so it zooms around the last anchor
			// rather than the cursor.
			scale(newKeyCode == KeyEvent.VK_ADD || newKeyCode == KeyEvent.VK_PLUS ? 1 : -1);
			updateViewport();
		} else {
			if (newKeyCode == KeyEvent.VK_NUMPAD0 || newKeyCode == KeyEvent.VK_HOME) {
				centerBoard();
			}
		}
		if (dx != 0 || dy != 0) {
			// Unlike drag and scroll, arrows are not skipped at scale 1.0; the clamping in
			// updateViewport bounds the result.
			fOffsetX = (int) (fOffsetX - dx / fScale);
			fOffsetY = (int) (fOffsetY - dy / fScale);
			updateViewport();
		}
	}

	/**
	 * An amount of 1 multiplies by 1.08 and -1 divides by 1.08, so 1.0 becomes 1.08 and back; the
	 * result is clamped to the min and max. An amount of 0 would give 0, which clamps to the
	 * minimum.
	 */
	private void scale(int amount) {
		double scale = fScale * (amount > 0 ? amount * SCALE_FACTOR : -amount / SCALE_FACTOR);
		if (scale > fMaxScale)
			scale = fMaxScale;
		if (scale < fMinScale)
			scale = fMinScale;
		fScale = scale;
	}

	public void keyReleased(KeyEvent e) {
		int newKeyCode = e.getKeyCode();
		if (newKeyCode == KeyEvent.VK_SPACE) {
			fSpace = false;
			fView.setCursor(Cursor.DEFAULT_CURSOR);
		}
	}

	public boolean isFocusable() {
		return true;
	}

	/**
	 * Rescale to original size.
	 */
	private void centerBoard() {
		fScale = fMinScale;
		fOffsetX = fVWidth / 2;
		fOffsetY = fVHeight / 2;
		fTargetX = fZone.x + fZone.width / 2;
		fTargetY = fZone.y + fZone.height / 2;
		updateViewport();
	}

	@Override
	public boolean isSource(Point p) {
		return false;
	}

	@Override
	public Object getObject(Point p) {
		return null;
	}

	@Override
	public String getSignature(Point p) {
		return "";
	}

	@Override
	public DADTrackAction getTracker(GraphicDevice device, Point p, Object object, String signature) {
		return null;
	}

	public boolean isTarget(Point p, Object o, Control source, String s) {
		return false;
	}

	public void dragOver(GraphicDevice device, Object object, String signature, Control source, Point p, int display, boolean target, boolean incontrol) {
		// Only drags started in this control scroll, one step per call while the point is in the
		// edge band.
		if (source == this) {
			if (canAutoScroll(p)) {
				scroll(getHScrollAmount(p), getVScrollAmount(p));
			}
		}
	}

	private void scroll(int amountX, int amountY) {
		// Same rule as dragging: no scrolling at the minimum scale.
		if (fScale == 1.0)
			return;
		// Amounts are screen pixels divided into map units: +10 at scale 2 moves the offset 5 map
		// units.
		int offsetX = (int) (fOffsetX + amountX / fScale);
		fOffsetX = offsetX;
		int offsetY = (int) (fOffsetY + amountY / fScale);
		fOffsetY = offsetY;
		updateViewport();
	}

	public boolean wantsContinuousDragOver() {
		return true;
	}

	@Override
	public void dropTarget(GraphicDevice g, Object o, String s, Control source, Point p) {

	}

	@Override
	public void cancelDrop(GraphicDevice g, Object o, String s, Point drag, Point drop, DADTrackAction tracker) {
		Log.logDebug("send back unit at " + drag);
		fDragging = false;
	}

	public void mouseMoved(MouseEvent e) {
		// Keeps the map point under the cursor for the debug overlay.
		fVP = hitVP(e.getPoint());
		fMouse = e.getPoint();
		Point p = e.getPoint();
		// A thread starts only when the cursor enters the edge band with none running; its
		// direction stays fixed to the entry point until the cursor leaves the band and the flag
		// is cleared.
		if (canAutoScroll(p) && !isAutoScrolling()) {
			startAutoScrolling(p);
		} else if (!canAutoScroll(p) && isAutoScrolling() && fAutoscroll.isAlive()) {
			stopAutoScrolling();
		}
	}

	public synchronized float getScale() {
		return (float) fScale;
	}

	public void mouseEnter(MouseEvent e) {
	}

	public void mouseExit(MouseEvent e) {
		if (isAutoScrolling() && fAutoscroll.isAlive()) {
			stopAutoScrolling();
		}
	}

	public synchronized boolean isAutoScrolling() {
		return fAutoScrolling;
	}

	public synchronized void startAutoScrolling(Point p) {
		fAutoscroll = new Thread(new AutoscrollRunnable(p));
		// Set before the thread starts so its loop condition sees true.
		fAutoScrolling = true;
		fAutoscroll.start();
	}

	public synchronized void stopAutoScrolling() {
		fAutoScrolling = false;
	}

	private boolean canAutoScroll(Point p) {
		// True within 30 pixels of any zone edge, or anywhere outside the zone.
		return p.x < fZone.x + AUTOSCROLL_SIZE || p.x > fZone.x + fZone.width - AUTOSCROLL_SIZE || p.y < fZone.y + AUTOSCROLL_SIZE || p.y > fZone.y + fZone.height - AUTOSCROLL_SIZE;
	}

	private int getHScrollAmount(Point p) {
		// Example for a zone at x 0 and width 1024: x 10 gives -10, x 1000 (past 994) gives +10,
		// anything between gives 0.
		return p.x < fZone.x + AUTOSCROLL_SIZE ? -AUTOSCROLL_AMOUNT : p.x > fZone.x + fZone.width - AUTOSCROLL_SIZE ? AUTOSCROLL_AMOUNT : 0;
	}

	private int getVScrollAmount(Point p) {
		return p.y < fZone.y + AUTOSCROLL_SIZE ? -AUTOSCROLL_AMOUNT : p.y > fZone.y + fZone.height - AUTOSCROLL_SIZE ? AUTOSCROLL_AMOUNT : 0;
	}
}
