/*
 * Concrete end-of-game ticket check. The ticket grows from the player's scoring ticket control at
 * scale 0.20 to the board's centre at 2.5. It then shrinks back to 0.20 at a completed or failed
 * offset inside the same control. Offsets are read from view properties and multiplied by the
 * view's scale ratio before being added to the control's top-left corner.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.applet.AbstractGameView;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.concurrent.TimeUnit;

public class EndOfGameTicketCardAnimation extends CheckTicketAnimation {

	/**
	 * Passed to getPoint as the default offset, meaning no shift from the control's corner.
	 */
	private String[] DEFAULT_CARDS_PILE_OFFSETs = { "0", "0" };
	protected int playerIndex;
	
	public EndOfGameTicketCardAnimation(AbstractGameView view,
			TTTicketCard ticket, int playerIndex, boolean completed, long duration,
			TimeUnit durationUnit) {
		super(view, ticket, completed, duration, durationUnit);
		this.playerIndex = playerIndex;
	}

	@Override
	protected Point getInitialPosition() {
		// Player 2, for example, gives the control name "scoring.line.2.tickets".
		String pilesControlName = String.format("scoring.line.%1$s.tickets", playerIndex);
		Control piles = view.getControlByName(pilesControlName);		
		Point src = new Point(piles.getBounds().getLocation());
		Point remainingOffset = view.getProperties().getPoint("remaining.offset", pilesControlName, "cardAnimation", DEFAULT_CARDS_PILE_OFFSETs);
		// Example: an offset of (10, 4) with scale ratio 1.5 moves the point by (15, 6); fractions
		// are truncated by the int casts.
		src.translate((int) (remainingOffset.x * view.getScaleRatio()), (int) (remainingOffset.y * view.getScaleRatio()));
		return src;
	}

	@Override
	protected Point getMidPosition() {
		Control boardControl = view.getControlByName("board");
		Rectangle boardArea = boardControl.getBounds();
		// Centre coordinates are truncated to int.
		Point center = new Point((int) boardArea.getCenterX(), (int) boardArea.getCenterY());
		return center;
	}

	@Override
	protected Point getFinalPosition() {
		String pilesControlName = String.format("scoring.line.%1$s.tickets", playerIndex);
		Control piles = view.getControlByName(pilesControlName);		
		Point completedOffset = view.getProperties().getPoint("completed.offset", pilesControlName, "cardAnimation", DEFAULT_CARDS_PILE_OFFSETs);
		Point failedOffset = view.getProperties().getPoint("failed.offset", pilesControlName, "cardAnimation", DEFAULT_CARDS_PILE_OFFSETs);
		Point dst = new Point(piles.getBounds().getLocation());
		// The completed flag chooses the offset, so completed and failed tickets end in different
		// places.
		if(completed) {
			dst.translate((int) (completedOffset.x * view.getScaleRatio()), (int) (completedOffset.y * view.getScaleRatio()));
		} else {
			dst.translate((int) (failedOffset.x * view.getScaleRatio()), (int) (failedOffset.y * view.getScaleRatio()));
		}
		return dst;
	}

	@Override
	protected double getInitialScale() {
		return 0.20;
	}

	/**
	 * 2.5 / 0.20 means the ticket is shown 12.5 times larger at the middle than at either end.
	 */
	@Override
	protected double getMidScale() {
		return 2.5;
	}

	@Override
	protected double getFinalScale() {
		return 0.20;
	}

	@Override
	public void end(GraphicDevice f) {
	}
}
