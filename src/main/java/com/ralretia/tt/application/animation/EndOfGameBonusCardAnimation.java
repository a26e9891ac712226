/*
 * Animates one card image in three legs: it rises from a start point to a midpoint, a second
 * animator plays the score-increase sound when it ends, and the card then moves to a final point
 * while fading out. prepare creates one shadowed sprite and reads the three locations and scales
 * from the overridable getters. It stores a matching rectangle for each stage in srcRect, midRect
 * and dstRect, then builds the chained sequence and starts it at once. Subclasses change the path
 * only by overriding the position and scale getters; the defaults read positions by index.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.views.GraphicDevice;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public class EndOfGameBonusCardAnimation extends CardAnimation  {

    protected final Pixmap cardImage;
    protected long duration;
    protected TimeUnit durationUnit;
    /**
     * Must hold at least three points, read as start, midpoint and end at indexes 0, 1 and 2; a
     * shorter array throws ArrayIndexOutOfBoundsException in prepare.
     */
    protected Point[] positions;
    
    public EndOfGameBonusCardAnimation(GameView view, Pixmap cardImage, Point[] positions, long duration, TimeUnit durationUnit) {
        super(view);

        this.cardImage = cardImage;
        this.duration = duration;
        this.durationUnit = durationUnit;
        this.positions = positions;
    }
    
    public void prepare(GraphicDevice g, int framnb) {
        		                    
        // The cast requires the view to be a TTSoloGameView; any other GameView throws
        // ClassCastException here.
        JOGLSprite cardSprite = new JOGLSprite(cardImage, ((TTSoloGameView)view).getTrainCardShadow(), new Point(0,0));
        sprites.add(cardSprite); 
                
        Point src = getInitialPosition();
        double srcScale = getInitialScale();
        
        // Each rectangle covers the card at one stage: its top-left corner is the stage position
        // and its size is the image size scaled by the stage scale.
        srcRect = computeDebugRect(cardImage, src, srcScale);
                
        Point mid = getMidPosition();
        double midScale = getMidScale();
        
        midRect = computeDebugRect(cardImage, mid, midScale);
        
        Point dst = getFinalPosition();
        double dstScale = getFinalScale();
                
        dstRect = computeDebugRect(cardImage, dst, dstScale);
                
        // Each moving leg gets half the duration, using long integer division, so an odd count
        // loses one unit; for example, 5 seconds gives two 2-second legs.
        Animator moveUp = new Animator.Builder()
            .addTarget(PropertySetter.getTarget(cardSprite, "location", new Point[] { src, mid }))
            .addTarget(PropertySetter.getTarget(cardSprite, "scale", new Double[] { srcScale, midScale }))
            .setDuration(duration/2, durationUnit)
            .setInterpolator(new AccelerationInterpolator(0.2, 0.2))
            .build();
        
        // This animator sets no duration and only plays the score sound when it ends, which places
        // the sound between the rise and the fall.
        Animator addCheckMark = new Animator.Builder()
            .addTarget(new TimingTargetAdapter() {
		        @Override public void end(Animator source) { 
		        	view.getGame().playSound(SoundManager.SCORE_INCREASE);
		        }
            })
            .build();
        
        // Alpha goes from 1.0 to 0.0, so the card has vanished by the time it reaches the final
        // position.
        Animator moveDown = new Animator.Builder()
            .addTarget(PropertySetter.getTarget(cardSprite, "location", new Point[] { mid, dst }))
            .addTarget(PropertySetter.getTarget(cardSprite, "scale", new Double[] { midScale, dstScale }))
            .addTarget(PropertySetter.getTarget(cardSprite, "alpha", new Double[] { 1.0, 0.0 }))
            .setDuration(duration/2, durationUnit)
            .setInterpolator(new AccelerationInterpolator(0.2, 0.2))
            .build();
        
        
        // The sequence runs its members in the order they are added, so the card rises, the sound
        // plays, and only then does the card descend.
        SuccessiveSequence.Builder sequence = new SuccessiveSequence.Builder(moveUp).with(addCheckMark).with(moveDown);
        
               
        animations = sequence.build();
	    // The sequence starts inside prepare, so each call adds another sprite and starts another
	    // sequence.
	    animations.start();
    }
    
    public void end(GraphicDevice g) {
    }
    
    /**
     * The default scales go 0.88, 0.88, 0.20, so the card keeps its size while rising and shrinks
     * only on the way down.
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
     * The size is the image size times the view scale ratio times the stage scale, truncated by
     * the int cast; for example, 200 px × 1.5 × 0.2 gives 60.
     */
    private Rectangle computeDebugRect(Pixmap cardImage, Point src, double srcScale) {
        return new Rectangle(src.x, src.y, (int) (cardImage.getWidth() * view.getScaleRatio() * srcScale), (int) (cardImage.getHeight() * view.getScaleRatio() * srcScale));
    }

}
