/*
 * Draws a dragged card so it follows the pointer at 75% opacity, and swaps in a red-tinted copy
 * while the current spot refuses the drop. The constructor picks both images from the dragged
 * object. display runs on each update, and release must be called when the drag ends so that an
 * image created here is flushed.
 */
package com.ralretia.tt.appcore;

import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

public class CardTrackingAction implements DADTrackAction {
    protected View fView;
    /**
     * fRedImage replaces fImage only while a drop is refused; if it is null, display falls back to
     * fImage.
     */
    protected Pixmap fImage, fRedImage;
    /**
     * fDx and fDy are the grab point inside the image, subtracted from the pointer so the card
     * keeps its offset; grabbed at (10, 20) with the pointer at (300, 200), the image is drawn at
     * (290, 180).
     */
    protected int fDx, fDy, fWidth, fHeight;
    protected boolean fDispose;

    public CardTrackingAction() {
    }
    public CardTrackingAction(Object pix, View view, int tx, int ty) {
        fView = view;
        if (pix instanceof TTTrainCarCard) {
            TTTrainCarCard card = (TTTrainCarCard) pix;
            fImage = ((GameView)fView).getTransparentTrainCardImage(card.getImageID());
            fWidth = fImage.getWidth(null);
            fHeight = fImage.getHeight(null);
            fRedImage = ((GameView)fView).getRedTrainCardImage(card.getImageID());
            // Train card images belong to the view, so release leaves them alone.
            fDispose = false;
        } else if (pix instanceof Pixmap) {
            Pixmap pixmap = (Pixmap) pix;
            fImage = pixmap;
            fWidth = pixmap.getWidth(null);
            fHeight = pixmap.getHeight(null);
            fRedImage = GameHelper.redify(pixmap);
            // The red copy was created here by redify, so release flushes it.
            fDispose = true;
        }
        fDx = tx;
        fDy = ty;
    }
    @Override
    public void release() {
        if (fDispose) fRedImage.flush();
    }
    @Override
    public void drag(MouseEvent e, Point startPos, Point dragOffset, Point position) {
    }
    @Override
    public void display(GraphicDevice device, MouseEvent e, Point startPos, Point dragOffset, Point position, int action, boolean canDrop) {
        // An action of 0 draws nothing.
        if (action!=0) {
            if (!canDrop && fRedImage!=null) device.drawTranslucent(fRedImage, position.x-fDx, position.y-fDy, 0.75f);
            else device.drawTranslucent(fImage, position.x-fDx, position.y-fDy, 0.75f);
        }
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
        return new Point();
    }
}
