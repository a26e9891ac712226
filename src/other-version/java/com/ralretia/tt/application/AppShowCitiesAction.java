/*
 * Highlights a ticket's cities on the board and starts their glow when a mouse press begins, and
 * removes the highlight when it ends; a null card or board makes both steps do nothing. Every step
 * returns true.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.View;
import com.ralretia.tt.TTTicketCard;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class AppShowCitiesAction implements View.MouseAction {
	
	private final TTTicketCard	card;
	private final BoardControl	board;

	public AppShowCitiesAction(final TTTicketCard card, BoardControl board) {
		this.card = card;
		this.board = board;
	}

	public boolean begin(MouseEvent e, Point p) {
		if (card != null && board != null) {
			board.highlight(card);
			board.startCityGlow();
		};
		return true;
	}

	public boolean drag(MouseEvent e, Point last, Point old, Point current) {
		return true;
	}

	public boolean end(MouseEvent e, Point p) {
		if (card != null && board != null) {
			board.unhighlight(card);
		};
		return true;
	}

	public void display(GraphicDevice g, MouseEvent e, Point last, Point old, Point current, int type) {
	}

	public void done(MouseEvent e) {
	}
}
