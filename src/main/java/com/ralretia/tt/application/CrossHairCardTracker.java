/*
 * Tracks a dragged train card. While the pointer is over the board control, it draws the card,
 * turned a quarter turn and shadowed, next to the pointer, plus a crosshair that pulses while a
 * drop is allowed. Off the board, it draws the card rotated around the pointer and restores a
 * cursor. Image sizes are multiplied by the view's scale ratio once, at construction, and
 * handedness read from preferences chooses the card's side and the touch offset. The pulse
 * animator loops until release() stops it.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.appcore.CardTrackingAction;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.controls.Control;
import com.ralretia.views.GraphicDevice;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;

public class CrossHairCardTracker extends CardTrackingAction {
	private GameView fView;
	private Pixmap crossHair;
	private Pixmap fImage;
	private int fDx;
	private int fDy;
	private int fHeight;
	private int crossHairHWidth;
	private int crossHairHHeight;
	private Control board;
	private Animator crossHairAnimation;
	private float crossHairScale = 1f;
	private ShadowPainter shadowPainter;
	private boolean rightHanded;
	
	public CrossHairCardTracker(Pixmap image, Pixmap crossHair, GameView view, int tx, int ty) {
		super();
		fView = view;
		fImage = image;
		fHeight = (int) (image.getHeight(null) *fView.getScaleRatio());
		fDx = tx;
		fDy = ty;
		this.crossHair = crossHair;
		// Half of the crosshair's size, already scaled, so paintCrossHair can center it on the
		// pointer by subtraction.
		crossHairHWidth = (int) (crossHair.getWidth()/2*fView.getScaleRatio());
		crossHairHHeight = (int) (crossHair.getHeight()/2*fView.getScaleRatio());
		board = view.getControlByName("board");
		
		// Animates crossHairScale between 0.75 and 1 over 250 ms, bouncing back and forth
		// indefinitely; the getter and setter below match that property name.
		crossHairAnimation = new Animator.Builder().
				setDuration(250, TimeUnit.MILLISECONDS).
				addTarget(PropertySetter.getTarget(this, "crossHairScale", 0.75f, 1f)).
				setRepeatBehavior(Animator.RepeatBehavior.REVERSE).
				setRepeatCount(Animator.INFINITE).
				setEndBehavior(Animator.EndBehavior.HOLD).
				build();
		
		shadowPainter = ShadowUtilities.newShadowPainter(7, 7);
		rightHanded = !TTAppPreferences.getInstance().getLeftHanded();
	}

	/**
	 * Must be called when tracking ends, because the pulse repeats without end.
	 */
	public void release() {
		crossHairAnimation.stop();
	}
	
	@Override
	public void display(GraphicDevice g, MouseEvent e, Point s, Point o, Point n, int action, boolean candrop) {
	  	// Draw exact image at the mouse position
  		shadowPainter.setScaleRatio(fView.getScaleRatio());
  		
		// The pulse starts only when dropping becomes possible and stops when it is not, so
		// repeated display calls do not restart it on every frame.
		if (!candrop && crossHairAnimation.isRunning()) {
			crossHairAnimation.stop();
		} else if (candrop && !crossHairAnimation.isRunning()) {
			crossHairAnimation.start();
		}

		if (board.getBounds().contains(n)) {
			paintCardWithShadow(g, n);
			paintCrossHair(g, n);
		} else {
			// Outside the board, rotate the train card by 90° around the pointer
  			AffineTransform tr = AffineTransform.getRotateInstance(Math.PI/2, n.x, n.y);
  			g.getGraphics().pushTransform(tr);
  			// The view must be a TTSoloGameView to supply the shadow image; the card is drawn
  			// offset by (fDx, fDy) in the frame turned around the pointer.
  			shadowPainter.paint(g.getGraphics(), fImage, ((TTSoloGameView) fView).getTrainCardShadow(), n.x-fDx, n.y-fDy);	
  			g.getGraphics().popTransform();
		}
	}

	protected void paintCrossHair(GraphicDevice g, Point n) {
		// For example, a half width of 20 at scale 0.75 puts x at n.x - 15 and draws the crosshair
		// 30 pixels wide, keeping it centered on n as it shrinks.
		int x = n.x-(int) (crossHairHWidth*crossHairScale);
		int y = n.y-(int) (crossHairHHeight*crossHairScale);
		g.drawImage(crossHair, x, y, (int) (2*crossHairHWidth*crossHairScale), (int) (2*crossHairHHeight*crossHairScale));
	}

	protected void paintCardWithShadow(GraphicDevice g, Point n) {
		AffineTransform tr = AffineTransform.getTranslateInstance(n.x, n.y);
		tr.rotate(Math.PI/2);
		if (rightHanded) {
			// For right-handed users, shifts the card by its scaled height across the rotated
			// frame, so it lies on the opposite side of the pointer from the left-handed layout.
			tr.translate(0, -fHeight);
		}
		g.getGraphics().pushTransform(tr);
		shadowPainter.paint(g.getGraphics(), fImage, ((TTSoloGameView) fView).getTrainCardShadow(), 0, 0);	
		g.getGraphics().popTransform();
	}	

	@Override
	public int getDx() {
		return fDx;
	}

	@Override
	public int getDy() {
		return fDy;
	}

	@Override
	public Point precisionOffset(MouseEvent e) {
		// For touch input the offset is fixed, and its horizontal sign is mirrored by handedness;
		// mouse input keeps the inherited offset.
		if (e.isTouch()) {
			if (rightHanded) {
				return new Point(-55, -70);
			} else {
				return new Point(55, -70);
			}
		} else {
			return super.precisionOffset(e);
		}
	}	
	
   @Override
    public void drag(MouseEvent e, Point s, Point o, Point n) {
         if (board.getBounds().contains(n)) {
        	// Over the board, the painted crosshair replaces the cursor; elsewhere, cursor 0 is
        	// set.
        	fView.hideCursor();
        } else {
       		fView.setCursor(0);
        }   			
    }

	public float getCrossHairScale() {
		return crossHairScale;
	}

	public void setCrossHairScale(float crossHairScale) {
		this.crossHairScale = crossHairScale;
	}
}
