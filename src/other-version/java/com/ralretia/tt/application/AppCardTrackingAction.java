package com.ralretia.tt.application;

import com.ralretia.applet.DADTrackAction;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.applet.CardTrackingAction;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Drawn while a card is dragged. It paints the card image, or a given Pixmap, at the pointer
 * position minus the grab offset (tx, ty). When the view supplies a card shadow, the image is
 * drawn with it.
 */
public class AppCardTrackingAction
extends CardTrackingAction implements DADTrackAction
{
	private AbstractGameView fView;
	private Pixmap fImage;
	private ShadowPainter shadowPainter;
	private int fDx, fDy;
	private Pixmap shadow;

	public AppCardTrackingAction(Object o, AbstractGameView view, int tx, int ty)
	{
		fView = view;
		// Objects that are neither a card nor a Pixmap leave fImage unset.
		if (o instanceof TTTrainCarCard)
		{
			TTTrainCarCard c = (TTTrainCarCard) o;
			fImage = fView.getTrainCardImage(c.getImageID());
		}
		else if (o instanceof Pixmap)
		{
			fImage = (Pixmap) o;
		}
		// The view must be a TTSoloGameView, or this cast fails.
		shadow = ((TTSoloGameView)fView).getTrainCardShadow();
		fDx = tx;
		fDy = ty;
		shadowPainter = ShadowUtilities.newShadowPainter(7, 7);
	}

	public void release()
	{
	}

	public void drag(MouseEvent e, Point s, Point o, Point n)
	{
	}

	public void display(GraphicDevice g, MouseEvent e, Point s, Point o, Point n, int action, boolean candrop)
	{
		if (shadow != null)
		{
			shadowPainter.setScaleRatio(fView.getScaleRatio());
			// n is the current pointer, so subtracting the grab offset keeps the card under the
			// pointer where it was picked up.
			shadowPainter.paint(g.getGraphics(), fImage, shadow, n.x - fDx, n.y - fDy);
		}
		else
		{
			g.drawImage(fImage, n.x - fDx, n.y - fDy, null);
		}
		
	}

	public int getDx()
	{
		return(fDx);
	}

	public int getDy()
	{
		return(fDy);
	}
}
