/*
 * Shows whether a ticket card is completed or failed. The card sprite and two check-mark sprites
 * move together from an initial to a mid position while scaling. At the mid position, one mark
 * becomes visible and a sound plays. All three sprites then move on to the final position.
 * Subclasses supply the three positions and scales. The total duration is split into three equal
 * steps, run in order by a SuccessiveSequence.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GameHelper;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.SuccessiveSequence;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public abstract class CheckTicketAnimation extends CardAnimation {
	
	protected final TTTicketCard ticket;	
	private Rectangle srcRect;
	private Rectangle midRect;
	private Rectangle dstRect;	
	/**
	 * Chooses which mark becomes visible and which sound plays.
	 */
	protected boolean completed;
	/**
	 * Total length in durationUnit; each of the three steps gets duration/3 with integer division,
	 * so 1000 ms gives 333 ms per step and 999 ms in all.
	 */
	protected long duration;
	protected TimeUnit durationUnit;
	
	/**
	 * Key frames: the card goes from the initial position and scale to the mid ones, then from the
	 * mid ones to the final ones.
	 */
	protected abstract double getFinalScale();
	protected abstract double getMidScale();
	protected abstract double getInitialScale();
	protected abstract Point getFinalPosition();
	protected abstract Point getMidPosition();
	protected abstract Point getInitialPosition();	
	
	public CheckTicketAnimation(AbstractGameView view, TTTicketCard ticket,
			boolean completed, long duration, TimeUnit durationUnit) {
		super(view);
		this.ticket = ticket;
		this.completed = completed;
		this.duration = duration;
		this.durationUnit = durationUnit;
	}

	@Override
	public void prepare(GraphicDevice device, int frameNumber) {
		// Ticket image is looked up from the game by the ticket's id.
		Pixmap cardImage = view.getGame().getTicketImage(ticket.getID());
		JOGLSprite cardSprite = new JOGLSprite(cardImage, ((TTSoloGameView) view).getTrainCardShadow(), new Point(0,0));
		sprites.add(cardSprite);
		
		final Pixmap greenCheckMark = GameHelper.loadImage("img/T2R-TicketCheckMark-completed.png");
		final JOGLSprite greenSprite = new JOGLSprite(greenCheckMark, null, new Point(0,0));
		// Both marks start fully transparent so they travel with the card unseen until the middle
		// step.
		greenSprite.setAlpha(0.0);
		sprites.add(greenSprite);
		
		final Pixmap redCheckMark = GameHelper.loadImage("img/T2R-TicketCheckMark-failed.png");
		final JOGLSprite redSprite = new JOGLSprite(redCheckMark, null, new Point(0,0));
		redSprite.setAlpha(0.0);
		sprites.add(redSprite);
		
		Point src = getInitialPosition();
		double srcScale = getInitialScale();
		// Rectangle at the position, sized by image size times view scale ratio times scale.
		srcRect = computeDebugRect(cardImage, src, srcScale);
				
		Point mid = getMidPosition();
		double midScale = getMidScale();
		midRect = computeDebugRect(cardImage, mid, midScale);
		
		Point dst = getFinalPosition();
		double dstScale = getFinalScale();
		dstRect = computeDebugRect(cardImage, dst, dstScale);
		
		// All three sprites get the same location and scale targets, so the marks stay aligned
		// with the card.
		Animator moveUp = new Animator.Builder()
			.addTarget(PropertySetter.getTarget(cardSprite, "location", src, mid))
			.addTarget(PropertySetter.getTarget(cardSprite, "scale", srcScale, midScale))
			.addTarget(PropertySetter.getTarget(greenSprite, "location", src, mid))
			.addTarget(PropertySetter.getTarget(greenSprite, "scale", srcScale, midScale))
			.addTarget(PropertySetter.getTarget(redSprite, "location", src, mid))
			.addTarget(PropertySetter.getTarget(redSprite, "scale", srcScale, midScale))
			.setDuration(duration/3, durationUnit)
			.setInterpolator(new AccelerationInterpolator(0.2,0.2))
			.build();
		
	   	   // No property targets: this step only holds everything at the mid position for a third
	   	   // of the duration, and all its work is in begin.
	   	   Animator addCheckMark = new Animator.Builder()
	   			.setDuration(duration/3, durationUnit)
	   			.addTarget(new TimingTargetAdapter() {
	   				@Override
	   				public void begin(Animator source) {
	   					// 28: objective completed sound, 29: objective failed sound
	   					view.getGame().playSound(completed ? 28 : 29);
	   					// Exactly one mark becomes opaque: green when completed, red otherwise.
	   					greenSprite.setAlpha(completed ? 1.0 : 0.0);
	   					redSprite.setAlpha(completed ? 0.0 : 1.0);
	   				}
	   			})
	   			.build();
   
		Animator moveDown = new Animator.Builder()
				.addTarget(PropertySetter.getTarget(cardSprite, "location", mid, dst))
				.addTarget(PropertySetter.getTarget(cardSprite, "scale", midScale, dstScale))
				.addTarget(PropertySetter.getTarget(greenSprite, "location", mid, dst))
				.addTarget(PropertySetter.getTarget(greenSprite, "scale", midScale, dstScale))
				.addTarget(PropertySetter.getTarget(redSprite, "location", mid, dst))
				.addTarget(PropertySetter.getTarget(redSprite, "scale", midScale, dstScale))
				.setDuration(duration/3, durationUnit)
				.setInterpolator(new AccelerationInterpolator(0.2,0.2))
				.build();
		
		// The steps run in this order: move up, show the mark, move down.
		SuccessiveSequence.Builder sequence = new SuccessiveSequence.Builder(moveUp)
																.with(addCheckMark)
															    .with(moveDown);	
		animations = sequence.build();
		animations.start();
	}

	/**
	 * Example: a 200x100 image, scale ratio 1.0 and scale 2.5 give a 500x250 rectangle at (src.x,
	 * src.y); the int casts truncate fractions.
	 */
	private Rectangle computeDebugRect(Pixmap cardImage, Point src, double srcScale) {
		return new Rectangle(src.x, src.y, (int) (cardImage.getWidth() * view.getScaleRatio() * srcScale), (int) (cardImage.getHeight() * view.getScaleRatio() * srcScale));
	}	
	
	@Override
	public void display(GraphicDevice device, int frame, int displayNumber) { 
		super.display(device, frame, displayNumber);
	}
}
