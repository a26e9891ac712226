/*
 * Animates a number of ticket cards, shown by their back image, from the ticket pile to the area
 * of one opponent. prepare calls super.prepare() first. It then sizes the source and destination
 * rectangles from ticketBackImage, scaled by the view ratio and each endpoint's scale, and passes
 * both endpoints to buildAnimations.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.views.GraphicDevice;

public class TicketPileToOpponentCardAnimation extends AbstractTicketPileCardAnimation
{
  /**
   * Chooses which opponent's endpoint is the destination.
   */
  private int playerIndex;

  public TicketPileToOpponentCardAnimation(GameView view, int pidx, int number)
  {
    super(view, number);
    this.playerIndex = pidx;
  }

  public void prepare(GraphicDevice g, int framnb)
  {
    super.prepare();
    EndPoint src = createTicketPileEndPoint();
    srcRect = new Rectangle(src.getPosition().x, src.getPosition().y,
      (int)(ticketBackImage.getWidth() * view.getScaleRatio() * src.getScale()),
      (int)(ticketBackImage.getHeight() * view.getScaleRatio() * src.getScale()));
    EndPoint dst = createOpponentEndPoint(playerIndex);
    dstRect = new Rectangle(dst.getPosition().x, dst.getPosition().y,
      (int)(ticketBackImage.getWidth() * view.getScaleRatio() * dst.getScale()),
      (int)(ticketBackImage.getHeight() * view.getScaleRatio() * dst.getScale()));
    buildAnimations(src,dst);
  }

  public void end(GraphicDevice g)
  {
  }
}
