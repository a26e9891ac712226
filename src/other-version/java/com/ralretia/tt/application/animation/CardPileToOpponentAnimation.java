/*
 * Animates each card of a hand flying from the card pile to one opponent. prepare builds one
 * sprite per card, takes the pile and opponent end points from the inherited helpers, and gives
 * each move made by toOpponentFrom to a ParallelSequence. Each move starts 100 ms after the one
 * before it. The built sequence goes into the inherited animations field and is started at once;
 * end does nothing.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.game.Card;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.ParallelSequence;

import java.awt.Point;
import java.util.concurrent.TimeUnit;

public class CardPileToOpponentAnimation extends CardPileCardAnimation {

	/**
	 * Cards to animate, visited in iteration order, which also sets their start order.
	 */
	private final Hand hand;
	private final TTRoute route;
	/**
	 * Selects the opponent end point, which is the same for every card.
	 */
	private final int playerIndex;
	
	public CardPileToOpponentAnimation(AbstractGameView view,
			Hand hand, TTRoute route, int playerIndex) {
		super(view);
		this.hand = hand;
		this.route = route;
		this.playerIndex = playerIndex;
	}

	@Override
	public void prepare(GraphicDevice device, int frameNumber) {;
		// Start offset grows by 100 ms per card: the first card starts at 0, the third at 200, and
		// a hand of n cards starts its last move at (n-1)*100 ms.
		int delay = 0;
		ParallelSequence.Builder builder = ParallelSequence.newBuilder();
		
		for(Card handCard : hand) {
			// Every card in the hand must be a TTTrainCarCard; any other Card type throws
			// ClassCastException here.
			final TTTrainCarCard card = (TTTrainCarCard) handCard;
		    trainCardImage = view.getTrainCardImage(card.getImageID());
		    // The view must be a TTSoloGameView to supply the card shadow; any other view type
		    // throws ClassCastException.
		    final JOGLSprite cardSprite = new JOGLSprite(view.getTrainCardImage(card.getImageID()), ((TTSoloGameView) view).getTrainCardShadow(), new Point(0,0));
			AbstractTicketPileCardAnimation.EndPoint src = createCardPileEndPoint();
			AbstractTicketPileCardAnimation.EndPoint dst = createOpponentEndPoint(playerIndex);
			builder.with(delay, TimeUnit.MILLISECONDS, toOpponentFrom(card, -1, src, dst, cardSprite));
			delay += 100;
		}
		
		animations = builder.build();
		animations.start();
	}

	@Override
	public void end(GraphicDevice device) {
	}
}
