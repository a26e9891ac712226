/*
 * Shows the game's tunnel-colour hand as one horizontally centred row of shadowed cards and lets
 * the player select at most one of them by clicking. `setCards` stores the hand, resets the
 * selection and takes the card size from the first card's image scaled by the view ratio.
 * `getBucketsPositions` computes one rectangle per card from that size. `displayCards` and
 * `hitCard` both use those rectangles, so drawing and clicking agree. `fSelectedCards` is indexed
 * by each card's position in the hand's iteration order.
 */
package com.ralretia.tt.application;

import com.ralretia.game.Card;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.AbstractCardChooser;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;
import com.google.common.collect.Maps;

import java.util.HashMap;

public class AppColorCardControl extends AbstractCardChooser {
	private static final int DEFAULT_SPACING = 20;
	private int fSpacing;
	private final ShadowPainter shadowPainter;
	private Pixmap highlight;

	protected Hand fCards;

	public AppColorCardControl(View father, String name, UIProperties ui,UIProperties text) {
		super(father,name,ui,text);
		// Spacing between cards comes from the UI properties for this control's name, falling back
		// to 20.
		fSpacing = ui.getInt("spacing",name,"colorchooser",DEFAULT_SPACING);
		shadowPainter = ShadowUtilities.newShadowPainter(7, 7);
		highlight = father.loadImage("img/T2R_card_highlight.png");
	}

	@Override
	public void displayCards(GraphicContext g) {
		fCardsRect = fZone;
		shadowPainter.setScaleRatio(fView.getScaleRatio());
		// Positions are keyed by card, so cards that are equal as map keys share one rectangle.
		HashMap<Card, Rectangle> positions = getBucketsPositions(fZone);
		int i = 0;
		for (Card card : fCards) {
			Rectangle position = positions.get(card);
			int x = position.x;
			int y = position.y;
			// The counter `i` follows the iteration, so the image and the selection flag refer to
			// the same card.
			Pixmap img = getCardImage(i);

			shadowPainter.paint(g, img, ((TTSoloGameView) fView).getTrainCardShadow(), x, y);
			if (fSelectedCards[i]) {
				// The highlight is stretched to the card's scaled size and painted over the
				// shadowed card.
				g.drawImage(highlight, x, y, (int) (img.getWidth() * fView.getScaleRatio()),
						(int) (img.getHeight() * fView.getScaleRatio()));
			}
			i++;
		}		
	}

	public HashMap<Card, Rectangle> getBucketsPositions(Rectangle zone) {
		HashMap<Card, Rectangle> positions = Maps.newHashMapWithExpectedSize(fCards.size());
		int bucketWidth = getCardWidth();
		int availableWidth = zone.width;
		int bucketsCount = fCards.size();
		// center the row of cards horizontally in the zone
		int firstCardX = (availableWidth - (bucketWidth * bucketsCount + fSpacing * (bucketsCount - 1))) / 2;
		int nbBucketsSoFar = 0;
		for (Card card : fCards) {
			// Example: zone width 500, card width 80, spacing 20 and 3 cards give a 280-wide row,
			// so `firstCardX` is 110 and cards start at `zone.x` plus 110, 210 and 310. A row
			// wider than the zone makes `firstCardX` negative.
			int x = zone.x + firstCardX + (nbBucketsSoFar * (bucketWidth + fSpacing));
			int y = zone.y;
			// Each bucket spans the zone's full height, not the card's height, so a click anywhere
			// in the column hits the card.
			positions.put(card, new Rectangle(x, y, bucketWidth, zone.height));
			nbBucketsSoFar++;
		}
		return positions;
	}

	@Override
	public String getType()
	{
		return "ColorCardControl";
	}

	@Override
	public void setCards()
	{
		// Replaces the hand only when the game holds a non-null tunnel hand that is a different
		// object. This avoids resetting the selection on every call.
		if ( fCards != getGame().getTunnelColor() && getGame().getTunnelColor() != null)
			setCards(getGame().getTunnelColor());
	}

	@SuppressWarnings("unchecked")
	public void setCards(Hand cards)
	{
		fCards = cards;
		resetSelection(1);
		// The size cached from the first card's image is used for every bucket.
		if ( getNbCards() > 0 && (TTTrainCarCard)fCards.get(0) != null)
		{
			Pixmap img = getCardImage(0);
			fCardWidth = (int)(img.getWidth(null) * fView.getScaleRatio());
			fCardHeight = (int)(img.getHeight(null) * fView.getScaleRatio());
		}
	}

	@Override
	public boolean hasCards()
	{
		// A null hand counts as having no cards.
		return fCards == null?false:!fCards.isEmpty();
	}

	@Override
	public int getNbCards()
	{
		return fCards.size();
	}

	@Override
	public void preparePaintCards() {
	}

	@Override
	public Pixmap getCardImage(int i) {
		TTTrainCarCard card = (TTTrainCarCard)fCards.get(i);
		return fGameView.getTrainCardImage(card.getImageID());
	}

	@Override
	protected void showInstructions(GraphicContext g) {
	}

	@Override
	protected void showStatistics(GraphicContext g) {
	}

	@Override
	public boolean selectCard(MouseEvent e)
	{
		Point p = e.getPoint();
		int index = hitCard(p);
		if (index != -1) {
			// Clicking a card clears every other selection and toggles the clicked one, so
			// clicking a selected card deselects it.
			for (int i = 0; i < fSelectedCards.length; i++) {
				if (i != index) {
					fSelectedCards[i] = false;
				}
			}
			fSelectedCards[index] = !fSelectedCards[index];
			return true;
		}

		return false;
	}

	/**
	 * Returns the iteration index of the first bucket containing the point, or -1 when none does.
	 */
	public int hitCard(Point p) {
		HashMap<Card, Rectangle> positions = getBucketsPositions(fZone);
		int i = 0;
		for (Card card : fCards) {
			Rectangle rectangle = positions.get(card);
			if (rectangle.contains(p)) {
				return i;
			}
			i++;
		}
		return -1;
	}

}
