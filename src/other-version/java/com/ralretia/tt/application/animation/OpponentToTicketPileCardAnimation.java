/*
 * Animates ticket cards from an opponent's area to the ticket pile. The inherited preparation, end
 * points and buildAnimations do the work; this class only supplies the opponent as the source.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.tt.applet.AbstractGameView;

import java.awt.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpponentToTicketPileCardAnimation extends AbstractTicketPileCardAnimation {

  private static final Logger log = LoggerFactory
      .getLogger(OpponentToTicketPileCardAnimation.class);

  private Rectangle srcRect;
  private Rectangle dstRect;

  @SuppressWarnings("unused")
  private Runnable callback;

  private int playerIndex;

  public OpponentToTicketPileCardAnimation(final AbstractGameView view, final int pidx,
      final int number) {
    super(view, number);
    playerIndex = pidx;
  }

  @Override
  public void prepare(final GraphicDevice g, final int framnb) {

    // Runs before the rectangles below, which read ticketBackImage.
    super.prepare();

    final EndPoint dst = createTicketPileEndPoint();

    // Each size is the ticket back size times the view scale ratio times the end point scale,
    // truncated: width 100, ratio 0.8 and scale 0.5 give 40.
    dstRect = new Rectangle(
        dst.getPosition().x,
        dst.getPosition().y,
        (int) (ticketBackImage.getWidth() * view.getScaleRatio() * dst.getScale()),
        (int) (ticketBackImage.getHeight() * view.getScaleRatio() * dst.getScale()));
    final EndPoint src = createOpponentEndPoint(playerIndex);
    srcRect = new Rectangle(src.getPosition().x, src.getPosition().y,
        (int) (ticketBackImage.getWidth() * view.getScaleRatio() * src.getScale()),
        (int) (ticketBackImage.getHeight() * view.getScaleRatio() * src.getScale()));
    buildAnimations(src, dst);

  }

  @Override
  public void end(final GraphicDevice g) {
  }

  @Override
  public void display(final GraphicDevice g, final int frame, final int display) {
    super.display(g, frame, display);
  }

}
