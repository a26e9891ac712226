/*
 * Builds the animation sequences shown when a route is claimed. Cards fly from their hand
 * endpoints onto each train slot of the route, then fade while the route highlight rises. A score
 * number pops at the route, flies to the score endpoint and fades. Routes with mountain crossings
 * add a crash sequence: crossing trains shake, the extra score is shown, the crossing counters
 * pulse, and trains slide back from the player's reserve. Sprites are added in animator `begin`
 * callbacks and removed in `end` callbacks, so they exist only while they are visible. Subclasses
 * supply the hand zone and the reserve location.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.game.Player;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.Train;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.appcore.TrainSprite;
import com.ralretia.tt.application.BoardControl;
import com.ralretia.tt.application.animation.AbstractTicketPileCardAnimation.EndPoint;
import com.ralretia.ui.animations.ParallelSequence;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.util.Utilities;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public abstract class ClaimRouteAnimation extends CardAnimation {
  
  /**
   * Points per mountain crossing; a route with 3 crossings scores 3 × 2 = 6 extra.
   */
  public static final int MOUNTAIN_X_SCORE = 2;
  
  /**
   * Milliseconds shared by the crash-sound animator and every shaking train, so the sounds and the
   * shaking end together.
   */
  private static final int CRASH_DURATION = 2000;
  
	protected Hand hand;
	protected TTRoute route;
	protected TTGame game;
	
	public ClaimRouteAnimation(GameView view, Hand hand, TTRoute route) {
		super(view);
		this.hand = hand;
		this.route = route;
		this.game = view.getGame();
	}
	
	/**
	 * Targets the center of the hand zone at scale 1. For a zone of (100, 500, 400, 120) this
	 * gives (300, 560). When the zone is null, the target is (0, 0) at scale 1.
	 */
	protected EndPoint scoreEndPoint() {
		Point point = new Point();
		double scale = 1.0d;
		Rectangle cardZone = getCardHandZone();
		if (cardZone != null) {
			point.x = cardZone.x + cardZone.width / 2;
			point.y = cardZone.y + cardZone.height / 2;
			scale = 1.0d;
		} 
		return new EndPoint(point, scale);
	}
	
	/**
	 * May return null; `scoreEndPoint` falls back to the origin in that case.
	 */
	abstract Rectangle getCardHandZone();
	
	/**
	 * Nothing is released here; each sprite is removed by the `end` callback of the animator that
	 * showed it.
	 */
	public void end(GraphicDevice g) {
	}

  /**
   * `cards` and `src` are indexed in step with `route.getSubTrains()`, so each list needs at least
   * one entry per sub-train or `get` throws. The result runs two parallel groups in turn: all
   * cards move at once for 700 ms, then all fade at once for 200 ms. It returns a builder so
   * callers can append further steps.
   */
  public SuccessiveSequence.Builder cardsAnimation(
      final List<JOGLSprite> cards, 
      final List<EndPoint> src, 
      final BoardControl board, 
      final int playerColor,
      final Pixmap trainCardImage) {
    
    ParallelSequence.Builder cardsToRouteAnimation = ParallelSequence.newBuilder();
    ParallelSequence.Builder cardsTurnIntoTrainsAnimation = ParallelSequence.newBuilder();
    
    int i = 0;
    for (Train t : route.getSubTrains()) {
      final double angle = board.getAngle(route, t);
      final Rectangle bounds = board.getRouteBounds(route, t);
      
      // Overwritten on each pass, so after the loop the field holds the bounds of the last
      // sub-train.
      dstRect = new Rectangle(bounds);
      final JOGLSprite sprite = cards.get(i);
      
      // A centered hotspot makes rotation and scaling pivot about the card's middle.
      sprite.setHotspotX(0.5d); 
      sprite.setHotspotY(0.5d);
      
      // Scales the card so its drawn width matches the slot width, e.g. 60 / (200 × 0.6) = 0.5.
      final double dstScale = (double) bounds.width  / (trainCardImage.getWidth() * view.getScaleRatio());
      
      // Scale uses three keyframes, shrinking through 0.5 before settling at the slot size, while
      // rotation turns from 0 to the slot's angle.
      cardsToRouteAnimation.with(0, TimeUnit.MILLISECONDS, new Animator.Builder()
        .addTarget(PropertySetter.getTarget(cards.get(i), "location", new Point[]{ 
          src.get(i).getPosition(),
          bounds.getLocation()}))
        .addTarget(PropertySetter.getTarget(cards.get(i), "rotation", new Double[]{ 
          0.0d, 
          angle }))
        .addTarget(PropertySetter.getTarget(cards.get(i), "scale", new Double[]{ 
          src.get(i).getScale(), 
          0.5d,
          dstScale}))
        .addTarget(new TimingTargetAdapter() {
          @Override
          public void begin(Animator animator) {
            // Added only when its own move begins, so the card is not drawn at its source before
            // it starts moving.
            add(sprite);
          }
        })
        .setDuration(700, TimeUnit.MILLISECONDS)
        .setInterpolator(new AccelerationInterpolator(0.2, 0.2)));
      
      // the card turn into trains
      cardsTurnIntoTrainsAnimation.with(0, TimeUnit.MILLISECONDS,  new Animator.Builder()
        .addTarget(PropertySetter.getTarget(cards.get(i), "alpha", new Double[]{ 
          1.0d, 
          0.0d }))
        .addTarget(new TimingTargetAdapter() {
            @Override
            public void end(Animator source) {
              remove(sprite);
            }
        })
        .addTarget(new TimingTargetAdapter() {
          @Override
          public void begin(Animator source) {
            // The ghost track starts at alpha 0; the timing events below raise the highlight as
            // the card fades, so the trains appear where the card vanishes.
            board.addGhostTrack(
                route, 
                playerColor, 
                   0);
          }
          
          @Override
          public void timingEvent(Animator source, double fraction) {
            // Maps the animation fraction onto a 0–255 alpha; this local `i` shadows the loop
            // counter.
            float i = Utilities.interpolate(0.0f, 1.0f, (float)fraction);
            board.setHighlightRouteAlpha(route, playerColor, (int)(i * 255));
          }
        })
        .setDuration(200, TimeUnit.MILLISECONDS)
        .setInterpolator(new AccelerationInterpolator(0.01, 0.5)));
      // Keeps the `cards`/`src` index aligned with the sub-train being processed.
      i++;
    }
    
    SuccessiveSequence.Builder animationBuilder =  SuccessiveSequence.newBuilder()
        .with(cardsToRouteAnimation.build())
        .with(cardsTurnIntoTrainsAnimation.build());
   
    
    return animationBuilder;
  }

  /**
   * Runs in parallel one sound-only animator, which plays the crash at the start and the rock
   * sound at the end, plus one shaking animator per crossing train.
   */
  public Sequence xTrainsCrashAnimation(
      final BoardControl board, 
      final int playerColor,
      final List<Train> xTrains) {
    
    ParallelSequence.Builder xCrash = ParallelSequence.newBuilder();
    xCrash.with(0, TimeUnit.SECONDS, new Animator.Builder()
      .setDuration(CRASH_DURATION, TimeUnit.MILLISECONDS)
      .addTarget(new TimingTargetAdapter() {
        @Override
        public void begin(Animator animator) {
          game.playSound(SoundManager.TRAIN_CRASH);
        }
        public void end(Animator source) {
          game.playSound(SoundManager.HEAPS_OF_ROCK);
        }
      }));
    
    for (Train t : xTrains) {
      final Train train = t;
      final Sprite sprite = newTrainSprite(board, playerColor, train);
      
      xCrash.with(0, TimeUnit.SECONDS, new Animator.Builder()
        .setDuration(CRASH_DURATION, TimeUnit.MILLISECONDS)
        .setInterpolator(new AccelerationInterpolator(0.8, 0.1))
        .addTarget(new TimingTargetAdapter() {
          private Point position;
          // Both signs flip on every timing event, so the sprite jitters between (+1, −2) and (−1,
          // +2) around the route center. The center is re-read on each event so the sprite follows
          // the board.
          private int xFactor = 1;
          private int yFactor = -2;
          
          @Override
          public void begin(Animator source) {
            position = board.getRouteCenter(route, train);
            sprite.setLocation(position);
            sprite.setScale(board.getScale());
            add(sprite);
            // Runs in each train's `begin`, so the ghost track for the whole list is removed once
            // per crossing train.
            board.removeGhostTrack(route, xTrains);
          }
          
          public void timingEvent(Animator source, double fraction) {
            position = board.getRouteCenter(route, train);
            Point boom = new Point(position.x+xFactor, position.y+yFactor);
            xFactor *= -1;
            yFactor *= -1;

            sprite.setLocation(boom);
            sprite.setScale(board.getScale());
          }
          
          public void end(Animator source) {
            remove(sprite);
          }
        }));
    }
    return xCrash.build();
  }

  /**
   * Each crossing train slides for 700 ms from the player's reserve to its spot on the route. When
   * it lands, its sprite is dropped and the ghost track is restored at full alpha 255.
   */
  public Sequence xTrainsReclaimAnimation(
      final BoardControl board, 
      final int playerColor,
      final List<Train> xTrains) {
    
    ParallelSequence.Builder xReclaimRoute = ParallelSequence.newBuilder();
    for (Train t : xTrains) {
      final Train train = t;
      final Sprite sprite = newTrainSprite(board, playerColor, train);
      xReclaimRoute.with(0, TimeUnit.SECONDS, new Animator.Builder()
        .setDuration(700, TimeUnit.MILLISECONDS)
        .setInterpolator(new AccelerationInterpolator(0.2, 0.2))
        .addTarget(new TimingTargetAdapter() {
          private Point from;
          private Point to;
          
          @Override
          public void begin(Animator source) {
            add(sprite);
            // The start point is fixed when the animator begins, while the target is recomputed on
            // each event in case the board moved.
            from = getPlayerCarsReserveLocation();
          }
        
          public void timingEvent(Animator source, double fraction) {
            to = board.getRouteCenter(route, train);
            Point position = Point.interpolate(from, to, fraction);

            sprite.setLocation(position);
            sprite.setScale(board.getScale());
          }
          
          public void end(Animator source) {
            remove(sprite);
            board.addGhostTrack(route, playerColor, 255);
          }
        }));
    }
    return xReclaimRoute.build();
  }
  
  /**
   * The train image is built once. The painter shifts it by half its size × board scale × sprite
   * scale, so the train is drawn centered on the sprite's location.
   */
  public Sprite newTrainSprite(final BoardControl board, int playerColor, Train train) {
    final TrainSprite trainSprite = board.newTrainSprite(train, playerColor, 255);
    Sprite sprite = new DynamicSprite (new Point(), new DynamicSprite.DynamicSpritePainter() {
      public void paint(GraphicContext g, float scale) {
        int x = - (int)(board.getTrainSpriteHalfWidth() * board.getScale() * scale);
        int y = - (int)(board.getTrainSpriteHalfHeight() * board.getScale() * scale);
        board.paintTrain(g, trainSprite, x,y );
      }
    });
    return sprite;
  }
  
  public SuccessiveSequence animateScore(BoardControl board) {
    // Score comes from the route's points, and the sound is chosen by train count, e.g. 4
    // sub-trains give `ROUTE_LENGTH_BASE + 4`.
    int routeScore = game.getRouteScore(route.getPoints());
    int routeLength = route.getSubTrains().size();
    int soundID = SoundManager.ROUTE_LENGTH_BASE + routeLength;
    EndPoint scoreEndPoint = scoreEndPoint();
    return animateScore(board, 
        routeScore, 
        soundID, 
        scoreEndPoint);
  }

  /**
   * Three successive phases, 1250 ms in total. The number pops at the route (600 ms, alpha 0.8→1,
   * scale 0.5→2). It then flies to `dst` (400 ms, with a sound at the end). Finally it fades out
   * (250 ms) and is removed.
   */
  public SuccessiveSequence animateScore(
      final BoardControl board, 
      final int score, 
      final int soundID,
      final EndPoint dst) {
    
    final Rectangle scoreRect = new Rectangle();
    Sprite scoreSprite = new DynamicSprite(new Point(0, 0), new DynamicSprite.DynamicSpritePainter() {
      public void paint(GraphicContext g, float scale) {
        // The returned x is used as an anchor: the shadow and then the plus sign are drawn ending
        // at it, each shifted left by its scaled width.
        int x = GraphicUtilities.displayShadowCenteredNumber(g, score, scoreRect, null, view.getHugeDigits(), view.getHugeNumberShadow(), scale);
       
        g.drawImage(view.getHugeNumberShadow(), x - (int)(view.getHugeNumberShadow().getWidth() * scale), scoreRect.y);
        g.drawImage(view.getHugePlus(), x - (int)(view.getHugePlus().getWidth() * scale), scoreRect.y);
      }
    });
    scoreSprite.setLocation(board.getLocation(route));

    SuccessiveSequence s = SuccessiveSequence.newBuilder()
      .with(new Animator.Builder()
        .addTarget(PropertySetter.getTarget(scoreSprite, "alpha", new Double[]{ 
          0.8d, 
          1.0d }))
        .addTarget(PropertySetter.getTarget(scoreSprite, "scale", new Double[]{ 
          0.5d, 
          2.0d }))
        .addTarget(new TimingTargetAdapter() {
          @Override
          public void begin(Animator source) {
            // Set before adding, so the first frame already shows the starting alpha and scale.
            scoreSprite.setAlpha(0.8);
            scoreSprite.setScale(0.5);
            add(scoreSprite);
            game.playSound(soundID);
          }
        })
        .setDuration(600, TimeUnit.MILLISECONDS))
      .build();
    
    SuccessiveSequence scoreMove = SuccessiveSequence.newBuilder(
        new Animator.Builder()
          .addTarget(PropertySetter.getTargetTo(scoreSprite, "location", new Point[] { 
            dst.getPosition() }))
          .addTarget(PropertySetter.getTarget(scoreSprite, "scale", new Double[]{ 
            2.5d, 
            dst.getScale() }))
          .addTarget(new TimingTargetAdapter() {
            public void end(Animator source) {
              game.playSound(SoundManager.SCORE_INCREASE);
            }
          })
          .setDuration(400, TimeUnit.MILLISECONDS)
          .build())
      .build();
    
    SuccessiveSequence scoreFade = SuccessiveSequence.newBuilder(
        new Animator.Builder()
          .addTarget(PropertySetter.getTarget(scoreSprite, "alpha", new Double[]{ 
            1.0d, 
            0.0d }))
          .addTarget(new TimingTargetAdapter() {
            @Override
            public void end(Animator source) {
              remove(scoreSprite);
            }
          })
          .setDuration(250, TimeUnit.MILLISECONDS)
          .build())
      .build();

    SuccessiveSequence scoreSequence = SuccessiveSequence.newBuilder()
        .with(s)
        .with(scoreMove)
        .with(scoreFade)
        .build();
    
    return scoreSequence;
  }
  
  /**
   * Order: crash first, then the crossing score, then the counter pulse running alongside the
   * trains' return. The builder is returned so callers can chain more steps.
   */
  public SuccessiveSequence.Builder animateMountainRouteCrash(
      final BoardControl board, 
      final int playerColor,
      final int nbrMountainCrossings, 
      final EndPoint dst) {
    
    List<Train> xTrains = route.getMountainXTrains();
    Sequence xCrash = xTrainsCrashAnimation(board, playerColor, xTrains);
    
    final Animator xCounterUpdate = xCounterUpdate(board, playerColor, nbrMountainCrossings, xTrains);
    
    Sequence xReclaimRoute = xTrainsReclaimAnimation(board, playerColor, xTrains);
    
    // Two crossings give 2 × 2 = 4 points.
    final int xScore = MOUNTAIN_X_SCORE * route.nbrMountainX();
    // Gives 18 when there are exactly two crossings and 19 otherwise.
    final int soundID = 16 + (route.nbrMountainX() == 2 ? 2 : 3);
    SuccessiveSequence xScoreSequence = animateScore(board, xScore, soundID, dst);
    
    SuccessiveSequence.Builder mountainRouteCrash = SuccessiveSequence.newBuilder()
        .with(xCrash)
        .with(xScoreSequence)
        .with(
            ParallelSequence.newBuilder()
                .with(0, TimeUnit.SECONDS, xCounterUpdate)
                .with(xReclaimRoute)
                .build());
        return mountainRouteCrash;
  }
  
  /**
   * The counter for `playerColor` pulses in scale between 1.0 and 1.6, reversing direction on each
   * of the repeats, and HOLD keeps the last value when it stops.
   */
  private Animator xCounterUpdate(final BoardControl board, final int playerColor, final int nbrMountainCrossings, List<Train> xTrains) {
    return new Animator.Builder()
        .setDuration(400, TimeUnit.MILLISECONDS)
        .setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
        .setRepeatCount(6)
        .setInterpolator(new AccelerationInterpolator(0.2, 0.2))
        .setEndBehavior(Animator.EndBehavior.HOLD)
        .addTarget(new TimingTargetAdapter() {
          @Override
          public void begin(Animator source) {
            List<Player> players = game.getPlayers();
            for (Player p : players) {
              int color = game.getPlayerColor(p);
              // Only the claiming player's count includes the new crossings, e.g. 3 existing + 2 =
              // 5; other players are reset to their current counts.
              int count = ((TTPlayer)p).nbrMountainCrossingCars() + (playerColor == color ? nbrMountainCrossings : 0);
              board.setMountainCrossingCarsCount(count, color);
            }
          }
          public void timingEvent(Animator source, double fraction) {
            board.setLegendaryAsiaCounterScale(playerColor, Utilities.interpolate(1.0, 1.6, fraction));
          }
        })
        .build();
  }

  /**
   * Start point for trains sliding back onto a mountain route in `xTrainsReclaimAnimation`.
   */
  public abstract Point getPlayerCarsReserveLocation();
}
