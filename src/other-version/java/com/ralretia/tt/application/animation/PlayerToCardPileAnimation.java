/*
 * Sends every card in the hand, one after another, from its hand position to the card pile: each
 * card gets its own sprite and a 400 ms player-to-pile move, chained in one SuccessiveSequence
 * that prepare stores in animations and starts.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.game.Card;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.tt.application.animation.AbstractTicketPileCardAnimation.EndPoint;
import com.ralretia.ui.animations.SuccessiveSequence;

import java.awt.Point;

public class PlayerToCardPileAnimation extends
		CardPileCardAnimation {

	private final Hand hand;

	public PlayerToCardPileAnimation(AbstractGameView view, Hand hand) {
		super(view);
		this.hand = hand;
	}

	@Override 
	public void prepare(GraphicDevice g, int framnb) {
		int delay = 0;
		
		SuccessiveSequence.Builder b = SuccessiveSequence.newBuilder();

		for (Card c: hand) {
			TTTrainCarCard card = (TTTrainCarCard) c;
			// trainCardImage is set to the current card's image before the end points are made, so
			// helpers that read that field see this card.
			this.trainCardImage = view.getTrainCardImage(card.getImageID());
			final JOGLSprite cardSprite = new JOGLSprite(view.getTrainCardImage(card.getImageID()), ((TTSoloGameView)view).getTrainCardShadow(),new Point(0,0));
			EndPoint src = createPlayerEndPoint(card);
			EndPoint dst = createCardPileEndPoint();
			// Chained successively, so a hand of n cards takes n moves of 400 ms each; the
			// callback does nothing.
			b.with(fromPlayerToPile(400, card, src, dst, cardSprite, new Runnable() {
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
