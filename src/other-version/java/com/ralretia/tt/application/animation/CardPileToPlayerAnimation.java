/*
 * Animates each card of a hand moving from the card pile to the player's own hand area, one card
 * after another. Each move is built by toPlayerFrom with a 100 ms value and a Runnable that does
 * nothing. The moves are chained in a SuccessiveSequence, which is stored in the inherited
 * animations field and started; end does nothing.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.game.Card;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.SuccessiveSequence;

import java.awt.Point;

public class CardPileToPlayerAnimation extends CardPileCardAnimation {

	private final Hand hand;
	private final TTRoute route;
	
	public CardPileToPlayerAnimation(AbstractGameView view,
			Hand hand, TTRoute route) {
		super(view);
		this.hand = hand;
		this.route = route;
	}

	@Override
	public void prepare(GraphicDevice device, int frameNumber) {;
		int delay = 0;
		SuccessiveSequence.Builder builder = SuccessiveSequence.newBuilder();
		
		// The cast below requires every card to be a TTTrainCarCard, and the view cast requires a
		// TTSoloGameView; otherwise ClassCastException is thrown.
		for(Card handCard : hand) {
			final TTTrainCarCard card = (TTTrainCarCard) handCard;
		    trainCardImage = view.getTrainCardImage(card.getImageID());
		    final JOGLSprite cardSprite = new JOGLSprite(view.getTrainCardImage(card.getImageID()), ((TTSoloGameView) view).getTrainCardShadow(), new Point(0,0));
			AbstractTicketPileCardAnimation.EndPoint src = createCardPileEndPoint();
			// Unlike the opponent version, the destination is computed per card.
			AbstractTicketPileCardAnimation.EndPoint dst = createPlayerEndPoint(card);
			// The empty Runnable adds no work of its own to the move.
			builder.with(toPlayerFrom(100l, card, -1, src, dst, cardSprite, new Runnable() {
				@Override
				public void run() {
				}				
			}));
		}
		
		animations = builder.build();
		animations.start();
	}

	@Override
	public void end(GraphicDevice device) {
	}
}
