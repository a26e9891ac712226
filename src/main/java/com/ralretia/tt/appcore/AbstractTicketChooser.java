/*
 * Feeds a card chooser with ticket cards from the game and reads ticket images by card ID for
 * painting. setCards() takes the presented tickets and the number to keep from the game, resets
 * the selection and marks the chooser active. The constructor reads from UI properties keyed by
 * the chooser's name: the back image, the layout spacing, the done button name and an optional
 * starting active state.
 */
package com.ralretia.tt.appcore;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.List;

public abstract class AbstractTicketChooser
	extends AbstractCardChooser
{
	// General card stuff
	protected List<TTTicketCard> fCards;


	/**
	 * {@inheritDoc}
	 */
	public void setCards() {
		// Identity comparison: the selection is reset only when the game hands over a different
		// list object, so repeated calls with the same list keep the current picks.
		if (fCards != getGame().getPresentedTickets() &&
			getGame().getPresentedTickets() != null)
			{
			setCards(getGame().getPresentedTickets(), 
					 getGame().getHowManyTickets());
			}
		}

	public void setCards(List<TTTicketCard> tickets, int howmany) {
		fCards = tickets;
		resetSelection(howmany);
		fActive = true;
		}

	/**
	 * {@inheritDoc}
	 */
	public int getNbCards() {
		// A null list counts as zero cards, while hasCards() still returns true for an empty,
		// non-null list.
		return fCards == null ? 0 : fCards.size();
		}

	/**
	 * {@inheritDoc}
	 */
	public void preparePaintCards() {
		if (getNbCards() > 0)
			{
			// Compute the size of the ticket card images since it is scaled
			// by the option
			TTTicketCard card = fCards.get(0);
			if (card != null)
				{
				// Only the first card's image is measured, and its width and height are used as
				// the card size for the whole layout.
				Pixmap img = getGame().getTicketImage(card.getID());
				fCardWidth = img.getWidth(null);
				fCardHeight = img.getHeight(null);
				}
			}
		}

	public Pixmap getCardImage(int i) {
		return getGame().getTicketImage(fCards.get(i).getID());
		}

	public boolean hasCards() {
		return fCards != null;
		}


	/**************************************************************************
	//	Lifetime
	**************************************************************************/

	public AbstractTicketChooser(View father,
						 String name,
						 UIProperties ui,
						 UIProperties text)
		{
		super(father,name,ui,text);

		// Retain the game view
		fGameView = (GameView) father;

		// Load the card back
		fBack = father.loadImage(ui.getProperty(name+".back"));

		// Get infos to lay the cards out...
		fMaxSpace = ui.getInt("maxspace", name, getType(), 60);
		fMinSpace = ui.getInt("minspace", name, getType(), 0);

		fDoneButtonName = ui.getProperty(name+".done");

		// With no such property fActive is left as it was; any value other than "false", in any
		// letter case, makes the chooser active.
		if (ui.getProperty(name+".active") != null)
			fActive = !ui.getProperty(name+".active").equalsIgnoreCase("false");
		}
}
