/*
 * Sends every card in an opponent's hand from the opponent's area to the card pile. One flight
 * starts every 100 ms in hand order, and all flights share one parallel sequence started from
 * prepare. An empty hand builds an empty sequence.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.game.Card;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.ParallelSequence;

import java.awt.Point;
import java.util.concurrent.TimeUnit;

public class OpponentToCardPileAnimation extends CardPileCardAnimation {

  private final int playerIndex;
  private final Hand hand;

  public OpponentToCardPileAnimation(final AbstractGameView view, final Hand hand, final int playerIndex) {
    super(view);

    this.hand = hand;
    this.playerIndex = playerIndex;
  }

  @Override
  public void prepare(final GraphicDevice g, final int framnb) {

    int delay = 0;
    final ParallelSequence.Builder b = ParallelSequence.newBuilder();
    for (final Card c : hand) {
      final TTTrainCarCard card = (TTTrainCarCard) c;
      // Overwrites the inherited image field on each pass, so after the loop it holds the last
      // card's image.
      trainCardImage = view.getTrainCardImage(card.getImageID());

      final JOGLSprite cardSprite = new JOGLSprite(
          view.getTrainCardImage(card.getImageID()), ((TTSoloGameView) view).getTrainCardShadow(),
          new Point(0, 0));

      // Both end points are computed again for every card, with the same arguments each time.
      final AbstractTicketPileCardAnimation.EndPoint src = createOpponentEndPoint(playerIndex);
      final AbstractTicketPileCardAnimation.EndPoint dst = createCardPileEndPoint();

      b.with(delay, TimeUnit.MILLISECONDS, fromOpponentToPile(card, src, dst,
          cardSprite));
      // Staggers the starts: three cards begin at 0, 100 and 200 ms.
      delay += 100;
    }

    animations = b.build();
    animations.start();
  }

  @Override
  public void end(final GraphicDevice g) {
  }
}
