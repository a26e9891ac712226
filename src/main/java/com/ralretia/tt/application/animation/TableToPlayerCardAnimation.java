/*
 * Animates the player taking a card from a table slot. The sprite starts at the table end point
 * for the slot, and the inherited toPlayerFrom moves it to the player end point for that card,
 * passing the callback along. prepare starts the move at once.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.views.GraphicDevice;

public class TableToPlayerCardAnimation extends CardPileCardAnimation
{
  private final TTTrainCarCard card;

  private int slot;

  private Runnable callback;

  public TableToPlayerCardAnimation(GameView view, TTTrainCarCard card, int slot, Runnable callback)
  {
    super(view);
    this.card = card;
    this.slot = slot;
    this.callback = callback;
  }

  @Override
  public void prepare(GraphicDevice g, int framnb)
  {
    // The inherited trainCardImage is set to this card's image before the end-point helpers run.
    trainCardImage = view.getTrainCardImage(card.getImageID());

    JOGLSprite cardSprite = new JOGLSprite(view.getTrainCardImage(card.getImageID()), ((TTSoloGameView)view).getTrainCardShadow(), new Point(0, 0));

    AbstractTicketPileCardAnimation.EndPoint src = createTableEndPoint(slot);
    // srcRect is anchored at the slot position and sized as the image times the view ratio times
    // the slot scale; e.g. a 100x150 image, ratio 1.0 and scale 0.8 give 80x120.
    srcRect = new Rectangle(src.getPosition().x, src.getPosition().y, (int)(trainCardImage.getWidth() * view.getScaleRatio() * src.getScale()), (int)(trainCardImage.getHeight() * view.getScaleRatio() * src.getScale()));
    AbstractTicketPileCardAnimation.EndPoint dst = createPlayerEndPoint(card);
    animations = this.toPlayerFrom(card, slot, src, dst, cardSprite, callback);
    animations.start();
  }

  /**
   * Nothing is released here.
   */
  @Override
  public void end(GraphicDevice g)
  {
  }

}
