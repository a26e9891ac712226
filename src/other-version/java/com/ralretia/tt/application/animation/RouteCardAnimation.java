/*
 * Animates train cards leaving a route for a player. One sprite per hand card is placed invisibly
 * at its route slot, all sprites fade in together over 200 ms, then all fly together to the
 * destination, and then callback runs. playerIndex -1 selects the current player's hand, rotating
 * cards to PI/2 and adding the player control's opening target; any other index targets that
 * opponent's card slot. prepare must set trainCardImage before any end point is made, since both
 * end point methods divide by its width.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.game.Card;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.Train;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.applet.TTGame;
import com.ralretia.tt.application.AppOtherPlayersControl;
import com.ralretia.tt.application.AppOtherPlayersControl.OpponentBlock;
import com.ralretia.tt.application.AppOtherPlayersControl.OpponentBlock.SubPart;
import com.ralretia.tt.application.AppPlayerControl;
import com.ralretia.tt.application.BoardControl;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.tt.application.animation.AbstractTicketPileCardAnimation.EndPoint;
import com.ralretia.ui.animations.ParallelSequence;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.google.common.collect.Lists;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public class RouteCardAnimation extends CardAnimation {

	private final Hand hand;
	private Pixmap trainCardImage;
	private final TTRoute route;
	private final int playerIndex;
	private final TTGame game;
	/**
	 * Optional; when null the final step does nothing.
	 */
	private final Runnable callback;

	public RouteCardAnimation(AbstractGameView view, Hand hand, TTRoute route, int playerIndex, Runnable callback) {
		super(view);
		
		this.hand = hand;
		this.route = route;
		this.playerIndex = playerIndex;
		this.game = view.getGame(); 
		this.callback = callback;
	}

	@Override 
	public void prepare(GraphicDevice g, int framnb) {

		trainCardImage = view.getTrainCardImage(0);
		AppPlayerControl pc = (AppPlayerControl) view.getControlByName("player");
		List<EndPoint> dst = Lists.newArrayList();
		List<JOGLSprite> cards = Lists.newArrayList();
		// End points are computed per card here, after trainCardImage has been set just above.
		for (Card c: hand.getCards()) {
			cards.add(new JOGLSprite(view.getTrainCardImage(((TTTrainCarCard) c).getImageID()), ((TTSoloGameView)view).getTrainCardShadow(),new Point(0,0)));
			dst.add(createPlayerEndPoint((TTTrainCarCard) c)); 
		}
	
		ParallelSequence.Builder pb = ParallelSequence.newBuilder();
		ParallelSequence.Builder fadePb = ParallelSequence.newBuilder();
		BoardControl board = (BoardControl) view.getControlByName("board");
		board.getLocation(route);
		int i=0;
		// Precondition: the hand must have at least as many cards as the route has sub-trains, or
		// cards.get(i) and hand.get(i) throw.
		for (Train t: route.getSubTrains()) {
			double angle = board.getAngle(route, t);
			Rectangle bounds = board.getRouteBounds(route, t);
			double dstScale = (double) bounds.width / (trainCardImage.getWidth()*view.getScaleRatio());
			JOGLSprite sprite = cards.get(i);
			sprite.setHotspotX(0.5);
			sprite.setHotspotY(0.5);
			// The sprite is preset to the slot's place, angle and scale at alpha 0, because the
			// fade and the getTargetTo flight both start from these current values.
			sprite.setLocation(bounds.getLocation());
			sprite.setRotation(angle);
			sprite.setScale(dstScale);
			sprite.setAlpha(0.0);
			EndPoint dstP = dst.get(i);
			// The route scale is passed as the flight's start scale.
			pb.with(0, TimeUnit.MILLISECONDS, toPlayerHand((TTTrainCarCard) hand.get(i), sprite, dstP, dstScale));
			fadePb.with(0, TimeUnit.MILLISECONDS, new Animator.Builder()
				.addTarget(PropertySetter.getTarget(sprite, "alpha", new Double[]{0.,1.}))
				.addTarget(new TimingTargetAdapter() {
					@Override
					public void begin(Animator source) {
						add(sprite);
					}
				})
				.setDuration(200, TimeUnit.MILLISECONDS)
				.setInterpolator(new AccelerationInterpolator(0.01,0.5))
				);
			i++;
		}

		
		// The fades must finish before the flights, since each sprite is only added when its fade
		// begins.
		animations = SuccessiveSequence.newBuilder()
			.with(fadePb.build())
			.with(pb.build())
			.with(new Animator.Builder().addTarget(new TimingTargetAdapter() {
				@Override
				public void begin(Animator source)  {
					if (callback != null) {
						callback.run();
					}
				}
			}).setDuration(1, TimeUnit.MILLISECONDS)
			)
			.build();
		animations.start();
	}

	/**
	 * The flight goes from the sprite's current place and rotation to dstP, scaling from srcScale
	 * to 0.5 and then to dstP's scale over 700 ms, and removes the sprite at the end.
	 */
	protected Animator toPlayerHand(final TTTrainCarCard card, final JOGLSprite sprite, EndPoint dstP, double srcScale) {
				
		Animator.Builder b = new Animator.Builder()
			.addTarget(PropertySetter.getTargetTo(sprite, "location", new Point[]{ 
					dstP.getPosition()
			}))
			.addTarget(PropertySetter.getTargetTo(sprite, "rotation", new Double[]{
					playerIndex==-1?Math.PI/2:0.
			}))
			.addTarget(PropertySetter.getTarget(sprite, "scale", new Double[]{srcScale, 0.5,dstP.getScale()}))
			.addTarget(new TimingTargetAdapter() {
				public void end(Animator source) {
					remove(sprite);
				}
			})
			.setDuration(700, TimeUnit.MILLISECONDS)
			.setInterpolator(new AccelerationInterpolator(0.2,0.2));
		if (playerIndex == -1) {
			AppPlayerControl pc = (AppPlayerControl) view.getControlByName("player");
			if (pc != null) {
				// Added to the same animator, so the player control's effect for this card follows
				// the flight's timing.
				b.addTarget(pc.createRedSeaOpening(card));
			}
		}
		return b.build();
	}
	
	protected EndPoint createPlayerEndPoint(TTTrainCarCard card) {
		return playerIndex == -1 ? createMyPlayerEndPoint(card) : createOpponentEndPoint(playerIndex);
	}

	/**
	 * Targets the top-left corner of the opponent's card slot, with the card image width scaled to
	 * the slot width; without an "other" control it uses (0,0) at scale 1.0.
	 */
	protected EndPoint createOpponentEndPoint(int playerIndex) {
		
		Point point = new Point();
		double scale = 1.0;
		AppOtherPlayersControl pc = (AppOtherPlayersControl) view.getControlByName("other");
		if (pc != null) {
			Rectangle cardZone = pc.getPart(new OpponentBlock(playerIndex, SubPart.cardSlot));
			point.x = cardZone.x;
			point.y = cardZone.y;
			scale = cardZone.width / (trainCardImage.getWidth()*view.getScaleRatio());
		}
		return new EndPoint(point,scale);
	}

	/**
	 * Targets the right edge and top of the slot for this card, scaled so the image width matches
	 * the slot height; without a "player" control it uses (0,0) at scale 1.0.
	 */
	protected EndPoint createMyPlayerEndPoint(TTTrainCarCard card) {
		Point point = new Point();
		double scale = 1.0;
		AppPlayerControl pc = (AppPlayerControl) view.getControlByName("player");
		if (pc != null) {
			Rectangle absolutePositionForNewCard = pc.getAbsolutePositionForNewCard(card);
			point.x = absolutePositionForNewCard.x+absolutePositionForNewCard.width;
			point.y = absolutePositionForNewCard.y;
			scale = absolutePositionForNewCard.height/(trainCardImage.getWidth()*view.getScaleRatio());
		}
		return new EndPoint(point,scale);
	}	
	

	
	@Override
	public void end(GraphicDevice g) {
	}
	
}
