package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.Point;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Perform an horizontal flip animation of the 2 given sprites. 
 * 
 */
public class FlipCardAnimation  {
    
    private final static Logger log = LoggerFactory.getLogger(FlipCardAnimation.class);

    /**
     * Peak scale of both sprites during the flip.
     */
    private final static double maxScale = 1.1d;
    
    private final JOGLSprite cardSprite;
    private final JOGLSprite backSprite;
    private final Point src;
    private final double srcScale;
    private final CardAnimation master;
    
    private Sequence sequence;
    private long duration;
    
    
    /**
     * Prepare the animation
     * @param master the target animation so that we can change the animation target accordingly
     * @param card the face of the actual card
     * @param back the back of the card 
     * @param src the location of the back of the card so that the flip will use this as a basis for computation 
     * @param srcScale the original scale of the sprite
     */
    public FlipCardAnimation(CardAnimation master, JOGLSprite card, JOGLSprite back, Point src, double srcScale) {
        cardSprite = card;
        backSprite = back;
        this.src = src;
        this.srcScale = srcScale;
        this.master = master;
        
        // Default total of 200 ms, split into phases of 50, 75 and 75 ms.
        duration = 200;
    }
    
    /**
     * Prepare the animation
     * @param master the target animation so that we can change the animation target accordingly
     * @param card the face of the actual card
     * @param back the back of the card 
     * @param src the location of the back of the card so that the flip will use this as a basis for computation 
     * @param srcScale the original scale of the sprite
     * @param duration the duration of the complete animation
     */
    public FlipCardAnimation(CardAnimation master, JOGLSprite card, JOGLSprite back, Point src, double srcScale, long duration) {
        cardSprite = card;
        backSprite = back;
        this.src = src;
        this.srcScale = srcScale;
        this.master = master;
        
        this.duration = duration;
    }
    
    /**
     * Must be called before getAnimations, which otherwise returns null.
     */
    public void build(int cardWidth, int cardHeight)
    {
        // Growth in pixels from srcScale to maxScale, e.g. width 100 at srcScale 1.0 gives dX =
        // 10. The sprite is shifted up-left by the full growth.
        int dX = (int) ((maxScale * cardWidth) - (cardWidth * srcScale));
        int dY = (int) ((maxScale * cardHeight) - (cardHeight * srcScale));
        
        Point shiftSrc = new Point(src.x - dX, src.y - dY);
        // Half the unscaled card height lower, so collapsing scaleY while moving here folds the
        // card toward its middle line.
        Point shiftCenteredSrc = new Point(src.x - dX, src.y - dY + (int)(cardHeight/2.0));
        
        // The face starts invisible and folded flat at the middle line. It stays hidden until the
        // third phase adds it and sets alpha to 1.
        cardSprite.setAlpha(0);
        cardSprite.setScale(maxScale);
        cardSprite.setLocation(new Point(src.x - dX, src.y - dY + (int)(cardHeight/2.0)));
        cardSprite.setScaleY(0);
        
        backSprite.setLocation(new Point(src.x - dX, src.y - dY));
        
                
        // Three phases run one after another: the back lifts and grows, the back folds shut, then
        // the face unfolds.
        sequence = SuccessiveSequence.newBuilder()
		        	.with(new Animator.Builder().addTarget(new TimingTargetAdapter() {
                        @Override
                        public void begin(Animator source)
                        {
                            // The back is only handed to master when the first phase starts.
                            master.add(backSprite);
                        }
                    })
		                .addTarget(PropertySetter.getTarget(backSprite, "scale", new Double[] { srcScale, maxScale }))
		                .addTarget(PropertySetter.getTarget(backSprite, "location", new Point[] { src, shiftSrc}))
		                .setDuration(duration/4, TimeUnit.MILLISECONDS)
                        .setInterpolator(new AccelerationInterpolator(0.2, 0.2)))
		        	.with(new Animator.Builder()
		        		.addTarget(PropertySetter.getTarget(backSprite, "scaleY", new Double[] { maxScale, 0d }))
		        		.addTarget(PropertySetter.getTarget(backSprite, "location", new Point[] { shiftSrc, shiftCenteredSrc }))
		        		.addTarget(new TimingTargetAdapter() {
    						// The back leaves master and is hidden before the face is added in the
    						// next phase's begin.
    						@Override public void end(Animator source) {
    							master.remove(backSprite);
    							backSprite.setAlpha(0);
    						}
    		        	})
		                .setDuration(duration*3/8, TimeUnit.MILLISECONDS)
                        .setInterpolator(new AccelerationInterpolator(0.2, 0.2))
		        		)
		        	.with(new Animator.Builder()
		        		.addTarget(PropertySetter.getTarget(cardSprite, "scaleY", new Double[] { 0d, maxScale }))
		        		.addTarget(PropertySetter.getTarget(cardSprite, "location", new Point[] { shiftCenteredSrc, shiftSrc }))
		        		.addTarget(new TimingTargetAdapter() {
                            @Override
                            public void begin(Animator source)
                            {
                                master.add(cardSprite);
                                cardSprite.setAlpha(1);
                            }
                        })
		                .setDuration(duration*3/8, TimeUnit.MILLISECONDS)
                        .setInterpolator(new AccelerationInterpolator(0.2, 0.2))
		        		)
		        	.build();
    }
    
    public Sequence getAnimations() {
    	return sequence;
    }
}
