/*
 * Animates each card of a hand travelling from the draw pile to an opponent's card slot. The moves
 * run in parallel with start offsets 100 ms apart. With three cards they start at 0, 100 and 200
 * ms, and at 550 ms each the last one ends at 750 ms.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.Point;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.tt.application.animation.AbstractTicketPileCardAnimation.EndPoint;
import com.ralretia.ui.animations.ParallelSequence;
import com.ralretia.views.GraphicDevice;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Description : Cards from the draw pile to an opponent animation
 */
public class CardPileToOpponentAnimation extends CardPileCardAnimation {
	private final com.ralretia.tt.Hand hand;
	private final TTRoute route;
	private final int playerIndex;
	
	public CardPileToOpponentAnimation(GameView view, com.ralretia.tt.Hand hand, TTRoute route, final int playerIndex) {
		super(view);
		this.hand = hand;
		this.route = route;
		this.playerIndex = playerIndex;
	}
	
	@Override
	public void prepare(GraphicDevice g, int framnb) {
		int delay = 0;
		
		ParallelSequence.Builder b = ParallelSequence.newBuilder();

		for( com.ralretia.game.Card c : hand ) {
			final TTTrainCarCard card = (TTTrainCarCard)(Object)c;
			
			// Must be set before the end points are computed, because createOpponentEndPoint
			// scales by this image's width.
			trainCardImage = view.getTrainCardImage(card.getImageID());
			
			final JOGLSprite cardSprite = new JOGLSprite(view.getTrainCardImage(card.getImageID()), 
					((TTSoloGameView)view).getTrainCardShadow(), new Point(0, 0));
				
			final EndPoint src = createCardPileEndPoint();
			final EndPoint dst = createOpponentEndPoint(playerIndex);
				
			b.with(delay, TimeUnit.MILLISECONDS, toOpponentFrom(card, -1, src, dst, cardSprite));
			delay += 100;
		}
		animations = b.build();

		animations.start();
	}
	
	@Override
	public void end(GraphicDevice g) {
		
	}
	
}
