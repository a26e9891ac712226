/*
 * Shows the draw pile and the column of face-up drawn cards. It also maps a card, a colour value
 * or a `Slot` to the rectangle where that card sits. Drawn cards are stacked vertically to fill
 * the table rectangle, with a height scaled from the first drawn card's image to the table width.
 * Leftover height is spread as equal gaps between cards. While something is dragged over the
 * control, it draws a thick XOR outline around its zone.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.AbstractDeckControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.MultiplePartsControl;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

public class AppDeckControl extends AbstractDeckControl implements MultiplePartsControl {
	/**
	 * Identifies a position in the drawn-card column by index, counted from the top.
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

	
	public AppDeckControl(View father,String name,UIProperties ui,UIProperties text){
		super(father,name,ui,text);
	}

	@Override
	protected void drawCardsPile(GraphicContext g) {
		// the pile's picture shows the deck while the draw pile holds cards; once it is empty, the deck shows here until the discard pile is empty too
		if (getGame().getRemainingCards() == 0)
			super.drawCardsPile(g);
	}
	
	@Override
	public Rectangle getDeckRect() {
		// The deck's bounds belong to the control named "train.cards.pile"; an empty rectangle is
		// returned when that control is absent.
		Control deckControl = fView.getControlByName("train.cards.pile");
		return (deckControl !=null)? deckControl.getBounds(): new Rectangle();
	}
	
	public Rectangle getTableRect() {
		return getBounds();
	}
	
	@Override
	public int getCardHeight() {
		TTTrainCarCard[] drawnCards = getGame().getDrawnCards();
		if (drawnCards != null) {
			Rectangle tableRect = getTableRect();
			TTTrainCarCard trainCard = drawnCards[0];
			if (trainCard!=null) {
				Pixmap image = fGameView.getTrainCardImage(trainCard.getImageID());
				int w = tableRect.width;
				// Keeps the image's aspect ratio. For example, a 100×150 image in an 80-wide table
				// gives 150 × 0.8 = 120. When there are no drawn cards or the first slot is empty,
				// the parent's height is used.
				int h = (int)(image.getHeight() * ((float)w / (float)image.getWidth()));
				return h;
			}
		}
		return super.getCardHeight();
	}
	
	public Rectangle getPart(Object part) {
		if (part instanceof TTTrainCarCard) {
			// A card is reduced to its colour so that it is handled by the colour branch below.
			part = ((TTTrainCarCard)part).getColor();
		}
		if (part instanceof Integer) {
			int search = (Integer)part;
			TTTrainCarCard[] cards = getGame().getDrawnCards();
			if (cards!=null) {
				Rectangle tableRect = getTableRect();
				int cardHeight = getCardHeight();
				// The gap is the spare height divided among the spaces between cards. For example,
				// height 600 with 5 cards of 100 gives (600 − 500) / 4 = 25, so the cards start at
				// offsets 0, 125, 250, 375 and 500. Integer division truncates.
				int dy = (tableRect.height - (cards.length * cardHeight)) / (cards.length - 1);
				
				Rectangle card = new Rectangle();
				card.x = tableRect.x;
				card.y = tableRect.y;
				card.width = tableRect.width;
				card.height = cardHeight;
				for (int i=0; i<cards.length; i++) {
					// The first slot whose card has the searched colour wins; empty slots still
					// advance `y`.
					if (cards[i]!=null && cards[i].getColor() == search) {
						// A colour match is made relative to `fZone` and converted with
						// `toRelativeCanonical`. The `Slot` branch returns table coordinates
						// unchanged.
						card.x -= fZone.x;
						card.y -= fZone.y;
						return fView.toRelativeCanonical(card);
					}
					card.y += dy + cardHeight;
				}
			}
		}
		if (part instanceof Slot) {
			Slot slot = (Slot)part;
			Rectangle tableRect = getTableRect();
			int cardHeight = getCardHeight();
			TTTrainCarCard[] cards = getGame().getDrawnCards();
			if (cards!=null) {
				int dy = (tableRect.height - (cards.length * cardHeight)) / (cards.length - 1);
				
				Rectangle card = new Rectangle();
				card.x = tableRect.x;
				card.y = tableRect.y;
				card.width = tableRect.width;
				card.height = cardHeight;
				for (int i=0; i<slot.getSlot(); i++) {
					card.y += dy + cardHeight;
				}
				return card;
			}
		}
		
		// Reached for an unmatched colour, an unrecognised part type or when there are no drawn
		// cards.
		return getBounds();
	}
	
	@Override
	public void dragOver(GraphicDevice g,Object context,String srcControl,Control source,Point p,int display,boolean target,boolean incontrol) {
		if (g != null) {
			// Three nested rectangles, 1 to 3 pixels outside the zone, are drawn in XOR against
			// white, so repeating the same calls restores the pixels.
			if (target || (display == 0)) {
				g.setColor(Color.black);
				g.setXORMode(Color.white);
				g.drawRect(fZone.x-1, fZone.y-1, fZone.width+2, fZone.height+2);
				g.drawRect(fZone.x-2, fZone.y-2, fZone.width+4, fZone.height+4);
				g.drawRect(fZone.x-3, fZone.y-3, fZone.width+6, fZone.height+6);
				// Restores normal painting for later drawing.
				g.setPaintMode();
			}
		}
	}
}
