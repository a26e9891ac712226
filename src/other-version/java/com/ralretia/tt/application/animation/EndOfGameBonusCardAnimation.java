/*
 * Moves a given card image through three points from the positions array. In the first half it
 * goes from positions[0] to positions[1] at a constant scale of 0.88. A timing step then plays
 * sound 28 when it ends. In the second half the card goes to positions[2] while shrinking to 0.20
 * and fading out. The three steps run in a SuccessiveSequence stored in the inherited animations
 * field and started in prepare.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.gamelib.Pixmap;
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

public class EndOfGameBonusCardAnimation extends CardAnimation {

	private Rectangle srcRect;
	private Rectangle midRect;
	private Rectangle dstRect;
	protected final Pixmap cardImage;
	protected long duration;
	protected TimeUnit durationUnit;
	/**
	 * Index 0 is the start, 1 the middle and 2 the end; fewer than three entries throw
	 * ArrayIndexOutOfBoundsException in prepare.
	 */
	protected Point[] positions;
	
	public EndOfGameBonusCardAnimation(AbstractGameView view, Pixmap cardImage, Point[] positions,
			long duration, TimeUnit durationUnit) {
		super(view);
		this.cardImage = cardImage;
		this.duration = duration;
		this.durationUnit = durationUnit;
		this.positions = positions;
	}

	@Override
	public void prepare(GraphicDevice device, int frameNumber) {
		JOGLSprite cardSprite = new JOGLSprite(cardImage, ((TTSoloGameView) view).getTrainCardShadow(), new Point(0,0));
		sprites.add(cardSprite);
		
		Point src = getInitialPosition();
		double srcScale = getInitialScale();
		srcRect = computeDebugRect(cardImage, src, srcScale);
				
		Point mid = getMidPosition();
		double midScale = getMidScale();
		midRect = computeDebugRect(cardImage, mid, midScale);
		
		Point dst = getFinalPosition();
		double dstScale = getFinalScale();
		dstRect = computeDebugRect(cardImage, dst, dstScale);
		
		// Start and mid scales are both 0.88, so this half only moves the card. duration/2 uses
		// integer division: 1001 ms gives 500 ms.
		Animator moveUp = new Animator.Builder()
			.addTarget(PropertySetter.getTarget(cardSprite, "location", src, mid))
			.addTarget(PropertySetter.getTarget(cardSprite, "scale", srcScale, midScale))
			.setDuration(duration/2, durationUnit)
			.setInterpolator(new AccelerationInterpolator(0.2,0.2))
			.build();
		
	   	   // No duration is set, so this step uses the builder's default length, and the sound
	   	   // plays at its end, just before moveDown starts.
	   	   Animator addCheckMark = new Animator.Builder()
	   			.addTarget(new TimingTargetAdapter() {
	   				@Override
	   				public void end(Animator source) {
	   					// 28: objective completed sound
	   					view.getGame().playSound(28);
	   				}
	   			})
	   			.build();
   
		// Alpha falls from 1.0 to 0.0, so the card is invisible when it reaches positions[2].
		Animator moveDown = new Animator.Builder()
				.addTarget(PropertySetter.getTarget(cardSprite, "location", mid, dst))
				.addTarget(PropertySetter.getTarget(cardSprite, "scale", midScale, dstScale))
				.addTarget(PropertySetter.getTarget(cardSprite, "alpha", 1.0, 0.0))
				.setDuration(duration/2, durationUnit)
				.setInterpolator(new AccelerationInterpolator(0.2,0.2))
				.build();
		
		SuccessiveSequence.Builder sequence = new SuccessiveSequence.Builder(moveUp)
																.with(addCheckMark)
															    .with(moveDown);	
		animations = sequence.build();
		animations.start();
	}

	@Override
	public void end(GraphicDevice f) {
	}
	
	/**
	 * The card shrinks from 0.88 to 0.20, about a quarter of its size, on the way out.
	 */
	protected double getFinalScale() {
		return 0.20;
	}
	protected double getMidScale() {
		return 0.88;
	}
	protected double getInitialScale() {
		return 0.88;
	}
	protected Point getFinalPosition() {
		return positions[2];
	}
	protected Point getMidPosition() {
		return positions[1];
	}
	protected Point getInitialPosition() {
		return positions[0];
	}
	
	/**
	 * Rectangle at the position, sized by image size times view scale ratio times scale, with int
	 * casts truncating.
	 */
	private Rectangle computeDebugRect(Pixmap cardImage, Point src, double srcScale) {
		return new Rectangle(src.x, src.y, (int) (cardImage.getWidth() * view.getScaleRatio() * srcScale), (int) (cardImage.getHeight() * view.getScaleRatio() * srcScale));
	}	
	
	@Override
	public void display(GraphicDevice device, int frame, int displayNumber) { 
		super.display(device, frame, displayNumber);
	}
}
