/*
 * Builds a three-step card flip for a CardAnimation master that owns the sprites. The back sprite
 * grows from srcScale to 1.1 while moving to a shifted point. It is then squashed to zero height
 * toward its vertical middle and removed. The face sprite is then unsquashed from zero to full
 * height back to the shifted point. build must run before getAnimations, which returns null until
 * then. The steps take 1/4, 3/8 and 3/8 of the duration: with the default 200 ms, that is 50, 75
 * and 75 ms.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;

import java.awt.Point;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlipCardAnimation {

	private final static Logger log = LoggerFactory.getLogger(FlipCardAnimation.class);
	/**
	 * Largest scale the sprites reach during the flip.
	 */
	private static final double maxScale = 1.1;
		
	private final JOGLSprite cardSprite;
	private final JOGLSprite backSprite;
	private final Point src;
	private final double srcScale;
	private final CardAnimation master;
	private Sequence sequence;
	
	private long duration;
	
	public FlipCardAnimation(CardAnimation master, JOGLSprite card, JOGLSprite back, Point src, double srcScale) {
		super();
		this.cardSprite = card;
		this.backSprite = back;
		this.src = src;
		this.srcScale = srcScale;
		this.master = master;
		this.duration = 200;
	}

	public FlipCardAnimation(CardAnimation master, JOGLSprite card, JOGLSprite back, Point src, double srcScale, long duration) {
		super();
		this.cardSprite = card;
		this.backSprite = back;
		this.src = src;
		this.srcScale = srcScale;
		this.master = master;
		this.duration = duration;
	}

	public void build(int cardWidth, int cardHeight) {
				
		// Size gained by growing to 1.1: width 100 at srcScale 0.5 gives dX = 110 - 50 = 60, so
		// the shifted point is 60 px left of src.
		int dX = (int) (1.1 * cardWidth - cardWidth * srcScale);
		int dY = (int) (1.1 * cardHeight - cardHeight * srcScale);
		Point shiftSrc = new Point(src.x - dX, src.y - dY);
		// Half a card height lower: the point a zero-height card sits at, so squashing appears to
		// close toward the middle.
		Point shiftCenteredSrc = new Point(src.x - dX, src.y - dY + (int) (cardHeight / 2.0));
		
		// The face starts transparent and zero-height at the centred point, so it stays unseen
		// until the third step begins.
		cardSprite.setAlpha(0.0);
		cardSprite.setScale(1.1);
		cardSprite.setLocation(new Point(src.x - dX, src.y - dY + (int) (cardHeight / 2.0)));
		cardSprite.setScaleY(0.0);
		
		backSprite.setLocation(new Point(src.x - dX, src.y - dY));
		
	   	   Animator.Builder hide = new Animator.Builder()
	   			.addTarget(new TimingTargetAdapter() {
	   				@Override
	   				public void begin(Animator source) {
	   					// The back sprite joins the master only when the first step actually
	   					// begins.
	   					master.add(backSprite);
	   				}
	   			})
		  		 .addTarget(PropertySetter.getTarget(backSprite, "scale", srcScale, maxScale))
		  		 .addTarget(PropertySetter.getTarget(backSprite, "location", src, shiftSrc))
			  	 .setDuration(duration/4, TimeUnit.MILLISECONDS)
		 		 .setInterpolator(new AccelerationInterpolator(0.2, 0.2));

	   	   Animator.Builder flipX = new Animator.Builder()
			   .addTarget(PropertySetter.getTarget(backSprite, "scaleY", maxScale, 0.0))
			   .addTarget(PropertySetter.getTarget(backSprite, "location", shiftSrc, shiftCenteredSrc))
			   .addTarget(new TimingTargetAdapter() {
		   				@Override
		   				public void end(Animator source) {
		   					// At the end of the squash, the back is taken out of the master and
		   					// made transparent, so it cannot show during the face step.
		   					master.remove(backSprite);
		   					backSprite.setAlpha(0.0);
		   				}
		   			})
			   .setDuration(duration*3 / 8, TimeUnit.MILLISECONDS)
		 	   .setInterpolator(new AccelerationInterpolator(0.2, 0.2));
	   	   
	   	   Animator.Builder flipX2 = new Animator.Builder()
			   .addTarget(PropertySetter.getTarget(cardSprite, "scaleY", 0.0, maxScale))
			   .addTarget(PropertySetter.getTarget(cardSprite, "location", shiftCenteredSrc, shiftSrc))
	   			.addTarget(new TimingTargetAdapter() {
	   				@Override
	   				public void begin(Animator source) {
	   					// The face is added and made opaque just as it starts to unsquash from
	   					// zero height.
	   					master.add(cardSprite);
	   					cardSprite.setAlpha(1.0);
	   				}
	   			})
			   .setDuration(duration*3 / 8, TimeUnit.MILLISECONDS)
		 	   .setInterpolator(new AccelerationInterpolator(0.2, 0.2));
	   	         
	   	   // Builders, not built animators, are chained; the sequence runs hide, flipX and flipX2
	   	   // one after another.
	   	   sequence = SuccessiveSequence.newBuilder()
								   				.with(hide)
								   				.with(flipX)
								   				.with(flipX2)
								   				.build();
	}
	

	public Sequence getAnimations() {
		return sequence;
	}
}
