/*
 * Moves a train car card from a table slot into the local player's hand. prepare finds the start
 * point at the slot and an end point chosen for this card. toPlayerFrom then builds the sequence
 * and is given the callback to run. The sequence starts right away.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.application.TTSoloGameView;

import java.awt.Point;
import java.awt.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableToPlayerCardAnimation extends CardPileCardAnimation {
	private static final Logger  log = LoggerFactory.getLogger(TableToPlayerCardAnimation.class);

	private final TTTrainCarCard card;
	private int slot;
	private Rectangle srcRect;
	private Rectangle dstRect;
	private Runnable callback;

	public TableToPlayerCardAnimation(AbstractGameView view, TTTrainCarCard card, int slot, Runnable callback) {
		super(view);
		this.card = card;
		this.slot = slot;
		this.callback = callback;
	}

	/**
	 * Stores the face image in trainCardImage before the end points are built, since the sizes are
	 * derived from its width and height.
	 */
	public void prepare(GraphicDevice g, int framnb) {
		trainCardImage = view.getTrainCardImage(card.getImageID());
		// Needs view to be a TTSoloGameView for the shadow; any other view type makes the cast
		// throw ClassCastException.
		JOGLSprite cardSprite = new JOGLSprite(view.getTrainCardImage(card.getImageID()), ((TTSoloGameView)view).getTrainCardShadow(), new Point(0,0));

		AbstractTicketPileCardAnimation.EndPoint src = createTableEndPoint(slot);
		// The slot's on-screen size is the image size times the view's scale ratio times the slot
		// scale.
		srcRect = new Rectangle(src.getPosition().x, src.getPosition().y, (int)(trainCardImage.getWidth()*view.getScaleRatio()*src.getScale()), (int)(trainCardImage.getHeight()*view.getScaleRatio()*src.getScale()));

		// The destination depends on the card itself rather than on a slot index.
		AbstractTicketPileCardAnimation.EndPoint dst = createPlayerEndPoint(card);

		animations = toPlayerFrom(card, slot, src, dst, cardSprite, callback);
		animations.start();
	}

	public void end(GraphicDevice g) {
	}

	@Override
	public void display(GraphicDevice g, int frame, int display) {
		super.display(g, frame, display);
	}

}
