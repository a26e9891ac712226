/*
 * Animates the local player claiming a route. Each card in the hand becomes a sprite with a start
 * point, and the inherited cardsAnimation builds the card moves from those sprites and the board.
 * The score animation comes next, then a mountain-crash sequence when the route has mountain
 * spots. A final step replaces the route's ghost track with a track in the player's color. prepare
 * builds the whole sequence and starts it at once.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.game.Card;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.AppPlayerControl;
import com.ralretia.tt.application.BoardControl;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.controls.Control;
import com.ralretia.views.GraphicDevice;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

public class PlayerClaimRouteAnimation extends ClaimRouteAnimation
{

  private Point cardSource;

  private TTTrainCarCard card;

  public PlayerClaimRouteAnimation(GameView view, Hand hand, TTRoute route, TTTrainCarCard card, Point cardSrc)
  {
    super(view, hand, route);
    cardSource = cardSrc;
    this.card = card;
  }

  @Override
  public void prepare(GraphicDevice g, int framnb)
  {
    // Image 0 is only the size reference for the scale maths below; each sprite still draws its
    // own card's image.
    Pixmap trainCardImage = view.getTrainCardImage(0);

    AppPlayerControl pc = (AppPlayerControl)view.getControlByName("player");

    List<AbstractTicketPileCardAnimation.EndPoint> src = Lists.newArrayList();
    List<JOGLSprite> cards = Lists.newArrayList();

    for (Card c : hand.getCards())
    {
      cards.add(new JOGLSprite(view.getTrainCardImage(((TTTrainCarCard)c).getImageID()), ((TTSoloGameView)view).getTrainCardShadow(), new Point(0, 0)));
      // The played card starts at cardSource at scale 1.0, and so does every card when there is no
      // player control. Every other card starts at the top right corner of the slot where a new
      // card of its kind would go.
      if (pc != null && c != card)
      {
        Rectangle absolutePositionForNewCard = pc.getAbsolutePositionForNewCard((TTTrainCarCard)c);
        Point p = new Point();
        // right column
        p.x = absolutePositionForNewCard.x + absolutePositionForNewCard.width;
        // top of slot.
        p.y = absolutePositionForNewCard.y;
        // The slot height is divided by the scaled image width; e.g. a 60-pixel slot and a
        // 100-pixel image at ratio 1.2 give 0.5.
        double srcScale = absolutePositionForNewCard.height / (trainCardImage.getWidth() * view.getScaleRatio());
        src.add(new AbstractTicketPileCardAnimation.EndPoint(p, srcScale));
      }
      else
      {
        src.add(new AbstractTicketPileCardAnimation.EndPoint(cardSource, 1.0));
      }

    }

    int playerIndex = game.getMeIndex();
    BoardControl board = (BoardControl)view.getControlByName("board");
    int playerColor = game.getPlayerColorByIndex(playerIndex);

    SuccessiveSequence.Builder animationBuilder = cardsAnimation(cards, src, board, playerColor, trainCardImage);

    SuccessiveSequence scoreSequence = animateScore(board);

    animationBuilder.with(scoreSequence);

    // The crash sequence is added only for routes with at least one mountain spot, and it is tied
    // to the same score end point as the score animation.
    if (route.nbrMountainX() > 0)
    {

      SuccessiveSequence.Builder mountainRouteCrash = animateMountainRouteCrash(board, playerColor, 0, scoreEndPoint());
      animationBuilder.with(mountainRouteCrash);
    }

    // This 600 ms step is added last and does its work only in end. The board therefore swaps the
    // ghost track for the real colored track after the steps added before it.
    SuccessiveSequence donePlacingCars = SuccessiveSequence.newBuilder().with(new Animator.Builder().addTarget(new TimingTargetAdapter() {
      @Override
      public void end(Animator source)
      {
        int playerColor = game.getPlayerColorByIndex(playerIndex);
        board.removeGhostTrack(route);
        board.addTrack(route, playerColor);
      }
    }).setDuration(600, TimeUnit.MILLISECONDS)).build();
    animationBuilder.with(donePlacingCars);
    animations = animationBuilder.build();
    animations.start();
  }

  @Override
  public Point getPlayerCarsReserveLocation()
  {
    // The reserve point is 40 pixels above the top-left corner of the trains counter.
    Control myHand = view.getControlByName("my.trains.counter");
    Point location = myHand.getBounds().getLocation();
    location.y -= 40;
    return location;
  }

  @Override
  protected Rectangle getCardHandZone()
  {
    // This returns the score counter's bounds, or null when that control is absent, so callers
    // must allow for null.
    Control pc = view.getControlByName("my.score.counter");
    if (pc != null) return pc.getBounds();
    return null;
  }

}
