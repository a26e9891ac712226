/*
 * Animates each card of a hand being drawn from the pile into the local player's hand, one card
 * after another. Each card is flipped face up at the pile, then moved to its hand position in 100
 * ms.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.Point;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.tt.application.animation.AbstractTicketPileCardAnimation.EndPoint;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.views.GraphicDevice;

/**
 * <p>
 * Description : Cards from the draw pile to the local player animation
 */
public class CardPileToPlayerAnimation extends CardPileCardAnimation {
	private final com.ralretia.tt.Hand hand;
	private final TTRoute route;
	
	public CardPileToPlayerAnimation(GameView view, com.ralretia.tt.Hand hand, TTRoute route) {
		super(view);
		this.hand = hand;
		this.route = route;
	}
	
	@Override
	public void prepare(GraphicDevice g, int framnb) {
		int delay = 0;
		
		SuccessiveSequence.Builder b = SuccessiveSequence.newBuilder();

		for( com.ralretia.game.Card c : hand ) {
			final TTTrainCarCard card = (TTTrainCarCard)(Object)c;
			
			// Must be set before createPlayerEndPoint, which scales by this image's width, and
			// before toPlayerFrom, which sizes the flip from it.
			trainCardImage = view.getTrainCardImage(card.getImageID());
			
			final JOGLSprite cardSprite = new JOGLSprite(view.getTrainCardImage(card.getImageID()), 
					((TTSoloGameView)view).getTrainCardShadow(), new Point(0, 0));
				
			final EndPoint src = createCardPileEndPoint();
			final EndPoint dst = createPlayerEndPoint(card);
		
			// The empty callback gives the move nothing extra to do at its end.
			b.with(toPlayerFrom(100, card, -1, src, dst, cardSprite, new Runnable() {
						public void run() {
						}
					}));
			
		}
		animations = b.build();
		
		animations.start();
	}
	
	@Override
	public void end(GraphicDevice g) {
		
	}
	
}
