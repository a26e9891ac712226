/*
 * Provides shared geometry and motion for animations that move train-car cards between the draw
 * pile, the face-up table slots, the local hand and opponents' blocks. The endpoint helpers turn
 * control bounds into an EndPoint holding a position and a scale. The Sequence builders chain
 * timing steps that place a sprite at its source, add it to the sprite list and tween its
 * location, scale, rotation or alpha toward the destination. Subclasses must set trainCardImage
 * before computing slot, hand or opponent endpoints or building a pile flip, because those paths
 * divide by or size from its dimensions. Callbacks run from end targets, and any Exception they
 * throw is caught and dropped.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.Control;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.application.AppDeckControl;
import com.ralretia.tt.application.AppDeckControl.Slot;
import com.ralretia.tt.application.AppOtherPlayersControl;
import com.ralretia.tt.application.AppOtherPlayersControl.OpponentBlock;
import com.ralretia.tt.application.AppOtherPlayersControl.OpponentBlock.SubPart;
import com.ralretia.tt.application.AppPlayerControl;
import com.ralretia.tt.application.animation.AbstractTicketPileCardAnimation.EndPoint;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.Animator.Builder;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public abstract class CardPileCardAnimation extends CardAnimation {
	/**
	 * Its width and height are the card's base size, which every derived scale is measured
	 * against.
	 */
	protected Pixmap trainCardImage;
	
	protected CardPileCardAnimation(AbstractGameView view) {
		super(view);
	}
	
	/**
	 * Slot -1 is the pile's top-left corner at scale 1, and slots of 0 or more are face-up slots.
	 * Any other negative slot matches neither branch and yields (0, 0) at scale 1.
	 */
	protected EndPoint createTableEndPoint(int slot) {
		Point point = new Point();
		double scale = 1.0d;
		
		// Slot -1 is the draw pile, other slots are the face-up table cards
		if (slot == -1) {
			Control deck = view.getControlByName("train.cards.pile");
			if (deck != null) {
				Rectangle bdeck = deck.getBounds();
				point.x = bdeck.x;
				point.y = bdeck.y;
			}
		} else if (slot >= 0) {
			AppDeckControl table = (AppDeckControl) view.getControlByName("deck");
			if (table != null) {
				Rectangle btable = table.getPart(new Slot(slot));
				point.x = btable.x;
				point.y = btable.y;
				// Scale is the slot width over the on-screen image width; an 80 px slot with a 100
				// px image at ratio 0.5 gives 80 / 50 = 1.6.
				scale = btable.getWidth() / (trainCardImage.getWidth() * view.getScaleRatio());
			}
		}
		
		return new EndPoint(point, scale);
	}

	protected EndPoint createCardPileEndPoint() {
		return createTableEndPoint(-1);
	}
	
	protected EndPoint createPlayerEndPoint(TTTrainCarCard card) {
		Point point = new Point();
		double scale = 1.0d;
		
		AppPlayerControl pc = (AppPlayerControl) view.getControlByName("player");
		if (pc != null) {
			Rectangle b = pc.getAbsolutePositionForNewCard(card);
			// The anchor is the top-right corner of the new card's rectangle, and its height is
			// compared against the image width to match the quarter turn applied in toPlayerFrom.
			point.x = b.x + b.width;
			point.y = b.y;
			scale = b.height / (trainCardImage.getWidth() * view.getScaleRatio());
		}
		
		return new EndPoint(point, scale);
	}
	
	protected EndPoint createOpponentEndPoint(int playerIndex) {
		Point point = new Point();
		double scale = 1.0d;
		
		AppOtherPlayersControl pc = (AppOtherPlayersControl) view.getControlByName("other");
		if (pc != null) {
			// The anchor is the top-left corner of the opponent's card slot, scaled so the card
			// width matches the slot width.
			Rectangle cardZone = pc.getPart(new OpponentBlock(playerIndex, SubPart.cardSlot));
			point.x = cardZone.x;
			point.y = cardZone.y;
			scale = cardZone.width / (trainCardImage.getWidth() * view.getScaleRatio());
		}
		
		return new EndPoint(point, scale);
	}

	/**
	 * A 450 ms move whose scale passes through 1.0 on the way to the destination is followed by a
	 * 100 ms fade-out. The begin target places the sprite at its source before adding it, so the
	 * first painted frame is already in place.
	 */
	protected Sequence toOpponentFrom(final TTTrainCarCard card, final int slot, final EndPoint src, final EndPoint dst, final JOGLSprite cardSprite) {
		Sequence s = SuccessiveSequence.newBuilder().with(new Builder()
				.addTarget(new TimingTargetAdapter() {
					public void begin(Animator source) {
						cardSprite.setLocation(src.getPosition());
						cardSprite.setScale(src.getScale());
						CardPileCardAnimation.this.add(cardSprite);
					}})
				.addTarget(PropertySetter.getTarget(cardSprite, "location", src.getPosition(), dst.getPosition()))
				.addTarget(PropertySetter.getTarget(cardSprite, "scale", src.getScale(), 1.0d, dst.getScale()))
				.setDuration(450, TimeUnit.MILLISECONDS)
				.setInterpolator(new AccelerationInterpolator(0.2, 0.2))).with(new Builder()
						.addTarget(PropertySetter.getTarget(cardSprite, "alpha", 1.0d, 0.0d))
						.setDuration(100, TimeUnit.MILLISECONDS)
						.setInterpolator(new AccelerationInterpolator(0.2, 0.2))).build();
		return s;
	}
	
	/**
	 * The card fades in at its source for 75 ms and then moves and rescales toward the pile over
	 * 200 ms.
	 */
	protected Sequence fromOpponentToPile(TTTrainCarCard card, final EndPoint src, final EndPoint dst, final JOGLSprite cardSprite) {
		Sequence s = SuccessiveSequence.newBuilder().with(new Builder()
				.addTarget(new TimingTargetAdapter() {
					public void begin(Animator source) {
						cardSprite.setLocation(src.getPosition());
						cardSprite.setScale(src.getScale());
						cardSprite.setAlpha(0.0d);
						CardPileCardAnimation.this.add(cardSprite);
					}})
				.addTarget(PropertySetter.getTarget(cardSprite, "alpha", 0.0d, 1.0d))
				.setDuration(75, TimeUnit.MILLISECONDS)
				.setInterpolator(new AccelerationInterpolator(0.2, 0.2))).with(new Builder()
				.addTarget(PropertySetter.getTarget(cardSprite, "location", src.getPosition(), dst.getPosition()))
				.addTarget(PropertySetter.getTarget(cardSprite, "scale", src.getScale(), 1.0d, dst.getScale()))
						.setDuration(200, TimeUnit.MILLISECONDS)
						.setInterpolator(new AccelerationInterpolator(0.2, 0.2))).build();
		return s;
	}

	protected Sequence toPlayerFrom(TTTrainCarCard card, final int slot, final EndPoint src, final EndPoint dst, final JOGLSprite cardSprite, final Runnable callback) {
		// The default move lasts 400 ms.
		return toPlayerFrom(400, card, slot, src, dst, cardSprite, callback);
	}

	protected Sequence toPlayerFrom(long duration, TTTrainCarCard card, final int slot, final EndPoint src, final EndPoint dst, final JOGLSprite cardSprite, final Runnable callback) {
		// The "player" control is used without a null check, so it must exist whenever this
		// builder runs.
		final AppPlayerControl pc = (AppPlayerControl) view.getControlByName("player");
		Sequence anims = SuccessiveSequence.newBuilder().with(new Builder()
				.addTarget(new TimingTargetAdapter() {
					public void begin(Animator source) {
						cardSprite.setLocation(src.getPosition());
						cardSprite.setScale(src.getScale());
						CardPileCardAnimation.this.add(cardSprite);
					}})
				.addTarget(PropertySetter.getTarget(cardSprite, "location", src.getPosition(), dst.getPosition()))
				.addTarget(PropertySetter.getTarget(cardSprite, "scale", src.getScale(), 1.0d, dst.getScale()))
				.addTarget(PropertySetter.getTarget(cardSprite, "rotation", 0.0d, Math.PI / 2.0d))
				.addTarget(pc.createRedSeaOpening(card))
				.addTarget(new TimingTargetAdapter() {
					// The callback fires when the move ends, and any Exception it throws is caught
					// and discarded.
					public void end(Animator source) {
						if (callback != null) {
							try {
								callback.run();
							} catch(Exception e) {
								
							}
						}
					}
				})
				.setDuration(duration, TimeUnit.MILLISECONDS)
				.setInterpolator(new AccelerationInterpolator(0.2, 0.2))).build();
		// Cards drawn from the pile are flipped face up first
		if (slot == -1) {
			FlipCardAnimation flip = createFlipAnimation(cardSprite, createCardBackSprite(), src.getPosition(), src.getScale());
			flip.build((int) (trainCardImage.getWidth() * view.getScaleRatio()), (int) (trainCardImage.getHeight() * view.getScaleRatio()));
			anims = SuccessiveSequence.newBuilder(flip.getAnimations()).with(anims).build();
		}
		return anims;
	}

	/**
	 * This reverses the hand motion: rotation goes from a quarter turn back to 0 over the given
	 * duration, then a 75 ms fade-out runs, and the callback fires only after the fade ends.
	 */
	protected Sequence fromPlayerToPile(long duration, TTTrainCarCard card, final EndPoint src, final EndPoint dst, final JOGLSprite cardSprite, final Runnable callback) {
		Sequence anims = SuccessiveSequence.newBuilder().with(new Builder()
				.addTarget(new TimingTargetAdapter() {
					public void begin(Animator source) {
						cardSprite.setLocation(src.getPosition());
						cardSprite.setScale(src.getScale());
						CardPileCardAnimation.this.add(cardSprite);
					}})
				.addTarget(PropertySetter.getTarget(cardSprite, "location", src.getPosition(), dst.getPosition()))
				.addTarget(PropertySetter.getTarget(cardSprite, "scale", src.getScale(), 1.0d, dst.getScale()))
				.addTarget(PropertySetter.getTarget(cardSprite, "rotation", Math.PI / 2.0d, 0.0d))
				.setDuration(duration, TimeUnit.MILLISECONDS)
				.setInterpolator(new AccelerationInterpolator(0.2, 0.2))).with(new Builder()
						.addTarget(PropertySetter.getTarget(cardSprite, "alpha", 1.0d, 0.0d))
						.addTarget(new TimingTargetAdapter() {
							public void end(Animator source) {
								if (callback != null) {
									try {
										callback.run();
									} catch(Exception e) {
										
									}
								}
							}
						})
						.setDuration(75, TimeUnit.MILLISECONDS)).build();
		return anims;
	}

}
