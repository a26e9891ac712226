/*
 * Plays the current player's route claim. Each hand card flies onto one sub-train slot of the
 * route, from the hand or, for the played card, from cardSource. The cards then fade while the
 * route highlight rises. Next, a plus sign and the route score grow over the route, the ghost
 * track becomes a real track, and the score moves to the score counter and fades. prepare builds
 * all of these stages, chains them into one SuccessiveSequence stored in animations, and starts
 * it.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.Control;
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
import com.ralretia.tt.application.AppPlayerControl;
import com.ralretia.tt.application.BoardControl;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.tt.application.animation.AbstractTicketPileCardAnimation.EndPoint;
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

public class PlayerClaimRouteAnimation extends CardAnimation {

	private final static Logger log = LoggerFactory.getLogger(PlayerClaimRouteAnimation.class);
	
	private Hand hand;
	private TTTrainCarCard card;
	private TTRoute route;
	private TTGame game;
	/**
	 * Start point, at scale 1.0, for the card passed as card, and for every card when no "player"
	 * control exists.
	 */
	private Point cardSource;

	private Runnable callback;
	
	private Rectangle srcRect;

	private Rectangle dstRect;
	
	public PlayerClaimRouteAnimation(AbstractGameView view, Hand hand, TTRoute route, TTTrainCarCard card, Point cardSrc) {
		super(view);
		
		this.hand = hand;
		this.route = route;
		this.cardSource = cardSrc;
		this.game = view.getGame();
		this.card = card;
	}

	/**
	 * Precondition: the hand must hold at least as many cards as the route has sub-trains, because
	 * sub-train i takes sprite i and start point i and cards.get(i) throws otherwise.
	 */
	@Override 
	public void prepare(GraphicDevice g, int framnb) {

		Pixmap trainCardImage = view.getTrainCardImage(0);
		AppPlayerControl pc = (AppPlayerControl) view.getControlByName("player");
		List<EndPoint> src = Lists.newArrayList();
		List<JOGLSprite> cards = Lists.newArrayList();
		// One sprite and one start point per hand card, in hand order, so index i in cards and src
		// refer to the same card.
		for (Card c: hand.getCards()) {
			cards.add(new JOGLSprite(view.getTrainCardImage(((TTTrainCarCard) c).getImageID()), ((TTSoloGameView)view).getTrainCardShadow(),new Point(0,0)));
			// Compared by reference, so only the exact played card object uses cardSource.
			if (pc != null && c != card) {
				Rectangle absolutePositionForNewCard = pc.getAbsolutePositionForNewCard(((TTTrainCarCard) c));
				Point p= new Point();
				// The card starts at the right edge and top of the slot the player control reports
				// for it, scaled so that the image width matches the slot height.
				p.x = absolutePositionForNewCard.x+absolutePositionForNewCard.width;
				p.y = absolutePositionForNewCard.y;
				double srcScale = absolutePositionForNewCard.height/(trainCardImage.getWidth()*view.getScaleRatio());
				src.add(new EndPoint(p,srcScale));
			} else {
				src.add(new EndPoint(cardSource,1.0)); 
			}
		}
	
		// pb collects the flights and fadePb the fades; each runs its animators together, and they
		// are chained later so no fade starts before every flight has ended.
		ParallelSequence.Builder pb = ParallelSequence.newBuilder();
		ParallelSequence.Builder fadePb = ParallelSequence.newBuilder();
		BoardControl board = (BoardControl) view.getControlByName("board");
		board.getLocation(route);
		int i=0;
		for (Train t: route.getSubTrains()) {
			double angle = board.getAngle(route, t);
			Rectangle bounds = board.getRouteBounds(route, t);
			dstRect = new Rectangle(bounds);
			final JOGLSprite sprite = cards.get(i);
			sprite.setHotspotX(0.5);
			sprite.setHotspotY(0.5);
			
			// Worked example: bounds 60 wide, image 120 wide and scale ratio 0.5 give 60 / 60 =
			// 1.0, so the card lands exactly as wide as the slot.
			double dstScale = (double) bounds.width / (trainCardImage.getWidth()*view.getScaleRatio());
			
			// Scale goes from the start scale to 0.5 and then to dstScale, so the card shrinks
			// mid-flight; the 700 ms flight accelerates over its first 20% and decelerates over
			// its last 20%.
			pb.with(0, TimeUnit.MILLISECONDS, new Animator.Builder()
					.addTarget(PropertySetter.getTarget(cards.get(i), "location", new Point[]{ src.get(i).getPosition(), bounds.getLocation()}))
					.addTarget(PropertySetter.getTarget(cards.get(i), "rotation", new Double[]{0.,angle}))
					.addTarget(PropertySetter.getTarget(cards.get(i), "scale", new Double[]{src.get(i).getScale(), 0.5,dstScale}))
					.addTarget(new TimingTargetAdapter() {
						@Override
						public void begin(Animator source) {
							// The sprite is added only when its flight begins, so it is not drawn
							// before then.
							add(sprite);
						}
						
					})
					.setDuration(700, TimeUnit.MILLISECONDS)
					.setInterpolator(new AccelerationInterpolator(0.2,0.2))
					);
			
			
			// The fade takes alpha from 1 to 0 over 200 ms and removes the sprite at its end,
			// leaving only the board track.
			fadePb.with(0, TimeUnit.MILLISECONDS, new Animator.Builder()
					.addTarget(PropertySetter.getTarget(cards.get(i), "alpha", new Double[]{1.,0.}))
					.addTarget(new TimingTargetAdapter() {
						public void end(Animator source) {
							remove(sprite);
						}
					})
					.addTarget(new TimingTargetAdapter() {
						public void begin(Animator source) {
							// The ghost track and highlight both use the current player's colour,
							// looked up through getMeIndex.
							board.addGhostTrack(route, game.getPlayerColorByIndex(game.getMeIndex()),0);
						}
						public void timingEvent(Animator source, double fraction) {
							float i = Utilities.interpolate(0f, 1f, (float)fraction);
							// The highlight alpha follows the fade fraction through
							// Utilities.interpolate, mapped to 0..255, so the route brightens as
							// the cards vanish.
							board.setHighlightRouteAlpha(route, game.getPlayerColorByIndex(game.getMeIndex()), (int)(255f*i));							
						}
					})
					.setDuration(200, TimeUnit.MILLISECONDS)
					.setInterpolator(new AccelerationInterpolator(0.01,0.5))
					);
			i++;
		}

		// scoreRect is never changed here, so the painter centres the score on an empty rectangle
		// at (0,0) and draws the shadow and plus sign left of the x it gets back.
		final Rectangle scoreRect = new Rectangle();
		final int routeScore = game.getRouteScore(route.getPoints());
		final int routeLength = route.getSubTrains().size();
		
		final Sprite scoreSprite = new DynamicSprite(new Point(0,0), new DynamicSprite.DynamicSpritePainter() {
			public void paint(GraphicContext g, float scale) {
				int x = GraphicUtilities.displayShadowCenteredNumber(g, routeScore, scoreRect, null, view.getHugeDigits(), view.getHugeNumberShadow(),scale);
				g.drawImage(view.getHugeNumberShadow(),x-(int)(view.getHugeNumberShadow().getWidth()*scale), scoreRect.y,null);
				g.drawImage(view.getHugePlus(), x-(int)(view.getHugePlus().getWidth()*scale), scoreRect.y, null);
			}
		});
		
		final EndPoint dst = createPlayerEndPoint();	
		scoreSprite.setLocation(board.getLocation(route));
		
		// The score sprite is added at alpha 0.8 and scale 0.5, then grows to scale 2 over 600 ms.
		final SuccessiveSequence s = SuccessiveSequence.newBuilder()
			.with(new Animator.Builder()
					.addTarget(PropertySetter.getTarget(scoreSprite, "alpha", new Double[]{0.8,1.0}))
					.addTarget(PropertySetter.getTarget(scoreSprite, "scale", new Double[]{0.5,2.}))
					.addTarget(new TimingTargetAdapter() {
						public void begin(Animator source) {
							scoreSprite.setAlpha(0.8);
							scoreSprite.setScale(0.5);
							add(scoreSprite);
							// The sound id is offset by the route length, so routes of different
							// lengths play different sounds.
							game.playSound(16+routeLength);
						}
						public void end(Animator source) {
							// The ghost track becomes the real track in the player's colour only
							// after the score has finished growing.
							board.removeGhostTrack(route);
							board.addTrack(route, game.getPlayerColorByIndex(game.getMeIndex()));
						}
					})
					.setDuration(600, TimeUnit.MILLISECONDS))
			.build();
		
		
		// The move starts from wherever the score sprite currently is and shrinks from 2.5 to the
		// counter's scale over 400 ms.
		SuccessiveSequence scoreMove = SuccessiveSequence.newBuilder(new Animator.Builder()
					.addTarget(PropertySetter.getTargetTo(scoreSprite, "location", new Point[]{dst.getPosition() }))
					.addTarget(PropertySetter.getTarget(scoreSprite, "scale", new Double[]{ 2.5, dst.getScale() }))
					.addTarget(new TimingTargetAdapter() {
						public void end(Animator source) {
							game.playSound(28);
						}
					})
					.setDuration(400, TimeUnit.MILLISECONDS)
					.build())
					.build();

		SuccessiveSequence scoreFade = SuccessiveSequence.newBuilder(new Animator.Builder()
			.addTarget(PropertySetter.getTarget(scoreSprite, "alpha", new Double[]{1.0,0.0}))					
			.addTarget(new TimingTargetAdapter() {
				public void end(Animator source) {
					remove(scoreSprite);
				}
			})
			.setDuration(250, TimeUnit.MILLISECONDS)
			.build())
			.build();

		// Order: all flights, then all fades, then score growth, then the score move, then the
		// score fade.
		animations = SuccessiveSequence.newBuilder()
			.with(pb.build())
			.with(fadePb.build())
			.with(s)
			.with(scoreMove)
			.with(scoreFade)
			.build();
		animations.start();
	}

	/**
	 * Targets the centre of the "my.score.counter" bounds at scale 1.0; if that control is
	 * missing, the score flies to (0,0).
	 */
	protected EndPoint createPlayerEndPoint() {
		Point point = new Point();
		double scale = 1.0;
		Control pc = view.getControlByName("my.score.counter");
		if (pc != null) {
			Rectangle cardZone = pc.getBounds();
			point.x = cardZone.x + cardZone.width/2;
			point.y = cardZone.y + cardZone.height/2;
			scale = 1.0;
		}
		return new EndPoint(point,scale);
	}

	/**
	 * Nothing is released here, because each sprite removes itself in its own animator's end
	 * callback.
	 */
	@Override
	public void end(GraphicDevice g) {
	}

	@Override
	public void display(GraphicDevice g, int frame, int display) {
		super.display(g, frame, display);
	}	
}
