/*
 * Draws a dragged train card, or a given image, under the pointer during drag and drop. It keeps
 * the grab point fixed relative to the image and adds a shadow when the view supplies one.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.CardTrackingAction;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;

public class AppCardTrackingAction extends CardTrackingAction implements DADTrackAction
{
	private GameView fView;
	private Pixmap fImage;
	private ShadowPainter shadowPainter;
	private int 			fDx, fDy;
  private Pixmap shadow;
	
	/**
	 * tx and ty are the grab offset inside the image; an object that is neither a card nor a
	 * pixmap leaves no image, and the view must be a TTSoloGameView for the shadow lookup.
	 */
	public AppCardTrackingAction(Object o, GameView view, int tx, int ty)
	{
		this.fView = view;
		if (o instanceof TTTrainCarCard) {
			TTTrainCarCard c = (TTTrainCarCard)o;
			fImage = fView.getTrainCardImage(c.getImageID());
		} else if (o instanceof Pixmap) {
		  fImage = (Pixmap)o;
		}

    shadow = ((TTSoloGameView)fView).getTrainCardShadow();
		fDx = tx;
		fDy = ty;
    this.shadowPainter = ShadowUtilities.newShadowPainter(7, 7);
	}
	

	public void release()
	{
	}
	

	public void display(GraphicDevice g, MouseEvent e, Point s, Point o, Point n, int action, boolean candrop)
	{
	  if (shadow != null) {
      shadowPainter.setScaleRatio(fView.getScaleRatio());
      // Subtracting the grab offset keeps the point the user grabbed under the pointer at n.
      shadowPainter.paint(g.getGraphics(), this.fImage, shadow, n.x - fDx, n.y - fDy);
	  }
	  else {
      g.drawImage(fImage, n.x - fDx, n.y - fDy);
	  }
	}
	
	public void drag(MouseEvent e, Point s, Point o, Point n)
	{	
	}
	

  /**
   * Offset of the grab point within the dragged image
   */
  public int getDx() {
    return fDx;
  }
  
  public int getDy() {
    return fDy;
  }

}
