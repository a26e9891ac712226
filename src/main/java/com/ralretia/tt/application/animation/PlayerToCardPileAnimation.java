/*
 * Sends every card in the given hand from its player end point to the card pile. Each card gets a
 * 400 ms fromPlayerToPile step, and all the steps are chained in one SuccessiveSequence that
 * starts immediately. The per-card callback is empty and end does nothing.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.game.Card;
import com.ralretia.gamelib.Point;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.views.GraphicDevice;

public class PlayerToCardPileAnimation extends CardPileCardAnimation
{

  private final Hand hand;

  public PlayerToCardPileAnimation(GameView view, Hand hand)
  {
    super(view);
    this.hand = hand;
  }

  @Override
  public void prepare(GraphicDevice g, int framnb)
  {
    int delay = 0;
    SuccessiveSequence.Builder b = SuccessiveSequence.newBuilder();
    for (Card c : hand)
    {
      TTTrainCarCard card = (TTTrainCarCard)c;
      // The inherited trainCardImage is overwritten for each card, so helpers that read it during
      // this iteration see the current card's image.
      trainCardImage = view.getTrainCardImage(card.getImageID());
      JOGLSprite cardSprite = new JOGLSprite(view.getTrainCardImage(card.getImageID()), ((TTSoloGameView)view).getTrainCardShadow(), new Point(0, 0));
      AbstractTicketPileCardAnimation.EndPoint src = createPlayerEndPoint(card);
      AbstractTicketPileCardAnimation.EndPoint dst = createCardPileEndPoint();
      // The completion action is a no-op; nothing has to happen when a card reaches the pile.
      b.with(fromPlayerToPile(400, card, src, dst, cardSprite, new Runnable() {
        @Override
        public void run()
        {
        }
      }));
    }
    animations = b.build();
    animations.start();
  }

  @Override
  public void end(GraphicDevice g)
  {

  }

}
