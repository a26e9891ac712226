/*
 * Animates a ticket card in three equal phases. First the card moves and scales from an initial
 * point to a midpoint. Then it pauses while a sound plays and a green or red check mark appears on
 * it, green when `completed` is true and red otherwise. Last, it moves and scales to a final
 * point. Subclasses supply the three positions and scales through the abstract getters. `prepare`
 * builds the sprites and animators and starts the sequence in a single call.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.views.GraphicDevice;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

public abstract class CheckTicketAnimation extends CardAnimation {
	protected final TTTicketCard ticket;
	/**
	 * Selects which check mark becomes visible and which sound is played when the middle phase
	 * begins.
	 */
	protected boolean completed;
	/**
	 * Total time for all three phases; each phase gets `duration / 3` with integer division, so
	 * 1000 ms gives three 333 ms phases.
	 */
	protected long duration;
	protected TimeUnit durationUnit;

	/**
	 * Keyframes read once per `prepare`: the initial values feed `moveUp`, the mid values both
	 * animators, and the final values `moveDown`.
	 */
	protected abstract double getFinalScale();
	protected abstract double getMidScale();
	protected abstract double getInitialScale();
	protected abstract Point getFinalPosition();
	protected abstract Point getMidPosition();
	protected abstract Point getInitialPosition();
	
	public CheckTicketAnimation(GameView view, TTTicketCard ticket, boolean completed, long duration, TimeUnit durationUnit) {
		super(view);
		this.ticket = ticket;
		this.completed = completed;
		this.duration = duration;
		this.durationUnit = durationUnit;
	}

	public void prepare(GraphicDevice g, int frameNumber) {
		// Outside a running game nothing is added or started, so `animations` keeps whatever value
		// it had.
		if (!view.getGame().isInGame()) return;
		Pixmap cardImage = view.getGame().getTicketImage(ticket.getID()); 
		// The cast requires the view to be a `TTSoloGameView`; any other `GameView` throws
		// `ClassCastException` here.
		JOGLSprite cardSprite = new JOGLSprite(cardImage, ((TTSoloGameView)view).getTrainCardShadow(), new Point(0, 0));
		sprites.add(cardSprite);
		
		Pixmap greenCheckMark = GameHelper.loadImage("img/T2R-TicketCheckMark-completed.png");
		JOGLSprite greenSprite = new JOGLSprite(greenCheckMark, null, new Point(0, 0));
		// Both marks start fully transparent but follow the card's location and scale through
		// every phase, so they appear exactly over the card when their alpha is flipped.
		greenSprite.setAlpha(0);
		sprites.add(greenSprite);
		
		Pixmap redCheckMark = GameHelper.loadImage("img/T2R-TicketCheckMark-failed.png");
		JOGLSprite redSprite = new JOGLSprite(redCheckMark, null, new Point(0, 0));
		redSprite.setAlpha(0);
		sprites.add(redSprite);

		Point src = getInitialPosition();
		double srcScale = getInitialScale();
		// Each rectangle starts at the keyframe point and is sized by image size × view scale
		// ratio × keyframe scale, e.g. 200 px wide × 0.5 × 1.5 = 150 px.
		srcRect = computeDebugRect(cardImage, src, srcScale);
		Point mid = getMidPosition();
		double midScale = getMidScale();
		midRect = computeDebugRect(cardImage, mid, midScale);
		Point dst = getFinalPosition();
		double dstScale = getFinalScale();
		dstRect = computeDebugRect(cardImage, dst, dstScale);

		Animator moveUp = new Animator.Builder()
			.addTarget(PropertySetter.getTarget(cardSprite, "location", new Point[] { src, mid }))
			.addTarget(PropertySetter.getTarget(cardSprite, "scale", new Double[] { srcScale, midScale }))
		
			.addTarget(PropertySetter.getTarget(greenSprite, "location", new Point[] { src, mid }))
			.addTarget(PropertySetter.getTarget(greenSprite, "scale", new Double[] { srcScale, midScale }))

			.addTarget(PropertySetter.getTarget(redSprite, "location", new Point[] { src, mid }))
			.addTarget(PropertySetter.getTarget(redSprite, "scale", new Double[] { srcScale, midScale }))

			.setDuration(duration/3, durationUnit)
			.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
			.build(); 
	
		// This animator has no property targets and only holds time; its `begin` callback shows
		// the chosen mark and plays the chosen sound.
		Animator addCheckMark = new Animator.Builder()
			.setDuration(duration / 3, durationUnit)
			.addTarget(new TimingTargetAdapter() {
			  @Override
				public void begin(Animator source) {
				  view.getGame().playSound(completed ? 28 : 29);
				  greenSprite.setAlpha(completed ? 1.0 : 0.0);
				  redSprite.setAlpha(completed ? 0.0 : 1.0);
				}
			})
			.build();
	
		Animator moveDown = new Animator.Builder()
			.addTarget(PropertySetter.getTarget(cardSprite, "location", new Point[] { mid, dst }))
			.addTarget(PropertySetter.getTarget(cardSprite, "scale", new Double[] { midScale, dstScale }))

			.addTarget(PropertySetter.getTarget(greenSprite, "location", new Point[] { mid, dst }))
			.addTarget(PropertySetter.getTarget(greenSprite, "scale", new Double[] { midScale, dstScale }))

			.addTarget(PropertySetter.getTarget(redSprite, "location", new Point[] { mid, dst }))
			.addTarget(PropertySetter.getTarget(redSprite, "scale", new Double[] { midScale, dstScale }))
			
			.setDuration(duration/3, durationUnit)
			.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
			.build(); 
		
		// Runs strictly one after another: move up, show mark, move down.
		SuccessiveSequence.Builder sequence = new SuccessiveSequence.Builder(moveUp)
			.with(addCheckMark)
			.with(moveDown);
		animations = sequence.build();
		
		animations.start();
	}
	
	private Rectangle computeDebugRect(Pixmap cardImage, Point src, double srcScale) {
		return new Rectangle(src.x, src.y, (int)(cardImage.getWidth() * view.getScaleRatio() * srcScale), (int)(cardImage.getHeight()  * view.getScaleRatio() * srcScale));
	}

}
