/*
 * Animates one train car card from the draw pile into a table slot, first flipping it face up over
 * the pile, then moving and scaling it into the slot. prepare reads the pile bounds and the slot
 * bounds, derives the start and end positions and the scale at the slot, and starts a sequence
 * made of the flip followed by a 250 ms move. When the move finishes, the optional callback runs.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.application.AppDeckControl;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.SuccessiveSequence;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableRefillCardAnimation extends CardAnimation {
	private static final Logger  log = LoggerFactory.getLogger(TableRefillCardAnimation.class);

	/**
	 * Supplies both the face image used for size calculations and the face sprite that travels to
	 * the slot.
	 */
	private final TTTrainCarCard card;
	/**
	 * A negative slot leaves the destination at the origin with scale 1.0.
	 */
	private int slot;
	private Rectangle srcRect;
	private Rectangle dstRect;
	private Runnable callback;
	
	public TableRefillCardAnimation(AbstractGameView view, TTTrainCarCard card, int slot, Runnable callback) {
		super(view);
		this.card = card;
		this.slot = slot;
		this.callback = callback;
	}

	/**
	 * The frame number is not used; all timing comes from the Animator sequences started at the
	 * end of this method.
	 */
	public void prepare(GraphicDevice g, int framnb) {
		double maxScale = 1.1;

		Pixmap trainCardImage = view.getTrainCardImage(card.getImageID());
		JOGLSprite backSprite = createCardBackSprite();
		JOGLSprite cardSprite = createCardSprite(card);

		// Only the back sprite is added to sprites directly here.
		sprites.add(backSprite);

		double srcScale = 1.0;
		Point src = new Point();
		Control deck = view.getControlByName("train.cards.pile");
		// Without a pile control, the flip starts at (0,0).
		if (deck != null) {
			Rectangle bdeck = deck.getBounds();
			src.x = bdeck.x ;
			src.y = bdeck.y ;
		}
		srcRect = new Rectangle(src.x, src.y, (int)(trainCardImage.getWidth()*view.getScaleRatio()*srcScale), (int)(trainCardImage.getHeight()*view.getScaleRatio()*srcScale));

		Point dst = new Point();
		double dstScale = 1.0;
		if (slot>=0) {
			AppDeckControl table = (AppDeckControl)view.getControlByName("deck");
			if (table != null) {
				Rectangle btable = table.getPart(new AppDeckControl.Slot(slot));
				dst.x = btable.x ;
				dst.y = btable.y ;
				// The scale makes the card match the slot's width: a slot 90 wide, an image 100
				// wide and a scale ratio of 0.6 give 90 / 60 = 1.5.
				dstScale = ((double)btable.getWidth()) / (trainCardImage.getWidth()*view.getScaleRatio());
			}
		}
		dstRect = new Rectangle(dst.x, dst.y, (int)(trainCardImage.getWidth()*view.getScaleRatio()*dstScale), (int)(trainCardImage.getHeight()*view.getScaleRatio()*dstScale));

		// During the move the location goes to dst while the scale runs from 1.1 down to dstScale.
		SuccessiveSequence.Builder sb = SuccessiveSequence.newBuilder().with( new Animator.Builder()
		.addTarget(PropertySetter.getTargetTo(cardSprite, "location", new Point[] { dst }))
		.addTarget(PropertySetter.getTarget(cardSprite, "scale", new Double[] { maxScale, dstScale }))
		.addTarget( new TimingTargetAdapter() {
			public void end(Animator source) {
				if (callback!=null)
					try {
						// The callback runs once the card has reached the slot.
						callback.run();
					}catch(Exception e) {}
				
			}
		} )
		.setDuration(250, TimeUnit.MILLISECONDS)
		.setInterpolator( new AccelerationInterpolator(0.2, 0.2) ));

		FlipCardAnimation flip = createFlipAnimation(cardSprite, backSprite, src, srcScale);
		flip.build(trainCardImage.getWidth(), trainCardImage.getHeight());

		// The flip plays to completion before the move starts, so the card turns over at the pile
		// and then travels.
		animations = SuccessiveSequence.newBuilder(flip.getAnimations()).with(sb).build();
		
		animations.start();

	}

	public void end(GraphicDevice g) {
	}

	@Override
	public void display(GraphicDevice g, int frame, int display) {
		super.display(g, frame, display);
	}

}
