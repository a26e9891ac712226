/*
 * Animates a number of ticket cards from the ticket pile to the area of one opponent, given by
 * player index. prepare runs the base class preparation, then resolves the pile end point and the
 * opponent end point. It sizes rectangles from the ticket back image and passes the two points to
 * the base class, which builds and starts the animations.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.tt.applet.AbstractGameView;

import java.awt.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TicketPileToOpponentCardAnimation extends AbstractTicketPileCardAnimation {
	private static final Logger  log = LoggerFactory.getLogger(TicketPileToOpponentCardAnimation.class);

	private Rectangle srcRect;
	private Rectangle dstRect;
	private Runnable callback;
	private int playerIndex;
	
	public TicketPileToOpponentCardAnimation(AbstractGameView view, int pidx, int number) {
		super(view, number);
		this.playerIndex = pidx;
	}

	public void prepare(GraphicDevice g, int framnb) {
		// Called before ticketBackImage is read for sizing below.
		super.prepare();
		
		EndPoint src = createTicketPileEndPoint();
		// Size equals the ticket back size times the view scale ratio times the end point scale. A
		// 100 by 60 image at ratio 0.5 and scale 2 gives 100 by 60.
		srcRect = new Rectangle(src.getPosition().x, src.getPosition().y, (int)(ticketBackImage.getWidth()*view.getScaleRatio()*src.getScale()), (int)(ticketBackImage.getHeight()*view.getScaleRatio()*src.getScale()));

		EndPoint dst = createOpponentEndPoint(playerIndex);
		dstRect = new Rectangle(dst.getPosition().x, dst.getPosition().y, (int)(ticketBackImage.getWidth()*view.getScaleRatio()*dst.getScale()), (int)(ticketBackImage.getHeight()*view.getScaleRatio()*dst.getScale()));

		// Only the two end points are passed on; the rectangles are not.
		buildAnimations(src, dst);
	}

	public void end(GraphicDevice g) {
	}

	@Override
	public void display(GraphicDevice g, int frame, int display) {
		super.display(g, frame, display);
	}

}
