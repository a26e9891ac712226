/*
 * Flies every train card of an opponent's hand from that opponent's end point to the card pile,
 * all inside one parallel sequence. Each card gets its own shadowed sprite and a fresh pair of end
 * points, and its animation from fromOpponentToPile starts 100 ms after the previous card's. The
 * sequence is started directly in prepare.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.game.Card;
import com.ralretia.gamelib.Point;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.ParallelSequence;
import com.ralretia.views.GraphicDevice;

import java.util.concurrent.TimeUnit;

/**
 * Special animation that shows the train card of the opponent leaving his pile and
 * rejoining the cards piles. All the cards forming the opponent hand are performed
 * as concurrent animation (parallel sequence). 
 * 
 */
public class OpponentToCardPileAnimation extends CardPileCardAnimation {
    
    private final Hand hand;
    private final int playerIndex;
    
    public OpponentToCardPileAnimation(GameView view, Hand hand, int playerIndex) {
        super(view);
        this.hand = hand;
        this.playerIndex = playerIndex;
    }
    
    public void prepare(GraphicDevice g, int framnb) {
      
        int delay = 0;
        
        ParallelSequence.Builder b = ParallelSequence.newBuilder();
        for(Card c : hand) {
            TTTrainCarCard card = (TTTrainCarCard) c;
            // The inherited trainCardImage field is overwritten on each pass, so after the loop it
            // holds the last card's image; an empty hand leaves it unchanged.
            trainCardImage = view.getTrainCardImage(card.getImageID());
        
            JOGLSprite cardSprite = new JOGLSprite(view.getTrainCardImage(card.getImageID()),
                    ((TTSoloGameView) view).getTrainCardShadow(),
                    new Point(0, 0));
            AbstractTicketPileCardAnimation.EndPoint src = createOpponentEndPoint(playerIndex);
            AbstractTicketPileCardAnimation.EndPoint dst = createCardPileEndPoint();
    
            // Delays start at 0 and grow by 100 ms per card; for example, the third card starts at
            // 200 ms.
            b.with(delay, TimeUnit.MILLISECONDS, fromOpponentToPile(card, src, dst, cardSprite));
            delay+=100;
        }
        
        // An empty hand yields a parallel sequence with no members.
        animations = b.build();
        animations.start();
    }

    public void end(GraphicDevice g) {
    }

}
