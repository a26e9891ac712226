/*
 * Animates a train car card flying from any screen point into the player's hand. prepare builds
 * one sprite from the card image, works out the start and target points, and starts a 400 ms
 * animation right away. That animation moves, rescales and turns the sprite a quarter turn, drives
 * the player control's createRedSeaOpening target for the card, and ends by running the optional
 * callback. display only passes through to the parent.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.views.GraphicDevice;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.AppPlayerControl;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.SuccessiveSequence;

import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnywhereToPlayerCardAnimation extends CardAnimation {
	private static final Logger log = LoggerFactory.getLogger(TableToPlayerCardAnimation.class);
	private final TTTrainCarCard	card;
	private int						slot;
	private Rectangle				srcRect;
	private Rectangle				dstRect;
	private Runnable callback;
	private Point position;

	/**
	 * Animation consistent with drawing a card
	 * @param view
	 */
	public AnywhereToPlayerCardAnimation(GameView view, Point p, TTTrainCarCard card, Runnable callback) {
		super(view);
		this.card = card;
		this.callback = callback;
		this.position = p;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.applet.Animation#prepare(com.ralretia.applet.GraphicDevice, int)
	 */
	public void prepare(GraphicDevice g, int framnb) {
		Pixmap trainCardImage = view.getTrainCardImage(card.getImageID());
		JOGLSprite cardSprite = new JOGLSprite(view.getTrainCardImage(card.getImageID()), ((TTSoloGameView)view).getTrainCardShadow(), new Point(0, 0));
		sprites.add(cardSprite);
		// Start point
		Point src = new Point(position);
		double srcScale = 1.0;
		// The start rectangle is the card image at the view's scale ratio, e.g. a 100x150 image at
		// ratio 0.5 gives 50x75 at the start point.
		srcRect = new Rectangle(src.x, src.y, (int) (trainCardImage.getWidth() * view.getScaleRatio() * srcScale), (int) (trainCardImage.getHeight() * view.getScaleRatio() * srcScale));
		// Stop point
		Point dst = new Point();
		double dstScale = 1.0;
		AppPlayerControl pc = (AppPlayerControl) view.getControlByName("player");
		// Without a player control the target stays at the origin with scale 1 and dstRect stays
		// unset.
		if (pc != null) {
			Rectangle absolutePositionForNewCard = pc.getAbsolutePositionForNewCard(card);
			// The card ends turned a quarter turn, so its width lies along the slot's height: the
			// target scale is slot height over the image's scaled width, e.g. 60 / (100 × 0.5) =
			// 1.2, with the target point at the slot's right edge.
			dst.x = absolutePositionForNewCard.x + absolutePositionForNewCard.width;
			dst.y = absolutePositionForNewCard.y;
			dstScale =  absolutePositionForNewCard.height / (trainCardImage.getWidth() * view.getScaleRatio());
			dstRect = new Rectangle(absolutePositionForNewCard);
		}
		// Scale runs through three keyframes, start, 1.0 and target, so the card passes through
		// its natural size mid-flight.
		animations = SuccessiveSequence.newBuilder(new Animator.Builder()
				// Move, scale and rotate
				.addTarget(PropertySetter.getTarget(cardSprite, "location", new Point[] { src, dst }))
				.addTarget(
						PropertySetter.getTarget(cardSprite, "scale", new Double[] { srcScale, 1.0, dstScale }))
				.addTarget(PropertySetter.getTarget(cardSprite, "rotation", new Double[] { 0., Math.PI / 2 })).addTarget(
						pc.createRedSeaOpening(card)).addTarget(new TimingTargetAdapter() {
					@Override
					public void end(Animator source) {
						// Runs only at the end of the move, after the card has reached its slot.
						if (callback != null) {
							try {
								callback.run();
							} catch (Exception e) {
								// Ignore it, catching will prevent to crash the whole game
							}
						}
					}
				})
				.setDuration(400, TimeUnit.MILLISECONDS)
						.setInterpolator(new AccelerationInterpolator(0.2, 0.2)).build()).build();
		animations.start();
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.applet.Animation#end(com.ralretia.applet.GraphicDevice)
	 */
	public void end(GraphicDevice g) {
	}

	@Override
	public void display(GraphicDevice g, int frame, int display) {
		super.display(g, frame, display);
	}
}
