/*
 * Animates an opponent laying trains on a route. One card per sub-train flies from the opponent's
 * card slot onto its segment of the board, then the cards fade while the route highlight in the
 * player's colour fades in. If success is true and the route is not a tunnel, a "+score" number
 * then pops up over the route, moves to the opponent's score slot and fades out. prepare builds
 * every sprite and step and starts them at once. The success flag decides whether a ghost track is
 * added, whether it is removed after the fade, and whether the score steps are queued.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.game.Card;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.Train;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.applet.TTGame;
import com.ralretia.tt.application.AppOtherPlayersControl;
import com.ralretia.tt.application.BoardControl;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.ParallelSequence;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.util.Utilities;
import com.google.common.collect.Lists;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpponentClaimRouteAnimation extends CardAnimation {

  private static final Logger log = LoggerFactory
      .getLogger(OpponentClaimRouteAnimation.class);

  private Rectangle srcRect;
  private Rectangle dstRect;

  @SuppressWarnings("unused")
  private Runnable callback;

  /**
   * Read by prepare and by the animator callbacks when they fire, so it must be set before prepare
   * runs.
   */
  protected boolean success;

  /**
   * Picks the opponent's block in the "other" control and the colour used for highlights and
   * tracks.
   */
  private int playerIndex;

  private Hand hand;

  private TTRoute route;

  private TTGame game;

  public OpponentClaimRouteAnimation(final AbstractGameView view,
      final Hand hand, final TTRoute route, final int pidx) {
    super(view);
    this.hand = hand;
    this.route = route;
    playerIndex = pidx;
    game = view.getGame();
    success = true;
  }

  @Override
  public void prepare(final GraphicDevice g, final int framnb) {

    // Image 0 serves only as a width reference for both source and destination scales.
    final Pixmap trainCardImage = view.getTrainCardImage(0);
    final List<JOGLSprite> cards = Lists.newArrayList();

    // Builds one sprite per hand card, in hand order. The i-th card is sent to the i-th sub-train,
    // so the hand must hold at least as many cards as the route has sub-trains, or cards.get(i)
    // throws.
    for (final Card c : hand.getCards()) {
      cards.add(new JOGLSprite(view
          .getTrainCardImage(((TTTrainCarCard) c).getImageID()),
            ((TTSoloGameView) view).getTrainCardShadow(), new Point(0, 0)));
    }

    // Compute starting point by sizing the cardback
    Point src = new Point();
    // Without an "other" control, cards start at (0,0) with scale 1.0.
    double srcScale = 1.0;
    final AppOtherPlayersControl pc = (AppOtherPlayersControl) view
        .getControlByName("other");
    if (pc != null) {

      final Rectangle cardZone = pc
          .getPart(new AppOtherPlayersControl.OpponentBlock(playerIndex,
                AppOtherPlayersControl.OpponentBlock.SubPart.cardSlot));
      src.x = cardZone.x;
      src.y = cardZone.y;
      // Makes the card as wide as the slot: a slot width of 60, an image width of 120 and a scale
      // ratio of 0.5 give 60 / (120 * 0.5) = 1.0.
      srcScale = cardZone.width
          / (trainCardImage.getWidth() * view.getScaleRatio());
      srcRect = new Rectangle(cardZone);
    }
    final ParallelSequence.Builder pb = ParallelSequence.newBuilder();
    final ParallelSequence.Builder fadePb = ParallelSequence.newBuilder();
    final BoardControl board = (BoardControl) view.getControlByName("board");

    board.getLocation(route);
    int i = 0;
    // Each sub-train gets a flight animator and a fade animator. All are placed at offset 0 in
    // their parallel groups, so the cards fly together and then fade together.
    for (final Train t : route.getSubTrains()) {
      final double angle = board.getAngle(route, t);

      final Rectangle bounds = board.getRouteBounds(route, t);
      dstRect = new Rectangle(bounds);
      final JOGLSprite sprite = cards.get(i);
      sprite.setHotspotX(0.5);
      sprite.setHotspotY(0.5);
      // Fits the card to the segment width: bounds width 45, image width 120 and ratio 0.5 give
      // 0.75.
      final double dstScale = (double) bounds.width
          / (trainCardImage.getWidth() * view.getScaleRatio());
      // Over 700 ms the card moves from the slot to the segment and turns from 0 to the segment
      // angle. Its scale passes through 0.5 on the way to dstScale. The sprite is added only when
      // this animator begins.
      pb.with(
          0,
          TimeUnit.MILLISECONDS,
          new Animator.Builder()
              .addTarget(
                  PropertySetter.getTarget(cards.get(i), "location", new Point[]{
                      src, bounds.getLocation()
                    }))
              .addTarget(
                  PropertySetter.getTarget(cards.get(i), "rotation",
                      new Double[]{
                          0.0, angle
                        }))
              .addTarget(
                  PropertySetter.getTarget(cards.get(i), "scale", new Double[]{
                      srcScale, 0.5, dstScale
                    }))
              .addTarget(new TimingTargetAdapter() {
                @Override
                public void begin(final Animator source) {
                  add(sprite);
                }
              })
              .setDuration(700, TimeUnit.MILLISECONDS)
              .setInterpolator(new AccelerationInterpolator(0.2, 0.2)));

      // Over 200 ms the card fades from 1 to 0 while the route highlight alpha is driven from 0
      // toward 255 by the same fraction. The card sprite is removed at the end.
      fadePb.with(
          0,
          TimeUnit.MILLISECONDS,
          new Animator.Builder()
              .addTarget(
                  PropertySetter.getTarget(cards.get(i), "alpha", new Double[]{
                      1.0, 0.0
                    }))
              .addTarget(new TimingTargetAdapter() {
                @Override
                public void end(final Animator source) {
                  remove(sprite);
                }
              })
              .addTarget(new TimingTargetAdapter() {
                @Override
                public void begin(final Animator source) {
                  // Adds the ghost track only on success. On failure, the same track is removed
                  // when the fade ends.
                  if (success)
                    board.addGhostTrack(route, game
                        .getPlayerColorByIndex(playerIndex), 0);
                }

                @Override
                public void end(final Animator source) {
                  if (!success)
                    board.removeGhostTrack(route);
                }

                @Override
                public void timingEvent(final Animator source,
                    final double fraction) {
                  final float i = Utilities.interpolate(0f, 1f, (float) fraction);
                  // The interpolated value is multiplied by 255 and truncated to an int alpha.
                  board.setHighlightRouteAlpha(route, game
                      .getPlayerColorByIndex(playerIndex), (int) (255 * i));
                }
              })
              .setDuration(200, TimeUnit.MILLISECONDS)
              .setInterpolator(new AccelerationInterpolator(0.01, 0.5)));
      i++;
    }

    // This rectangle is never resized, so the painter lays out the number around the sprite's own
    // origin at y 0.
    final Rectangle scoreRect = new Rectangle();
    // The score comes from the route's points through the game rules. The route length picks the
    // pop-up sound as 16 plus the number of sub-trains.
    final int routeScore = game.getRouteScore(route.getPoints());
    final int routeLength = route.getSubTrains().size();

    final Sprite scoreSprite = new DynamicSprite(new Point(0, 0),
        new DynamicSprite.DynamicSpritePainter() {
          @Override
          public void paint(final GraphicContext g, final float scale) {

            // The returned x serves as a right edge: the number shadow and then the plus sign are
            // each drawn one scaled image width to its left, at the same x.
            final int x = GraphicUtilities.displayShadowCenteredNumber(g,
                routeScore, scoreRect, null, view.getHugeDigits(),
                    view.getHugeNumberShadow(), scale);
            g.drawImage(view.getHugeNumberShadow(), x
                - (int) (view.getHugeNumberShadow().getWidth() * scale),
                scoreRect.y, null);
            g.drawImage(view.getHugePlus(), x
                - (int) (view.getHugePlus().getWidth() * scale), scoreRect.y,
                null);

          }
        });

    // The score destination is fixed now, not when the move step starts.
    final AbstractTicketPileCardAnimation.EndPoint dst = createOpponentEndPoint(playerIndex);
    scoreSprite.setLocation(board.getLocation(route));

    // The 600 ms pop-up takes alpha from 0.8 to 1 and scale from 0.5 to 2. begin sets those start
    // values before adding the sprite, so its first frame is correct. end replaces the ghost track
    // with the real track.
    final SuccessiveSequence s = SuccessiveSequence
        .newBuilder()
        .with(
            new Animator.Builder()
                .addTarget(
                    PropertySetter.getTarget(scoreSprite, "alpha", new Double[]{
                        0.8, 1.0
                      }))
                .addTarget(
                    PropertySetter.getTarget(scoreSprite, "scale", new Double[]{
                        0.5, 2.0
                      }))
                .addTarget(new TimingTargetAdapter() {
                  @Override
                  public void begin(final Animator source) {
                    scoreSprite.setAlpha(0.8);
                    scoreSprite.setScale(0.5);
                    add(scoreSprite);
                    game.playSound(16 + routeLength);
                  }

                  @Override
                  public void end(final Animator source) {
                    board.removeGhostTrack(route);
                    board.addTrack(route, game
                        .getPlayerColorByIndex(playerIndex));
                  }

                }).setDuration(600, TimeUnit.MILLISECONDS)).build();

    // Moves the score from wherever it is to the centre of the score slot while scaling from 2.5
    // to the end point scale, over 400 ms. Sound 28 plays on arrival.
    final SuccessiveSequence scoreMove = SuccessiveSequence
        .newBuilder(
            new Animator.Builder()
                .addTarget(
                    PropertySetter.getTargetTo(scoreSprite, "location",
                        new Point[]{
                          dst.getPosition()
                        }))
                .addTarget(
                    PropertySetter.getTarget(scoreSprite, "scale", new Double[]{
                        2.5, dst.getScale()
                      }))
                .addTarget(new TimingTargetAdapter() {
                  @Override
                  public void end(final Animator source) {
                    game.playSound(28);

                  }

                }).setDuration(400, TimeUnit.MILLISECONDS).build()).build();

    // Fades the score out over 250 ms, then removes its sprite.
    final SuccessiveSequence scoreFade = SuccessiveSequence.newBuilder(
        new Animator.Builder().addTarget(
            PropertySetter.getTarget(scoreSprite, "alpha", new Double[]{
                1.0, 0.0
              })).addTarget(new TimingTargetAdapter() {
          @Override
          public void end(final Animator source) {
            remove(scoreSprite);
          }

        }).setDuration(250, TimeUnit.MILLISECONDS).build()).build();

    // Steps run one after another: all flights, then all fades, then, only for a successful
    // non-tunnel route, pop-up, move and score fade.
    final SuccessiveSequence.Builder seq = SuccessiveSequence.newBuilder().with(pb.build()).with(
        fadePb.build());
    if (success && !route.isTunnel()) {
      seq.with(s).with(scoreMove).with(scoreFade);
    }

    // Ferry is checked first, so a route that is both a ferry and a tunnel uses sound 3; any other
    // route uses sound 6.
    int nextSound = 6;
    if (route.isFerry()) {
      nextSound = 3;
    } else if (route.isTunnel()) {
      nextSound = 4;
    }

    // The sound starts when prepare runs, alongside the flights, not at the end of the sequence.
    game.playSound(nextSound);
    game.fadeSound(nextSound, 85, 0f, true);

    // Stores the sequence in the inherited field and starts it at once. All cleanup happens in the
    // animator callbacks above.
    animations = seq.build();
    animations.start();
  }

  /**
   * Returns the centre of the opponent's score slot at scale 1.0. A slot at x 200 with width 51
   * gives x 200 + 25 = 225, because of integer division. Without an "other" control it falls back
   * to (0,0).
   */
  protected AbstractTicketPileCardAnimation.EndPoint createOpponentEndPoint(final int playerIndex) {
    final Point point = new Point();
    double scale = 1.0;

    final AppOtherPlayersControl pc = (AppOtherPlayersControl) view
        .getControlByName("other");
    if (pc != null) {

      final Rectangle cardZone = pc
          .getPart(new AppOtherPlayersControl.OpponentBlock(playerIndex,
                AppOtherPlayersControl.OpponentBlock.SubPart.scoreSlot));

      point.x = cardZone.x + cardZone.width / 2;
      point.y = cardZone.y + cardZone.height / 2;
      scale = 1.0;

    }
    return new AbstractTicketPileCardAnimation.EndPoint(point, scale);
  }

  /**
   * Nothing to release here. Sprites and ghost tracks are removed by the animator callbacks.
   */
  @Override
  public void end(final GraphicDevice g) {

  }

  @Override
  public void display(final GraphicDevice g, final int frame, final int display) {
    super.display(g, frame, display);

  }
}
