/*
 * An abstract control that shows a row of card images, lets the player select some of them and
 * drives a separate "done" control. On each paint it draws the background, calls setCards, and
 * updates the done control from the selection count and fActive. It then draws the instructions,
 * statistics and cards when the game allows it. displayCards and hitCard compute the same card
 * positions, so drawing and clicking line up. Subclasses supply the cards and images and decide
 * what a press on a card does.
 */
package com.ralretia.tt.appcore;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.TTPlayer;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

import java.util.Vector;

public abstract class AbstractCardChooser extends Control{
	protected GameView fGameView;

	/** Background image 
	 */
	protected Pixmap		fBack;
	protected Rectangle		fCardsRect;
	protected String        fDoneButtonName;
	/**
	 * When false, mouse presses are ignored and the done control is enabled whatever the
	 * selection.
	 */
	protected boolean		fActive = true;

	/** Space between tickets.
	 */
	protected int			fMinSpace;
	protected int			fMaxSpace;
	private Control 		fDoneButton;
	protected int			fCardWidth;
	protected int			fCardHeight;

	/** Selected tickets.
	 */
	protected boolean[]		fSelectedCards;
	
	/** Minimum number of cards that must be selected.
	 */
	protected int			fMinSelected = 0;

	/**
	 * When true, paint also shows or hides the done control using the same condition that enables
	 * it.
	 */
	protected boolean manageDoneButtonVisibility;

	public AbstractCardChooser(View father,String name, UIProperties ui, UIProperties text) {
		super(father,name,ui, text);
		// The parent view must be a GameView, or this cast throws.
		fGameView = (GameView) father;
	}
	public abstract void setCards();
	
	public abstract boolean hasCards();
	
	public abstract int getNbCards();
	
	public abstract void preparePaintCards();
	public abstract Pixmap getCardImage(int i);

	/**
	 * Creates a new all-false selection sized by the current card count, and makes howmany the
	 * number of cards that must be selected.
	 */
	protected void resetSelection(int howmany) {
		fSelectedCards = new boolean[getNbCards()];
		fMinSelected = howmany;
	}
	
	public void paint(GraphicContext g) {
		// The done control is looked up on first paint if setVisible has not already found it.
		if (fDoneButton == null) {
			createDoneButton();
		}
		// Background
		if (fVisible) {
			if (fBack != null) g.drawImage(fBack,fZone.x,fZone.y);

			setCards();

			// While lurking, the done control is neither updated nor painted.
			if (fDoneButton != null && !getGame().isLurking()) {
				fDoneButton.setEnabled(((fSelectedCards != null) && (selected() >= fMinSelected))||(!fActive)); // Active if enough cards selected or chooser inactive
				if (manageDoneButtonVisibility) {
					fDoneButton.setVisible(((fSelectedCards != null) && (selected() >= fMinSelected))||(!fActive));
				}
				fDoneButton.paint(g); 
			}
			if (hasCards()&&(getGame().getMe()!=null)&&getGame().displayCards()) {
				showInstructions(g);
				showStatistics(g);
				
				preparePaintCards();
				displayCards(g);
			}
		} else {
			// When hidden, the done control is disabled but still painted.
			if (fDoneButton != null) {
				fDoneButton.setEnabled(false);
				fDoneButton.paint(g);
			}
		}
	}
	
	protected abstract void showInstructions(GraphicContext g);
	
	protected abstract void showStatistics(GraphicContext g);

	protected String getPlayersCountAsString() {
		return fStrings.getString("players")+":"+getGame().getNbPlayers(); 
	}
	
	protected String getCardsCountAsString() {
		return fStrings.getString("cards")+":"+getGame().getMe().nbCards();
	}

	protected String getTrainsLeftAsString() {
		TTPlayer ttMe = getGame().getTTMe();
		// Returns an empty string when there is no TT player.
		return ttMe!=null?fStrings.getString("trainleft")+":"+ttMe.getNbTrainCar():"";
	}
	
	/**
	 * Needs the done control to be found already. Because fActive becomes false, a later paint
	 * while visible enables the control again.
	 */
	public void resetDoneButton() {
		fDoneButton.setVisible(false);
		fDoneButton.setEnabled(false);
		fActive = false;
	}
	
	private int selected() {
		int selected = 0;

		if (fSelectedCards != null) 
			for (int i=0; i<fSelectedCards.length; i++)
				if (fSelectedCards[i]) selected++;

		return selected;
	}

	public String getType() {
		return "TicketChooserControl";
	}

	public void displayCards(GraphicContext g) {
		drawDebug(g, fCardsRect, Color.CYAN);

		int x = fCardsRect.x;
		int y = fCardsRect.y + 5;
		int dx = 0;
		if (getNbCards() > 1) {
			// The gap spreads the spare width across the spaces between cards, with integer
			// division, then is clamped. For example, width 400 and three cards 100 wide give
			// (400-300)/2 = 50. Too many cards give a negative gap, which is raised to fMinSpace.
			// The maximum is applied last.
			dx = (fCardsRect.width - getNbCards() * fCardWidth) / (getNbCards() - 1);
			if (dx < fMinSpace) dx = fMinSpace;
			if (dx > fMaxSpace) dx = fMaxSpace;
		} else {
			// A single card is centred: width 400 and a card 100 wide give an offset of 150.
			x += (fCardsRect.width - fCardWidth) / 2;
		}
		for (int i = 0; i < getNbCards(); i++) {
			displayCard(g,x,y,i);
			x += dx + fCardWidth;
		}
	}
	public void displayCard(GraphicContext g, int x, int y, int i) {
		Pixmap img = getCardImage(i);
		g.drawImage(img, x, y);

		// Tickets selection
		if (fSelectedCards[i]) {
			// Three XOR outlines, 1 to 3 pixels outside the card, mark it as selected.
			// fSelectedCards must hold an entry for every card index drawn.
			g.setColor(Color.black);
			g.setXORMode(Color.white);

			g.drawRect(x - 1, y - 1, fCardWidth + 2, fCardHeight + 2);
			g.drawRect(x - 2, y - 2, fCardWidth + 4, fCardHeight + 4);
			g.drawRect(x - 3, y - 3, fCardWidth + 6, fCardHeight + 6);

			g.setPaintMode();
		}
	}

	/**
	 * Repeats the layout of displayCards, so both must change together. Returns the last card
	 * containing p, or -1 when none does or there are no cards.
	 */
	public int hitCard(Point p) {
		int res = -1;

		if (hasCards()&&getNbCards() > 0) {

			int w = fCardWidth;
			int h = fCardHeight;
			int dx = 0;

			Rectangle card = new Rectangle();

			card.x = fCardsRect.x; 
			card.y = fCardsRect.y + 5; 
			card.width = w; 
			card.height = h;

			if (getNbCards() > 1) {
				dx = (fCardsRect.width - getNbCards() * fCardWidth) / (getNbCards() - 1);
				if (dx < fMinSpace) dx = fMinSpace;
				if (dx > fMaxSpace) dx = fMaxSpace;
			} else {
				card.x += (fCardsRect.width - fCardWidth) / 2;
			}
			for (int i = 0; i < getNbCards(); i++) {
				if (card.contains(p)) res = i;
				card.x += dx + fCardWidth;
			}
		}
		return res;
	}

	public int getCardWidth() {
		return fCardWidth;
	}

	/**
	 * Returns the selected indices in ascending order, or an empty vector when no selection
	 * exists.
	 */
	public Vector<Integer> getSelectedCards() {
		Vector<Integer> kept = new Vector<Integer>();
		if (fSelectedCards != null) {
			for (int i=0; i<fSelectedCards.length; i++) {
				if (fSelectedCards[i]) kept.addElement(i);
			}
		}
		return kept;
	}

	public boolean mousePressed(MouseEvent e) {
		// Presses made while lurking, while inactive or outside the card area are not consumed.
		if (getGame().isLurking()||(!fActive) || (!fCardsRect.contains(e.getPoint()))) return false;
		int cardno = hitCard(e.getPoint());
		if(cardno != -1)
			return selectCard(e);
		return false;
	}

	public void mouseClicked(MouseEvent e) {	
	}
	public abstract boolean selectCard(MouseEvent e);

	public boolean isSource(Point p) {
		return false;
	}

	public Object getObject(Point p) {
		return null;
	}

	public String getSignature(Point p) {
		return "";
	}

	public DADTrackAction getTracker(GraphicDevice g, Point p, Object o, String s) {
		return null;
	}

	public boolean isTarget(Point p, Object o, String s) {
		return false;
	}

	public void dragOver(GraphicDevice g, Object o, String s, Control source, Point p, int display, boolean target, boolean incontrol) {
		// Highlights the control's zone only when the pointer is outside it and it is a target or
		// display is 0. XOR drawing means a second identical call erases the highlight.
		if (incontrol || (!target && display != 0)) return;

		g.setColor(Color.black);
		g.setXORMode(Color.white);

		g.drawRect(fZone.x - 1, fZone.y - 1, fZone.width + 2, fZone.height + 2);
		g.drawRect(fZone.x - 2, fZone.y - 2, fZone.width + 4, fZone.height + 4);
		g.drawRect(fZone.x - 3, fZone.y - 3, fZone.width + 6, fZone.height + 6);

		g.setPaintMode();
	}

	public void dropTarget(GraphicDevice g, Object o, String s, Control source, Point p) {
	}

	public void cancelDrop(GraphicDevice g, Object o, String s, Point drag, Point drop, DADTrackAction tracker) {
		return;
	}
	/**
	 * Hiding also disables the done control. Showing leaves its enabled state to the next paint.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		createDoneButton();
		if(fDoneButton != null) {
			fDoneButton.setVisible(visible);	
			if(!visible)
				fDoneButton.setEnabled(visible);
		}
	}

	private void createDoneButton() {
		if(fDoneButton == null) {
			// The done control's name is read from the view property "<name>.done". If no control
			// has that name, the field stays null and the lookup runs again on later calls.
			fDoneButtonName = getView().getProperties().getProperty(getName() +".done");
			fDoneButton = fView.getControlByName(fDoneButtonName);
		}
	}
	
	public TTGame getGame() {
		return fGameView.getGame();
	}
}
