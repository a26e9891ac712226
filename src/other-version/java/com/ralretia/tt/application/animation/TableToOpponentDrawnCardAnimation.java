/*
 * Animates a train car card taken from a table slot toward an opponent's area, identified by
 * player index. prepare resolves a start point at the slot and an end point for the opponent. It
 * then hands both to toOpponentFrom, which builds the sequence, and starts it. No callback is run
 * at the end.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.application.TTSoloGameView;

import java.awt.Point;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableToOpponentDrawnCardAnimation extends CardPileCardAnimation {
	private static final Logger  log = LoggerFactory.getLogger(TableToPlayerCardAnimation.class);

	private final TTTrainCarCard card;
	private int slot;
	private int playerIndex;

	public TableToOpponentDrawnCardAnimation(AbstractGameView view, TTTrainCarCard card, int slot, int pidx) {
		super(view);
		this.card = card;
		this.slot = slot;
		this.playerIndex = pidx;
	}

	public void prepare(GraphicDevice g, int framnb) {
		trainCardImage = view.getTrainCardImage(card.getImageID());
		// Casting view to TTSoloGameView throws ClassCastException for any other view type,
		// because the shadow image comes only from that class.
		JOGLSprite cardSprite = new JOGLSprite(view.getTrainCardImage(card.getImageID()), ((TTSoloGameView)view).getTrainCardShadow(), new Point(0,0));

		sprites.add(cardSprite);

		// Start and end positions with their scales come from the base class helpers, keyed by
		// slot and by player index.
		AbstractTicketPileCardAnimation.EndPoint src = createTableEndPoint(slot);
		AbstractTicketPileCardAnimation.EndPoint dst = createOpponentEndPoint(playerIndex);

		animations = toOpponentFrom(card, slot, src, dst, cardSprite);
		animations.start();
	}

	public void end(GraphicDevice g) {
	}

	@Override
	public void display(GraphicDevice g, int frame, int display) {
		super.display(g, frame, display);
	}

}
