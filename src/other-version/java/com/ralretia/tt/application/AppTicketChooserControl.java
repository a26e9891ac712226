/*
 * Lays out, paints and handles clicks for a single row of ticket cards centred in the control's
 * zone, and keeps the board's city highlighting in step with which cards are selected or hovered.
 * getBucketsPositions computes each card's rectangle, and painting, hit-testing and hover all use
 * it. The fSelectedCards flags, indexed in the same order as fCards, are the shared state.
 * Selecting a card toggles its flag and rebuilds the board's selected cities from every selected
 * card. Hover and mouse exit re-highlight the selected tickets.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.applet.AbstractTicketChooser;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;
import com.ralretia.util.UIProperties;
import com.google.common.collect.Maps;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;

public class AppTicketChooserControl extends AbstractTicketChooser
{

	private static final int		DEFAULT_SPACING			= 20;

	private int						fSpacing;

	private final ShadowPainter		shadowPainter;
	private final Pixmap			shadow;
	private Pixmap					highlight;

	public AppTicketChooserControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
		// Card spacing comes from the UI properties for this control, and falls back to 20 when
		// none is configured.
		fSpacing = ui.getInt("spacing", name, "ticketchooser", DEFAULT_SPACING);
		shadowPainter = ShadowUtilities.newShadowPainter(7, 7);
		highlight = father.loadImage("img/T2R_card_highlight.png");
		shadow = null;
	}

	@Override
	public void displayCards(GraphicContext g)
	{
		// The whole zone counts as the cards area, and each card's rectangle is recomputed on
		// every paint.
		fCardsRect = fZone;
		// The scale ratio is refreshed before painting, so a change in view scale is picked up on
		// the next repaint.
		shadowPainter.setScaleRatio(fView.getScaleRatio());
		HashMap<TTTicketCard, Rectangle> positions = getBucketsPositions(fZone);
		int i = 0;
		for (TTTicketCard card : fCards)
		{
			Rectangle position = positions.get(card);
			int x = position.x;
			int y = position.y;
			// The image is fetched by the running index i, which stays in step with the for-each
			// loop over the same fCards list.
			Pixmap img = fGame.getTicketImage(fCards.get(i).getID());
			shadowPainter.paint(g, img, ((TTSoloGameView) fView).getTrainCardShadow(), x, y);
			if (fSelectedCards[i])
			{
				// The highlight image is stretched to the card image's size scaled by the view
				// ratio, so it covers the card exactly.
				g.drawImage(highlight, x, y, (int) (img.getWidth() * fView.getScaleRatio()), (int) (img.getHeight() * fView.getScaleRatio()), null);
			}
			i++;
		}
	}

	@Override
	protected void showInstructions(GraphicContext g)
	{
		// empty
	}

	@Override
	public boolean wobble(int frame)
	{
		return false;
	}

	@Override
	protected void showStatistics(GraphicContext g)
	{
	}

	@Override
	public HashMap<TTTicketCard, Rectangle> getBucketsPositions(Rectangle zone)
	{
		HashMap<TTTicketCard, Rectangle> positions = Maps.newHashMapWithExpectedSize(fCards.size());
		// Worked example: a 500-wide zone with 3 cards 80 wide and spacing 20 gives a row 80*3 +
		// 20*2 = 280 wide, so firstCardX = (500 - 280) / 2 = 110. Cards then start at zone.x +
		// 110, + 210 and + 310. Each rectangle spans the zone's full height.
		int bucketWidth = getCardWidth();
		int availableWidth = zone.width;
		int bucketsCount = fCards.size();

		// Center the row of cards horizontally in the zone
		int firstCardX = (availableWidth - (bucketWidth * bucketsCount + fSpacing * (bucketsCount - 1))) / 2;

		int nbBucketsSoFar = 0;
		for (TTTicketCard card : fCards)
		{
			int x = zone.x + firstCardX + (nbBucketsSoFar) * (bucketWidth + fSpacing);
			int y = zone.y;
			positions.put(card, new Rectangle(x, y, bucketWidth, zone.height));
			nbBucketsSoFar++;
		}

		return positions;
	}

	/**
	 * Returns the index in fCards of the first card whose rectangle contains p, or -1 when the
	 * point misses every card.
	 */
	public int hitCard(Point p)
	{
		HashMap<TTTicketCard, Rectangle> positions = getBucketsPositions(fZone);
		int i = 0;
		for (TTTicketCard card : fCards)
		{
			Rectangle rectangle = positions.get(card);
			if (rectangle.contains(p))
			{
				return i;
			}
			i++;
		}
		return -1;
	}

	@Override
	public boolean selectCard(MouseEvent e)
	{
		int cardIndex = hitCard(e.getPoint());
		return selectCard(cardIndex);
	}

	/**
	 * Returns false, and changes nothing, for index -1. Otherwise the selection flag is toggled
	 * and the board's selected cities are cleared and re-added from every card still selected.
	 */
	protected boolean selectCard(int cardIndex)
	{
		if (cardIndex != -1)
		{
			fSelectedCards[cardIndex] = !fSelectedCards[cardIndex];

			BoardControl board = getBoard();
			board.resetSelectedCities();

			for (int i = 0; i < fCards.size(); i++)
			{
				if (fSelectedCards[i])
				{
					board.addSelectedCities(fCards.get(i));
				}
			}

			// After a deselect, the hover path re-highlights the remaining selected tickets and
			// keeps the card under the pointer highlighted.
			if (!fSelectedCards[cardIndex])
			{
				mouseMoved(cardIndex);
			}

			return true;
		}
		return false;
	}

	/**
	 * @return the board
	 */
	public BoardControl getBoard()
	{
		BoardControl board = (BoardControl) fGameView.getControlByName("board");
		return board;
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Only a real change of visibility acts. Showing starts the board's city glow, and hiding
		// stops it and clears every card's highlight and selected cities.
		if (visible != isVisible())
		{
			super.setVisible(visible);
			BoardControl board = getBoard();
			if (visible)
			{
				board.startCityGlow();
			}
			else
			{
				if (fCards != null)
				{
					board.stopCityGlow();
					for (TTTicketCard card : fCards)
					{
						board.unhighlight(card);
						board.removeSelectedCities(card);
					}
				}
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		int cardIndex = hitCard(e.getPoint());
		mouseMoved(cardIndex);
		super.mouseMoved(e);
	}

	public void mouseMoved(int cardIndex)
	{
		// Selected tickets are restored first, then the hovered card, if any, is highlighted on
		// top of them.
		highlightSelectedTickets();

		BoardControl board = getBoard();
		if (cardIndex != -1 && fCards != null)
		{
			TTTicketCard card = fCards.get(cardIndex);
			board.highlight(card);
		}
	}

	/**
	 * Unselected tickets are unhighlighted in one pass and selected ones highlighted in a second
	 * pass, so the selected ones end up highlighted. Nothing happens when there are no cards.
	 */
	public void highlightSelectedTickets()
	{
		if (fCards == null)
		{
			return;
		}
		BoardControl board = getBoard();
		// Unhighlight all unselected tickets
		int i = 0;
		for (TTTicketCard card: fCards)
		{
			if (!fSelectedCards[i++])
			{
				board.unhighlight(card);
			}
		}
		i = 0;
		for (TTTicketCard card: fCards)
		{
			if (fSelectedCards[i++])
			{
				board.highlight(card);
			}
		}
	}

	@Override
	public void mouseExit(MouseEvent e)
	{
		highlightSelectedTickets();
		super.mouseExit(e);
	}
}
