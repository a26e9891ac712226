/*
 * Animates drawn train cards from the train card pile into the tunnel control. Each card flips at
 * the pile's position and then moves and shrinks into its own slot in the tunnel. prepare must run
 * first: it clears the tunnel's sprites and loads the card image that all sizing depends on. It
 * then computes the source rectangle and builds and starts the whole animation. The cards run in
 * parallel, each starting 250 ms after the previous one. Once all have landed, a 300 ms pause ends
 * by handing the sprites back to the tunnel control.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.AppTunnelControl;
import com.ralretia.tt.application.animation.AbstractTicketPileCardAnimation.EndPoint;
import com.ralretia.ui.animations.ParallelSequence;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.controls.Control;
import com.ralretia.views.GraphicDevice;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreeTunnelCardsFromPileAnimation extends CardAnimation
{
  private static final Logger log = LoggerFactory.getLogger(ThreeTunnelCardsFromPileAnimation.class);
  private int slot;
  private final List<TTTrainCarCard> cards;
  private Pixmap trainCardImage;

  public ThreeTunnelCardsFromPileAnimation(GameView view, List<TTTrainCarCard> cards)
  {
    super(view);
    this.cards = cards;
  }

  public void prepare(GraphicDevice g, int framnb)
  {
    final double maxScale = 1.1;
    AppTunnelControl tunnel = (AppTunnelControl)view.getControlByName("tunnel");
    if (tunnel != null)
    {
      tunnel.resetSprites();
    }
    // This must be loaded before the pile endpoint is created, because that endpoint divides by
    // this image's width.
    trainCardImage = view.getTrainCardImage(0);
    EndPoint src = createDrawCardPileEndPoint();
    // The source rectangle sits at the pile's top-left corner. Its size is the image size times
    // the view scale ratio times the pile scale.
    srcRect = new Rectangle(src.getPosition().x, src.getPosition().y,
      (int)(trainCardImage.getWidth() * view.getScaleRatio() * src.getScale()),
      (int)(trainCardImage.getHeight() * view.getScaleRatio() * src.getScale()));
    buildAnimations(src);
  }

  private void buildAnimations(EndPoint src)
  {
    // build the sequence.
    // For each train card, the sequence is
    // - a card animation: flip animation + move to
    // The cards run in parallel, each one delayed according to its position in the list.

    int delay = 0;
    // Stagger between card starts: with three cards they begin at 0, 250 and 500 ms.
    int dDelay = 250;
    ParallelSequence.Builder animationsB = ParallelSequence.newBuilder();
    int i = 0;
    for (TTTrainCarCard card : cards)
    {
      animationsB.with(delay, TimeUnit.MILLISECONDS, buildAnimation(card, src, i++));
      delay += dDelay;
    }
    // The parallel group of card animations runs first. A 300 ms animator follows, and only its
    // end returns the sprites to the tunnel, so the tunnel sees them only after every card has
    // arrived.
    animations = SuccessiveSequence.newBuilder()
      .with(animationsB.build())
      .with(new Animator.Builder().setDuration(300, TimeUnit.MILLISECONDS).addTarget(new TimingTargetAdapter() {
        @Override
        public void end(Animator source)
        {
          AppTunnelControl tunnel = (AppTunnelControl)view.getControlByName("tunnel");
          if (tunnel != null)
          {
            tunnel.setSprites(sprites);
          }
        }
      }).build())
      .build();
    animations.start();
  }

  private Sequence buildAnimation(TTTrainCarCard card, EndPoint src, int nb)
  {
    final double maxScale = 1.1;
    final JOGLSprite backSprite = createCardBackSprite();
    final JOGLSprite cardSprite = createCardSprite(card);
    final EndPoint dst = createTunnelEndPoint(nb);

    // Move step: the location goes to the tunnel slot and the scale goes from 1.1 down to the slot
    // scale over 200 ms, easing in and out.
    SuccessiveSequence.Builder sb = SuccessiveSequence.newBuilder()
      .with(new Animator.Builder()
        .addTarget(
          PropertySetter.getTargetTo(cardSprite, "location", dst.getPosition()))
        .addTarget(
          PropertySetter.getTarget(cardSprite, "scale", maxScale, dst.getScale()))
        .addTarget(DebugTarget("move to position "+nb))
        .setDuration(200, TimeUnit.MILLISECONDS)
        .setInterpolator(new AccelerationInterpolator(0.2, 0.2)));

    // The flip starts at the pile position and scale. It is built with the unscaled image size.
    FlipCardAnimation flip = createFlipAnimation(cardSprite, backSprite, src.getPosition(), src.getScale(), 200);
    flip.build(trainCardImage.getWidth(), trainCardImage.getHeight());

    // Steps for one card, in order: a 1 ms log marker, the flip, the move into the tunnel, then
    // another 1 ms log marker.
    return SuccessiveSequence.newBuilder()
      .with(new Animator.Builder().
        addTarget(DebugTarget("animating: "+nb)).setDuration(1, TimeUnit.MILLISECONDS))
      .with(flip.getAnimations())
      .with(sb)
      .with(new Animator.Builder().
        addTarget(DebugTarget("end animating: "+nb)).setDuration(1, TimeUnit.MILLISECONDS))
      .build();
  }

  /**
   * Returns a target that logs the given name at debug level when an animator begins and again
   * when it ends.
   */
  private TimingTarget DebugTarget(final String name)
  {
    return new TimingTargetAdapter() {
      @Override
      public void begin(Animator source)
      {
        log.debug("{} start", name);
      }

      @Override
      public void end(Animator source)
      {
        log.debug("{} end", name);
      }
    };
  }

  /**
   * Uses the pile control's top-left corner. The scale is the pile width over the scaled image
   * width: a 100 px pile, a 200 px image and ratio 0.5 give 1.0. With no pile control, it uses the
   * origin and scale 1.0.
   */
  public EndPoint createDrawCardPileEndPoint()
  {
    Point point = new Point();

    double scale = 1.0;
    Control ticketPile = view.getControlByName("train.cards.pile");
    if (ticketPile != null)
    {
      Rectangle btable = ticketPile.getBounds();
      point.x = btable.x;
      point.y = btable.y;
      scale = btable.getWidth() / (trainCardImage.getWidth() * view.getScaleRatio());
    }
    return new EndPoint(point, scale);
  }

  protected EndPoint createTunnelEndPoint(int nb)
  {
    Point point = new Point();

    double scale = 1.0;
    Control tunnel = view.getControlByName("tunnel");

    if (tunnel != null)
    {
      Rectangle btable = tunnel.getBounds();
      // The scale makes a card exactly as wide as the tunnel control.
      scale = btable.getWidth() / (trainCardImage.getWidth() * view.getScaleRatio());
      int cardHeight = (int)(trainCardImage.getHeight() * view.getScaleRatio() * scale);
      // The cards span the tunnel's height with equal gaps, and index 0 sits at the bottom.
      // Example: height 300, card height 80 and three cards give a gap of (300-240)/2 = 30 and a
      // step of 110. Index 0 then lands at y+220, index 1 at y+110 and index 2 at y.
      point.y = btable.y + ((btable.height - cards.size()*cardHeight)/(cards.size()-1) + cardHeight) * (cards.size()-1-nb);
      point.x = btable.x;
    }

    return new EndPoint(point, scale);
  }

  public void end(GraphicDevice g)
  {
  }
}
