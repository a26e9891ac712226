/*
 * Paints the ticket deck and the local player's hand of tickets, and handles presses, clicks, the
 * mouse wheel and drag-and-drop on them. The hand is a vertical column of slots inside
 * getTicketsRect(), starting at the top or at the bottom depending on hasTicketsStringTop() and
 * spaced so the column fills the rectangle. fBeginCard rotates which ticket fills each slot, and
 * drawing, hit-testing and getTicketRectangle all rebuild the same layout with that rotation.
 * Clicking the deck, or dropping the face-down deck card on the hand, opens a yes/no dialog before
 * more tickets are requested. Subclasses supply the hand rectangle and draw single tickets and the
 * pile.
 */
package com.ralretia.tt.appcore;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This abstract control holds the ticket deck and the player's
 * hand of tickets.
 */
public abstract class AbstractTicketsControl
	extends Control
{
	private static Logger log = LoggerFactory.getLogger(AbstractTicketsControl.class);

	/**
	 * Cast from the parent view in the constructor; every getGame() call goes through it.
	 */
	protected GameView	fGameView;

	// Stuff used to paint the background image
	private Pixmap		fBackground;

	// Ticket stuff
	protected Pixmap			fBack;				// Back card image

	/**
	 * Area of the draw pile, used by deck hit-tests and by the drag-tracker offset; this class
	 * only reads it.
	 */
	protected Rectangle			fDeckRect;			// Where our ticket deck is!
	protected int				fCardHeight;		// How tall is each ticket
	/**
	 * Rotation offset: slot i shows list index (i + fBeginCard) % size. The rotate methods keep it
	 * in [0, size).
	 */
	protected int				fBeginCard;			// Shift tickets in the hand through this value 


	/**************************************************************************
	//	Display
	**************************************************************************/

	public void paint(GraphicContext g) {
		if (fVisible)
			{
			// Paint de background stored in the set
			if (fBackground == null)
				fBackground = fView.getBackground(fZone);
			// The background for fZone is fetched on the first paint and cached until release()
			// flushes it, and the pile and hand are drawn over it.
			g.drawImage(fBackground, fZone.x, fZone.y);

			// Draw our decks
			drawTicketsPile(g);

			// Draw our hand
			if (getGame().getTTMe() != null &&
				!getGame().isFirstTicketChoosing() &&
			  	getGame().displayCards())
				drawTicketsHand(g);

			// Draw logged position
			drawDebug(g);
			}
		}

	protected TTGame getGame() { return fGameView.getGame(); }

	// Draw the tickets in our hand
	protected void drawTicketsHand(GraphicContext g)
		{
		List<TTTicketCard> tickets = getGame().getTTMe().getTickets();
		// Completed tickets are still drawn; the list only decides the isCompleted flag passed to
		// drawTicket.
		List<TTTicketCard> completedTickets = getGame().getTTMe().getCompletedTickets();
		if (tickets != null)
			{
			// The first slot is the top of the rectangle when tickets string from the top, or else
			// the card-height slot at its bottom. Each later slot moves by cardHeight + dy in that
			// direction. Example: height 200, card height 40 and 3 tickets give dy = (200-120)/2 =
			// 40, so slots sit at y, y+80 and y+160.
			Rectangle ticketsRect = getTicketsRect();
			int cardHeight = getCardHeight();
			int dy = 0;

			// Where are our tickets?
			int y = getGame().hasTicketsStringTop() ? ticketsRect.y : ticketsRect.y + ticketsRect.height - cardHeight;

			dy = getCardsOffset();

			// Draw tickets
			for (int i = 0; i < tickets.size(); i++)
				{
				// With 3 tickets and fBeginCard 1, the slots show list entries 1, 2 and 0. The
				// last slot holds the ticket that getTopmostTicket() returns.
				TTTicketCard t = tickets.get((i + fBeginCard)%tickets.size());

				// Draw ticket occupation !
				if (t != null)
					{
					// Is it completed?
					boolean isCompleted = completedTickets.contains(t);

					drawTicket(g, ticketsRect, y, t, isCompleted);
					}

				if (getGame().hasTicketsStringTop())
					y += dy + cardHeight;
				else
					y -= dy + cardHeight;
				}
			}
		}

	protected int getCardsOffset()
		{
		int dy = 0;
		// Only called from drawTicketsHand, which runs only when getTTMe() is non-null.
		List<TTTicketCard> tickets = getGame().getTTMe().getTickets();

		// How many room do we have between the cards? What is the shift?
		if (tickets.size() > 1)
			{
			Rectangle ticketsRect = getTicketsRect();
			int cardHeight = getCardHeight();

			// This gap makes the first and last cards span the rectangle height exactly. It is
			// negative, so the cards overlap, when the cards together are taller than the
			// rectangle, and integer division drops any remainder. A single card gets no gap,
			// which also avoids dividing by zero.
			dy = (ticketsRect.height - tickets.size()*cardHeight)/(tickets.size()-1);
			}

		return dy;
		}

	protected int getCardHeight()
		{
		// Read in the constructor from the "card.h" property, with a default of 8.
		return fCardHeight;
		}

	/**
	 * Draws one hand ticket at vertical position y inside ticketsRect, with isCompleted set when
	 * the ticket is among the player's completed tickets.
	 */
	protected abstract void drawTicket(GraphicContext g, Rectangle ticketsRect, int y,
									   TTTicketCard t, boolean isCompleted);
	protected abstract void drawTicketsPile(GraphicContext g);


	public void release() {
		if (fBackground != null)
			{
			fBackground.flush();
			fBackground = null;
			}
		super.release();
		}

	/**
	 * Also used as the type key when the constructor looks up card.h.
	 */
	public String getType() { return "DeckControl"; }


	/**************************************************************************
	//	Mouse
	**************************************************************************/

	public boolean mousePressed(MouseEvent e) {
		Rectangle ticketsRect = getTicketsRect();

		// A plain press, with no Control key and the modifier bit of value 4 clear, on the hand
		// starts a rotation. With Control or that bit set, a press on a hand card asks the board
		// control for an animation showing that ticket's city pair. Neither happens in the score
		// phase.
		if (!e.isControlDown() && (e.getModifiers() & 4) != 4)
			{
			if (ticketsRect.contains(e.getPoint()) &&
				!getGame().isScorePhase())
				{
				return fView.registerMouseAction(new RotateCardAction(),e);
				}
			}
		else if (ticketsRect.contains(e.getPoint()) &&
				 !getGame().isScorePhase())
			{
			// Hit one card ?
			TTTicketCard card = hitCard(getGame().getTTMe().getTickets(), e.getPoint());


			// Start an animation showing the city pair
			TTBoardControl board = (TTBoardControl) fView.getControlByName("board");
			// With no board control or no card under the pointer, nothing is registered and the
			// method returns false.
			if (board != null &&
				card != null)
				return fView.registerMouseAction(board.createShowCityAction(card, fView),e);
			}

		return false;
		}

	public void mouseClicked(MouseEvent e) {
		// Acts only for a non-lurking player on their own turn in the play phase. A click on a
		// non-empty deck opens the confirmation, and the view is repainted in either case.
		if (GameHelper.shouldTriggerAction(e) && isItMePlaying()) {
			Point p = e.getPoint();
			if(isOverTicket(p)) {
				showConfirmationDialogBeforeDrawingMoreTickets();
			}
			fView.repaint();
		}
	}
	
	/**
	 * Tickets are requested only inside the dialog callback, so a refusal changes nothing.
	 */
	public void showConfirmationDialogBeforeDrawingMoreTickets(){
			String title = fStrings.getString("yesno.title.0");
			String text = fStrings.getString("yesno.text.0");
			fView.yesno(title, text, new View.ConfirmationDialogCallback() {
				@Override
				public void call(boolean confirmed) {
					if (confirmed) {
						getGame().askForTickets();
					}
				}
			});
	}
	
	/**
	 * The deck can start a drag only when this player may act and the deck still has tickets.
	 */
	public boolean isSource(Point p) {
		return isItMePlaying() && isOverTicket(p);
	}
		
	private boolean isOverTicket(Point p) {
		return getGame().getRemainingTickets() > 0 && getDeckRect().contains(p);
	}
	
	private boolean isItMePlaying() {
		return !getGame().isLurking() && getGame().isPlayPhase() && (getGame().isMyTurn());
	}

	/**
	 * The dragged object is the shared face-down marker card, not a real ticket.
	 */
	public Object getObject(Point p) {
		if (isOverTicket(p))
			return TTTicketCard.BACKCARD;
		return null;
	}
	
	public String getSignature(Point p) {
		return "tickets";
	}
	
	public DADTrackAction getTracker(GraphicDevice g, Point p, Object o, String s) {
		DADTrackAction ret = null;
		
		if (o instanceof TTTicketCard) {
			TTTicketCard c = (TTTicketCard) o;
			
			Rectangle deckRect = getDeckRect();
			// The grab offset relative to the deck corner is kept so the tracked image stays under
			// the pointer where it was picked up.
			int dx = p.x - deckRect.x;
			int dy = p.y - deckRect.y;
			
			// SOUND
			getGame().playSound(SoundManager.CARD_TAKEN);
			// An ID of -1 shows the card back; any other ID shows that ticket's face.
			ret= GameHelper.createCardTracker(
					(c.getID() != -1) ? getGame().getTicketImage(c.getID()) : fBack,
					fView, dx, dy);
		}
		return ret;
	}
	
	public boolean isTarget(Point p, Object o, String s) {
		if (isItMePlaying() && o instanceof TTTicketCard) {
			TTTicketCard c = (TTTicketCard) o;
			Rectangle ticketsRect = getTicketsRect();
			// Only the face-down deck card dropped on the hand area counts as a valid target, and
			// only while this player may act.
			return c == TTTicketCard.BACKCARD && ticketsRect.contains(p);
		}
		return false;
	}

	public void dragOver(GraphicDevice g,
			 Object dragged, 
			 String signature,
			 Control source,
			 Point p,
			 int remain,
			 boolean istarget,
			 boolean incontrol) {

		// The frame is drawn only when incontrol is false and either istarget is true or remain is
		// 0. The three nested XOR rectangles, 1 to 3 pixels outside the hand area, can be erased
		// by drawing them again, and setPaintMode restores normal drawing.
		if (g != null && !incontrol &&
			(istarget || remain == 0)) {

			// Paint in XOR mode a frame around the board

			g.setColor(Color.black);
			g.setXORMode(Color.white);

			Rectangle ticketsRect = getTicketsRect();
			g.drawRect(ticketsRect.x-1, ticketsRect.y-1, ticketsRect.width+2, ticketsRect.height+2);
			g.drawRect(ticketsRect.x-2, ticketsRect.y-2, ticketsRect.width+4, ticketsRect.height+4);
			g.drawRect(ticketsRect.x-3, ticketsRect.y-3, ticketsRect.width+6, ticketsRect.height+6);
			g.setPaintMode();

			}
		}

	public void dropTarget(GraphicDevice g,
			   Object dropped, 
			   String signature,
			   Control source,
			   Point p) {
		Rectangle ticketsRect = getTicketsRect();

		if (dropped instanceof TTTicketCard)
			{
			// Dropping on the hand confirms before drawing tickets; dropping back on the deck does
			// nothing.
			if (ticketsRect.contains(p))
				{
				getGame().playSound(SoundManager.CARD_PLAYED);

				showConfirmationDialogBeforeDrawingMoreTickets();
				}
			else if (getDeckRect().contains(p))
				{
				
				}
			}
		}

	public void cancelDrop(GraphicDevice g,
			   Object dropped, 
			   String signature,
			   Point drag,
			   Point drop,
			   DADTrackAction tracker) {
		// Cancel the ticket card drop...
		if (dropped instanceof TTTicketCard)
			{
			// SOUND
			getGame().playSound(SoundManager.CARD_PLAYED);

			// Make the card go back to it's origin
			int w = fGameView.getTrainCardImage(1).getWidth(null);
			// The card size comes from train card image 1. The tracker's grab offset is subtracted
			// so the rectangle travels from the drop point back to where the drag began.
			int h = fGameView.getTrainCardImage(1).getHeight(null);
			int origdx = 0;
			int origdy = 0;

			// Other tracker types use a zero offset, which puts the card's corner at the pointer.
			if (tracker instanceof CardTrackingAction)
				{
				CardTrackingAction cardtracker = (CardTrackingAction) tracker;
			
				origdx = cardtracker.getDx();
				origdy = cardtracker.getDy();
				}

			Rectangle src = new Rectangle(drop.x-origdx,drop.y-origdy,w,h);
			Rectangle dst = new Rectangle(drag.x-origdx,drag.y-origdy,w,h);

			// With a graphic device, the rectangle is animated directly in 10 steps on the view
			// timer. Without one, a CancelDropAnimation of the card back runs, and an
			// InterruptedException from it is caught and ignored.
			if (g != null)
				GraphicUtilities.movingRectangle(g,
												 10,
												 fView.getTimer(),
												 src, dst);
			else
				{
				try {
					getGame().animate(new CancelDropAnimation(fBack,
						drop.x-origdx, drop.y-origdy,
						drag.x-origdx, drag.y-origdy, null));
				} catch (InterruptedException ie) {
				}
			}
			}

		}


	/**************************************************************************
	//	Access & tools
	**************************************************************************/

	public Rectangle getDeckRect() { return fDeckRect; }

	public abstract Rectangle getTicketsRect();

	public Pixmap getBackground() { return fBackground; }
	public Pixmap getBack() { return fBack; }


	/**************************************************************************
	//	Lifetime
	**************************************************************************/

	public AbstractTicketsControl(View father,
							 String name,
							 UIProperties ui,
							 UIProperties text)
		 {
		 // The card back comes from the ".deck" property here, and getType() is called during
		 // construction.
		 super(father,name,ui,text);

		 // Retain the game view
		 fGameView = (GameView) father;

		 // Load the card back
		 fBack = father.loadImage(ui.getProperty(name+".deck"));

		 // Get the card geometry..
		 fCardHeight = ui.getInt("card.h",name,getType(),8);
		 }


	/**************************************************************************
	//	Helpers
	**************************************************************************/

	protected TTTicketCard hitCard(List<TTTicketCard> tickets, Point p)
		{
		// Walks the same slots as drawTicketsHand and keeps the last slot that contains p. Where
		// negative spacing makes cards overlap, the later-drawn card wins. The card width comes
		// from ticket image 1.
		TTTicketCard selected = null;
		Rectangle ticketsRect = getTicketsRect();
		int cardHeight = getCardHeight();
		int dy = 0;

		// How many room do we have between the cards? What is the shift?
		if (tickets.size() > 1)
			dy = (ticketsRect.height - tickets.size()*cardHeight)/(tickets.size()-1);

		// Where are our tickets?
		Rectangle card = new Rectangle();
		card.x = ticketsRect.x;
		card.y = getGame().hasTicketsStringTop() ? ticketsRect.y : ticketsRect.y + ticketsRect.height - cardHeight;
		card.width = getGame().getTicketImage(1).getWidth(null);
		card.height = cardHeight;

		for (int i = 0; i < tickets.size(); i++)
			{
			TTTicketCard t = tickets.get((i + fBeginCard)%tickets.size());

			// Hit card ?
			if (card.contains(p))
				selected = t;

			if (getGame().hasTicketsStringTop())
				card.y += dy + cardHeight;
			else
				card.y -= dy + cardHeight;
			}

		return selected;
		}

	protected int hitCardNb(List<TTTicketCard> tickets, Point p)
		{
		// Returns the slot index, not the list index, because fBeginCard is not applied. Slot
		// size-1 is therefore always the topmost card, and -1 means no slot contains p.
		int selected = -1;
		Rectangle ticketsRect = getTicketsRect();
		int cardHeight = getCardHeight();
		int dy = 0;

		// How many room do we have between the cards? What is the shift?
		if (tickets.size() > 1)
			dy = (ticketsRect.height - tickets.size()*cardHeight)/(tickets.size()-1);

		// Where are our tickets?
		Rectangle card = new Rectangle();
		card.x = ticketsRect.x;
		card.y = getGame().hasTicketsStringTop() ?
								ticketsRect.y :
								ticketsRect.y + ticketsRect.height - cardHeight;
		card.width = getGame().getTicketImage(1).getWidth(null);
		card.height = cardHeight;

		for (int i = 0; i < tickets.size(); i++)
			{
			// Hit card ?
			if (card.contains(p))
				selected = i;

			if (getGame().hasTicketsStringTop())
				card.y += dy + cardHeight;
			else
				card.y -= dy + cardHeight;
			}

		return selected;
		}

	protected Rectangle getTicketRectangle(List<TTTicketCard> tickets, TTTicketCard selected)
		{
		// Returns the rectangle of the slot showing selected, matched by identity, or null if it
		// is not in the list.
		Rectangle ticketsRect = getTicketsRect();
		int cardHeight = getCardHeight();
		int dy = 0;

		// How many room do we have between the cards? What is the shift?
		if (tickets.size() > 1)
			dy = (ticketsRect.height - tickets.size()*cardHeight)/(tickets.size()-1);

		// Where are our tickets?
		Rectangle card = new Rectangle();
		card.x = ticketsRect.x;
		card.y = getGame().hasTicketsStringTop() ?
								ticketsRect.y :
								ticketsRect.y + ticketsRect.height - cardHeight;
		card.width = getGame().getTicketImage(1).getWidth(null);
		card.height = cardHeight;

		for (int i = 0; i < tickets.size(); i++)
			{
			TTTicketCard t = tickets.get((i + fBeginCard)%tickets.size());

			// Hit card ?
			if (selected == t)
				return card;

			if (getGame().hasTicketsStringTop())
				card.y += dy + cardHeight;
			else
				card.y -= dy + cardHeight;
			}

		return null;
		}


	/**************************************************************************
	//	Shift tickets
	**************************************************************************/

	public class RotateCardAction
		implements View.MouseAction
		{
		private int fNbTickets;

		public boolean begin(MouseEvent e, Point first)
			{
			// The hand size is captured at the press and used for the wrap-around arithmetic
			// below.
			fNbTickets = getGame().getTTMe() != null ? getGame().getTTMe().getTickets().size() : 0;
			
			if (fNbTickets > 0)
				{
				int choosen = hitCardNb(getGame().getTTMe().getTickets(),first);

				log.debug("fNbTickets: "+fNbTickets);
				log.debug("Chosen: "+choosen);

				// Pressing the topmost slot rotates by one. Pressing another slot sets fBeginCard
				// so that slot's ticket moves to the top.
				if (choosen == fNbTickets-1)
					// Topmost card - what we *really* want to do!
					rotateTickets();
				else
					{
					// Move up to this card
					log.debug("move : "+fBeginCard);

					// Example: 4 tickets, fBeginCard 1, press on slot 1 (ticket 2) gives 1 + 1 - 3
					// = -1, wrapped to 3, and the top slot then shows (3 + 3) % 4 = 2. A miss (-1)
					// gives fBeginCard - 4, which wraps back to the same value.
					fBeginCard = choosen+fBeginCard%fNbTickets-(fNbTickets-1);

					log.debug("move : "+fBeginCard);

					while (fBeginCard < 0)
						fBeginCard += fNbTickets;

					log.debug("move : "+fBeginCard);
	
					fBeginCard %= fNbTickets;

					log.debug("move : "+fBeginCard);
					}
				}

			return true;
			}

		/**
		 * Drag and end do nothing; the rotation happens entirely in begin.
		 */
		public boolean drag(MouseEvent e, Point first, Point old, Point cur) { return true; }
		public boolean end(MouseEvent e, Point first) { return true; }
		/**
		 * Tells the view a "TicketRotate" action came from this control.
		 */
		public void done(MouseEvent e) {
			fView.actionPerformed(AbstractTicketsControl.this, "TicketRotate", e);
			}

		public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int remain) {
			// Repaints the control only when remain is 1.
			if (remain == 1)
				paint(g.getGraphics());
			}
		}
	
	public TTTicketCard getTopmostTicket() {
		TTPlayer me = getGame().getTTMe();
		if(me != null && me.getTickets().size() > 0) {
			List<TTTicketCard> tickets = getGame().getTTMe().getTickets();
			// The topmost ticket is the one in the last slot.
			return tickets.get((tickets.size() - 1 + fBeginCard) % tickets.size());
		}
		return null;
	}
	
	public void rotateTickets() {
		int nbTickets = getGame().getTTMe() != null ? getGame().getTTMe().getTickets().size() : 0;
		if (nbTickets > 0)
			{
			log.debug("inc : "+fBeginCard);
			// The ticket in slot 0 moves to the top slot, and every other ticket shifts one slot
			// toward slot 0.
			fBeginCard = ((fBeginCard+1)%nbTickets);
			log.debug("inc : "+fBeginCard);
			}
		}

	public void rotateTicketsBackward() {
		int nbTickets = getGame().getTTMe() != null ? getGame().getTTMe().getTickets().size() : 0;
		if (nbTickets > 0)
			{
			log.debug("dec : "+fBeginCard);
			// Exact inverse of rotateTickets, wrapping 0 around to nbTickets-1.
			fBeginCard = ((fBeginCard>0?fBeginCard:nbTickets)-1);
			log.debug("dec : "+fBeginCard);
			}
		}
	
	public void rotateTicketsTo(TTTicketCard card) {
		int nbTickets = getGame().getTTMe().getTickets().size();
		// Makes at most nbTickets steps. If card is not in the hand, the full cycle leaves
		// fBeginCard where it started.
		for (int i = 0; i < nbTickets && getTopmostTicket() != card; ++i) {
			rotateTickets();
		}
	}
	
	public boolean mouseWheelMoved(MouseWheelEvent e) {
		// A positive rotation turns forward and zero or negative turns backward. The event is
		// always reported as handled.
		if (e.getWheelRotation() > 0) {
			rotateTickets();
		}
		else {
			rotateTicketsBackward();
		}
		return true;		
	}
	
	
}
