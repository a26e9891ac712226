/*
 * Computes screen targets for train cards and builds the timed sequences that move a card sprite
 * between the draw pile, the face-up slots, the local player's hand and an opponent's card slot.
 * End point methods turn a control's bounds into a position and a scale relative to
 * trainCardImage. Subclasses must therefore assign trainCardImage before asking for an end point
 * that scales by it. Each sequence method places and adds the sprite in a begin callback, animates
 * location and scale (sometimes also rotation or alpha), and may run a callback at its end.
 * Subclasses combine these sequences and start them.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.AppDeckControl;
import com.ralretia.tt.application.AppOtherPlayersControl;
import com.ralretia.tt.application.AppPlayerControl;
import com.ralretia.tt.application.animation.AbstractTicketPileCardAnimation.EndPoint;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.controls.Control;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

/**
 * <p>
 * Description : Card from player pile / deck animation
 */
public abstract class CardPileCardAnimation extends CardAnimation {
	/**
	 * Image of the card currently being laid out; its width is the reference for end point scales.
	 */
	protected Pixmap trainCardImage;

	protected CardPileCardAnimation(GameView view) {
		super(view);
	}
	
	/**
	 * Returns the target's top-left corner with a scale that fits the card image to the target's
	 * width. A missing control leaves (0, 0) at scale 1.0, and negative slots other than -1 also
	 * get that default.
	 */
	protected EndPoint createTableEndPoint(int slot) {
		Point point = new Point();
		double scale = 1.0;
		
		// slot -1 is the draw pile, other slots are the face up cards
		if( slot == -1 ) {
			Control deck = view.getControlByName("train.cards.pile");
			if( deck != null ) {
				Rectangle bdeck = deck.getBounds();
				// The draw pile keeps scale 1.0; only its corner is used.
				point.x = bdeck.x;
				point.y = bdeck.y;
			}
		} else if( slot >= 0 ) {
			AppDeckControl table = (AppDeckControl)view.getControlByName("deck");
			if( table != null ) {
				Rectangle btable = table.getPart(new AppDeckControl.Slot(slot));
				point.x = btable.x;
				point.y = btable.y;
				// The scale is slot width over the card's on-screen width. For example, a slot 60
				// wide with an image 120 wide at ratio 0.5 gives 60 / 60 = 1.0.
				scale = btable.getWidth()/(trainCardImage.getWidth()*view.getScaleRatio());
			}
		}
		
		return new EndPoint(point, scale);
	}
	
	protected EndPoint createCardPileEndPoint() {
		return createTableEndPoint(-1);
	}

	/**
	 * Targets the place the player control reports for the new card, using its right edge and top,
	 * because the card arrives rotated a quarter turn by toPlayerFrom.
	 */
	protected EndPoint createPlayerEndPoint(final TTTrainCarCard card) {
		Point point = new Point();
		double scale = 1.0;
		
		AppPlayerControl pc = (AppPlayerControl)view.getControlByName("player");
		if( pc != null ) {
			Rectangle absolutePositionForNewCard = pc.getAbsolutePositionForNewCard(card);
			point.x = absolutePositionForNewCard.x+absolutePositionForNewCard.width;
			point.y = absolutePositionForNewCard.y;
			// Height is divided by image width because the rotated card's width lies vertically.
			// For example, height 48 with image width 96 at ratio 1 gives scale 0.5.
			scale = absolutePositionForNewCard.height/(trainCardImage.getWidth()*view.getScaleRatio());
		}
		
		return new EndPoint(point, scale);
	}
	
	/**
	 * Targets the top-left of the opponent's card slot, scaled so the card width matches the slot
	 * width; without the "other" control it is (0, 0) at 1.0.
	 */
	protected EndPoint createOpponentEndPoint(int playerIndex) {
		Point point = new Point();
		double scale = 1.0;
		
		AppOtherPlayersControl pc = (AppOtherPlayersControl)view.getControlByName("other");
		if( pc != null ) {
			Rectangle cardZone = pc.getPart(new AppOtherPlayersControl.OpponentBlock(playerIndex,
					AppOtherPlayersControl.OpponentBlock.SubPart.cardSlot));
			point.x = cardZone.x;
			point.y = cardZone.y;
			scale = cardZone.width/(trainCardImage.getWidth()*view.getScaleRatio());
		}
		
		return new EndPoint(point, scale);
	}
	
	/**
	 * Moves the sprite for 450 ms from src to dst, with scale given the values src, 1.0 and dst,
	 * then fades it out in 100 ms. The sprite is not removed from the list here.
	 */
	protected Sequence toOpponentFrom(final TTTrainCarCard card, final int slot, final EndPoint src, final EndPoint dst, final JOGLSprite cardSprite) {
		Sequence s = SuccessiveSequence.newBuilder()
				.with(new Animator.Builder()
					.addTarget(new TimingTargetAdapter() {
						@Override
						public void begin(Animator source) {
							// Placing the sprite in begin rather than at build time makes it
							// appear only when the sequence reaches this step, which matters when
							// steps are delayed or chained.
							cardSprite.setLocation(src.getPosition());
							cardSprite.setScale(src.getScale());
							add(cardSprite);
						}
					})
					.addTarget(PropertySetter.getTarget(cardSprite, "location", 
							src.getPosition(), dst.getPosition()))
					.addTarget(PropertySetter.getTarget(cardSprite, "scale", 
							src.getScale(), 1.0, dst.getScale()))
					.setDuration(450, TimeUnit.MILLISECONDS)
					.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
				)
				.with(new Animator.Builder()
					.addTarget(PropertySetter.getTarget(cardSprite, "alpha", 1.0, 0.0))
					.setDuration(100, TimeUnit.MILLISECONDS)
					.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
					)
				.build();

		return s;
	}
	
	/**
	 * Reverses the opponent move: fades the sprite in at src over 75 ms, then moves and scales it
	 * to dst in 200 ms.
	 */
	protected Sequence fromOpponentToPile(final TTTrainCarCard card, final EndPoint src, final EndPoint dst, final JOGLSprite cardSprite) {
		Sequence s = SuccessiveSequence.newBuilder()
				.with(new Animator.Builder()
					.addTarget(new TimingTargetAdapter() {
						@Override
						public void begin(Animator source) {
							cardSprite.setLocation(src.getPosition());
							cardSprite.setScale(src.getScale());
							cardSprite.setAlpha(0.0);
							add(cardSprite);
						}
					})
					.addTarget(PropertySetter.getTarget(cardSprite, "alpha", 0.0, 1.0))
					.setDuration(75, TimeUnit.MILLISECONDS)
					.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
				)
				.with(new Animator.Builder()
					.addTarget(PropertySetter.getTarget(cardSprite, "location", 
							src.getPosition(), dst.getPosition()))
					.addTarget(PropertySetter.getTarget(cardSprite, "scale", 
							src.getScale(), 1.0, dst.getScale()))
					.setDuration(200, TimeUnit.MILLISECONDS)
					.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
					)
				.build();

		return s;
	}
	
	/**
	 * Uses the default 400 ms move duration.
	 */
	protected Sequence toPlayerFrom(final TTTrainCarCard card, final int slot, final EndPoint src, final EndPoint dst, final JOGLSprite cardSprite, final Runnable callback) {

		return toPlayerFrom(400, card, slot, src, dst, cardSprite, callback);
	}
	
	/**
	 * Moves the card into the player's hand while rotating it a quarter turn. The timing target
	 * returned by the player control's createRedSeaOpening for the card runs alongside the move.
	 * The callback runs when the move ends, and any Exception it throws is caught there.
	 */
	protected Sequence toPlayerFrom(long duration, final TTTrainCarCard card, final int slot, final EndPoint src, final EndPoint dst, final JOGLSprite cardSprite, final Runnable callback) {
		AppPlayerControl pc = (AppPlayerControl)view.getControlByName("player");

		Sequence anims = SuccessiveSequence.newBuilder()
				.with(new Animator.Builder()
					.addTarget(new TimingTargetAdapter() {
						@Override
						public void begin(Animator source) {
							cardSprite.setLocation(src.getPosition());
							cardSprite.setScale(src.getScale());
							add(cardSprite);
						}
					})
					.addTarget(PropertySetter.getTarget(cardSprite, "location", 
							src.getPosition(), dst.getPosition()))
					.addTarget(PropertySetter.getTarget(cardSprite, "scale", 
							src.getScale(), 1.0, dst.getScale()))
					.addTarget(PropertySetter.getTarget(cardSprite, "rotation", 
							0.0, Math.PI/2))
					.addTarget(pc.createRedSeaOpening(card))
					.addTarget(new TimingTargetAdapter() {
						public void end(Animator source) {
							if( callback != null ) {
								try {
									callback.run();
								} catch( Exception e ) {
									
								}
							}
						}
					})
					.setDuration(duration, TimeUnit.MILLISECONDS)
					.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
				)
				.build();

		// cards drawn from the pile are flipped face up first
		if( slot == -1 ) {
			// The flip is built at the card's on-screen size and placed before the move, so the
			// card turns face up at src before it travels. For example, an image of 120x180 at
			// ratio 0.5 gives a 60x90 flip.
			FlipCardAnimation flip = createFlipAnimation(cardSprite, createCardBackSprite(), src.getPosition(), src.getScale());
			flip.build((int)(trainCardImage.getWidth()*view.getScaleRatio()), 
					(int)(trainCardImage.getHeight()*view.getScaleRatio()));
			anims = SuccessiveSequence.newBuilder(flip.getAnimations())
					.with(anims)
					.build();
		}
		return anims;
	}
	
	/**
	 * Reverses the hand move: rotates from a quarter turn back to upright while moving to dst over
	 * duration ms, then fades out in 75 ms. Here the callback runs after the fade rather than
	 * after the move.
	 */
	protected Sequence fromPlayerToPile(long duration, final TTTrainCarCard card, final EndPoint src, final EndPoint dst, final JOGLSprite cardSprite, final Runnable callback) {
		Sequence anims = SuccessiveSequence.newBuilder()
				.with(new Animator.Builder()
					.addTarget(new TimingTargetAdapter() {
						@Override
						public void begin(Animator source) {
							cardSprite.setLocation(src.getPosition());
							cardSprite.setScale(src.getScale());
							add(cardSprite);
						}
					})
					.addTarget(PropertySetter.getTarget(cardSprite, "location", 
							src.getPosition(), dst.getPosition()))
					.addTarget(PropertySetter.getTarget(cardSprite, "scale", 
							src.getScale(), 1.0, dst.getScale()))
					.addTarget(PropertySetter.getTarget(cardSprite, "rotation", 
							Math.PI/2, 0.0))
					.setDuration(duration, TimeUnit.MILLISECONDS)
					.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
				)
				.with(new Animator.Builder()
					.addTarget(PropertySetter.getTarget(cardSprite, "alpha", 1.0, 0.0))
					.addTarget(new TimingTargetAdapter() {
						public void end(Animator source) {
							if( callback != null ) {
								try {
									callback.run();
								} catch( Exception e ) {
									
								}
							}
						}
					})
					.setDuration(75, TimeUnit.MILLISECONDS)
					)
				.build();

		return anims;
	}

}
