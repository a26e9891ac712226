/*
 * Lays out the drawn train cards as a vertical column filling the control's bounds, and reports
 * where each card or slot sits so other code can target it. The card height is scaled from the
 * first drawn card's image so the card fills the table width. getPart turns a card, a colour
 * number or a Slot into a rectangle by stepping down the column with an even gap between cards.
 * The face-down pile is not painted here; its rectangle comes from the control named
 * "train.cards.pile". dragOver outlines the zone while a drop is allowed or before any drag has
 * happened.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractDeckControl;
import com.ralretia.ui.controls.MultiplePartsControl;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

public class AppDeckControl extends AbstractDeckControl implements MultiplePartsControl {
	
	public AppDeckControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}
	
	// The pile is drawn by its own control ("train.cards.pile").
	protected void drawCardsPile(GraphicContext g) {
	}
	
	/**
	 * Falls back to an empty rectangle when the view has no pile control, so callers always get a
	 * non-null result.
	 */
	public Rectangle getDeckRect() {
		final Control deckControl = fView.getControlByName("train.cards.pile");
		return (deckControl != null) ? deckControl.getBounds() : new Rectangle();
	}

	public Rectangle getTableRect() {
		return getBounds();
	}

	@Override
	public int getCardHeight() {
		// Sizes every card from the image of the first drawn card. Only the width of the table and
		// that image's aspect ratio matter.
		final TTTrainCarCard[] drawnCards = fGame.getDrawnCards();
		
		if (drawnCards != null) {
			
			final Rectangle tableRect = getTableRect();

			final TTTrainCarCard trainCard = drawnCards[0];
			if (trainCard != null) {
				
				final Pixmap image = fGameView.getTrainCardImage(trainCard.getImageID());
				final int w = tableRect.width;
				// Keeps the image's aspect ratio at the table width; for example a 100x150 image
				// in a 200-wide table gives 150 * (200/100) = 300.
				final int h = (int)(image.getHeight() * ((float)w/(float)image.getWidth()));

				return h;
			}
		}
		
		// Used when there are no drawn cards or the first slot is empty.
		return super.getCardHeight();
	}

	
	/**
	 * Finds the on-screen rectangle for a drawn card (given as a card or its colour number) or for
	 * a Slot position; anything else, or a colour not present, yields the whole control bounds.
	 */
	public Rectangle getPart(Object part) {
		// Cards are matched by colour, so the first drawn card of that colour wins.
		if (part instanceof TTTrainCarCard) part = ((TTTrainCarCard)part).getColor();
		if (part instanceof Integer) {
			final int search = (Integer)part;
			
			final TTTrainCarCard[] cards = fGame.getDrawnCards();
			if (cards != null) {
				final Rectangle tableRect = getTableRect();
				final int cardHeight = getCardHeight();
				// The height left after stacking all cards is split into gaps between them; with a
				// 500-high table, 5 cards of 80 gives dy = (500 - 400) / 4 = 25, so card i starts
				// 105 * i below the top.
				final int dy = (tableRect.height - cards.length * cardHeight) / (cards.length - 1);

				final Rectangle card = new Rectangle();
				card.x = tableRect.x;
				card.y = tableRect.y;
				card.width = tableRect.width;
				card.height = cardHeight;
				
				for (int i=0; i<cards.length; i++) {
					if (cards[i] != null && cards[i].getColor() == search) {
						// This branch makes the rectangle zone-relative and converts it to
						// canonical view coordinates, unlike the Slot branch, which returns it in
						// the table's own coordinates.
						card.x -= fZone.x;
						card.y -= fZone.y;
						return fView.toRelativeCanonical(card);
					}

					card.y += dy + cardHeight;
				}
			}
		}
		if (part instanceof Slot) {
			final Slot s = (Slot)part;
			final Rectangle tableRect = getTableRect();
			final int cardHeight = getCardHeight();
			final TTTrainCarCard[] cards = fGame.getDrawnCards();
			if (cards != null) {
				final int dy = (tableRect.height - cards.length * cardHeight) / (cards.length - 1);
				
				final Rectangle card = new Rectangle();
				card.x = tableRect.x;
				card.y = tableRect.y;
				card.width = tableRect.width;
				card.height = cardHeight;

				// Steps down one card height plus one gap per slot index, the same spacing as the
				// colour search.
				for (int i=0; i<s.getSlot(); i++) card.y += dy + cardHeight;
				return card;
			}
		}
		return getBounds();
	}

	/**
	 * XOR drawing means painting the same three frames a second time restores the pixels beneath,
	 * so the highlight can be removed by repeating the call.
	 */
	public void dragOver(GraphicDevice g, Object o, String cardDescription, Control c, Point pos, int nbDrag, boolean allowed, boolean curr) {
		if (g != null && (allowed || nbDrag == 0)) {
			g.setColor(Color.black);
			g.setXORMode(Color.white);
			g.drawRect(fZone.x - 1, fZone.y - 1, fZone.width + 2, fZone.height + 2);
			g.drawRect(fZone.x - 2, fZone.y - 2, fZone.width + 4, fZone.height + 4);
			g.drawRect(fZone.x - 3, fZone.y - 3, fZone.width + 6, fZone.height + 6);
			g.setPaintMode();
		}
	}
	
	/**
	 * Identifies a position in the drawn-card column by index rather than by card.
	 */
	public static class Slot {
		private final int slot;
		
		public Slot(int slot) {
			this.slot = slot;
		}
		
		public int getSlot() {
			return slot;
		}
	}

}
