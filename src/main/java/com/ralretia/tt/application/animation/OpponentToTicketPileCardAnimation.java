/*
 * Moves ticket backs from an opponent's area to the ticket pile. prepare runs the superclass
 * prepare first, before ticketBackImage is read here, then builds rectangles at both end points.
 * Each rectangle's size is the ticket-back image size times the view scale ratio times the end
 * point scale. The actual motion comes from buildAnimations with the source and destination
 * points.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.views.GraphicDevice;

/**
 * Special animation that shows the ticket cards of the opponent leaving his pile and
 * rejoining the ticket pile.
 * 
 */
public class OpponentToTicketPileCardAnimation extends AbstractTicketPileCardAnimation {
       
    private int	playerIndex;
    
    public OpponentToTicketPileCardAnimation(GameView view, int pidx, int number) {
        super(view, number);
        playerIndex = pidx;
    }
    
    public void prepare(GraphicDevice g, int framnb) {
    	super.prepare();
    	
        EndPoint dst = createTicketPileEndPoint();
        // For example, a 100 × 150 image at a ratio of 2 and a scale of 0.5 gives a 100 × 150 px
        // rectangle at the pile position.
        dstRect = new Rectangle(dst.getPosition().x, dst.getPosition().y, (int) (ticketBackImage.getWidth() * view.getScaleRatio() * dst.getScale()), (int) (ticketBackImage.getHeight() * view.getScaleRatio() * dst.getScale()));
        
        EndPoint src = createOpponentEndPoint(playerIndex);
        srcRect = new Rectangle(src.getPosition().x, src.getPosition().y, (int) (ticketBackImage.getWidth() * view.getScaleRatio() * src.getScale()), (int) (ticketBackImage.getHeight() * view.getScaleRatio() * src.getScale()));

    	// The source is the opponent's end point and the destination is the ticket pile.
    	buildAnimations(src, dst);
    }

    public void end(GraphicDevice g) {
    }

}
