/*
 * Shows the local player's train-car cards grouped by color into buckets, and lets the player drag
 * cards out of the hand or drop cards into it. Every method that needs card geometry first
 * rebuilds the buckets from the player's current hand, so painting, hit testing, tooltips and
 * positions all follow the live hand. A drag takes the card out of the hand in getTracker.
 * dropTarget or cancelDrop then either puts it back or asks the game to draw the dropped card.
 * Subclasses choose the bucket layout by implementing createCardsBuckets, which the constructor
 * calls.
 */
package com.ralretia.tt.appcore;

import com.ralretia.game.Card;
import com.ralretia.game.pb.TTPB;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.MultiplePartsControl;
import com.ralretia.util.UIProperties;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controlling player's cards
 * 
 */
public abstract class PlayerControl extends com.ralretia.ui.controls.Control implements MultiplePartsControl {

	private static Logger log = LoggerFactory.getLogger(PlayerControl.class);

	/**
	 * One bucket per value of the CardName enum; adding enum values changes the count passed to
	 * createCardsBuckets.
	 */
	public static final int NB_TRAIN_CARDS_COLORS = TTPB.CardName.values().length;

	protected GameView fGameView;

	protected CardsBuckets fBuckets;

	public PlayerControl(GameView view, String name, UIProperties ui, UIProperties text) {
		super(view, name, ui, text);
		fGameView = view;
		// This call runs inside the superclass constructor, so an override runs before any field
		// of the subclass has been initialized.
		fBuckets = createCardsBuckets(view, name, ui, text, NB_TRAIN_CARDS_COLORS);
	}

	protected TTGame getGame() {
		// The cast requires the view's game to be a TTGame; any other type throws
		// ClassCastException.
		return (TTGame) fGameView.getGame();
	}

	public abstract CardsBuckets createCardsBuckets(GameView view, String name, UIProperties ui, UIProperties text,
			int colorCount);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.Control#getType()
	 */
	public String getType() {
		return "PlayerControl";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.Control#mousePressed(com.ralretia.gamelib.event.MouseEvent)
	 */
	@Override
	public boolean mousePressed(MouseEvent e) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.Control#paint(com.ralretia.gamelib.GraphicContext)
	 */
	@Override
	public synchronized void paint(GraphicContext g) {
		// Buckets are rebuilt on every paint. Cards are drawn only when the game allows it, and
		// the finally block always undoes installAlpha even if bucket painting throws. drawDebug
		// runs whether or not cards were drawn.
		if (fVisible) {
			TTGame game = getGame();
			TTPlayer player = getPlayer();
			if (game == null || player == null)
				return;
			fBuckets.createBuckets(player.getHand());
			if (game.displayCards()) {
				installAlpha(g);
				try {
					fBuckets.paint(g, fZone);
				} finally {
					uninstallAlpha(g);
				}
			}
			drawDebug(g);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.Control#mouseEnter(com.ralretia.gamelib.event.MouseEvent)
	 */
	public void mouseEnter(MouseEvent e) {
		// Help display is switched on when the pointer enters and help was off.
		if (!fGameView.isDisplayHelp())
			fGameView.setDisplayHelp(true);
	}

	public void mouseExit(MouseEvent e) {
		if (!fGameView.isDisplayHelp())
			fGameView.setDisplayHelp(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.Control#mouseMoved(com.ralretia.gamelib.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.Control#mouseClicked(com.ralretia.gamelib.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.Control#getTooltipText(com.ralretia.gamelib.Point)
	 */
	@Override
	public String getTooltipText(Point p) {
		// A card under the point gets its localized name from the key "card." plus its int color,
		// e.g. color 3 reads "card.3". Elsewhere the generic tooltip appears only while help
		// display is on.
		TTTrainCarCard card = hitCard(p);
		if (card != null) {
			return fStrings.getString("card." + card.getColor());
		} else {
			return (fGameView.isDisplayHelp()) ? super.getTooltipText(p) : null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.Control#getTooltipPosition(com.ralretia.gamelib.Point)
	 */
	public Point getTooltipPosition(Point p) {
		// The tooltip is anchored centered below the hit card, 10 pixels under it. For example, a
		// card at (100,50) sized 40x60 gives (120,120).
		Rectangle r = getCardPosition(hitCard(p));
		if (r != null) {
			Point pout = r.getLocation();
			pout.translate(r.width / 2, r.height + 10);
			return pout;
		} else
			return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.Control#isSource(com.ralretia.gamelib.Point)
	 */
	public boolean isSource(Point p) {
		TTGame game = getGame();
		// A drag can start only when the player is not lurking, it is their turn, the game is in
		// its play phase, and a card is under the point.
		if (!game.isLurking() && game.isMyTurn() && game.isPlayPhase()) {
			Card hitc = hitCard(p);
			if (hitc != null)
				return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.Control#getObject(com.ralretia.gamelib.Point)
	 */
	public Object getObject(Point p) {
		// The card under the point, if any
		return hitCard(p);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.Control#getSignature(com.ralretia.gamelib.Point)
	 */
	public String getSignature(Point p) {
		// Drags starting on a card carry the "player" signature; the empty string marks any other
		// point.
		if (hitCard(p) != null)
			return "player";
		else
			return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.Control#getTracker(com.ralretia.views.GraphicDevice,
	 * com.ralretia.gamelib.Point, java.lang.Object, java.lang.String)
	 */
	public DADTrackAction getTracker(GraphicDevice g, Point p, Object o, String s) {
		// The card is removed from the hand before the tracker is returned, so it vanishes from
		// the painted buckets while dragged. dropTarget or cancelDrop must add it back. If the
		// card has no position, nothing is removed and null is returned.
		if ((o instanceof TTTrainCarCard) && getPlayer().contains((TTTrainCarCard) o)) {
			TTTrainCarCard c = (TTTrainCarCard) o;
			Rectangle r = getCardPosition(c);
			if (r != null) {
				log.debug("getTracker: removing card {}", c.getName());
				getPlayer().removeExact(c);
				getGame().playSound(SoundManager.CARD_TAKEN);
				return createCardTracker(p, c, r);
			}
		}
		return null;
	}

	protected DADTrackAction createCardTracker(Point p, TTTrainCarCard c, Rectangle r) {
		// The offsets are where the card was grabbed relative to its top-left corner. For example,
		// a press at (130,80) on a card at (100,50) passes (30,30), so the dragged image keeps the
		// same grip.
		return GameHelper.createCardTracker(c, fView, p.x - r.x, p.y - r.y);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.Control#isTarget(com.ralretia.gamelib.Point, java.lang.Object,
	 * com.ralretia.ui.controls.Control, java.lang.String)
	 */
	public boolean isTarget(Point p, Object o, Control source, String s) {
		TTGame game = getGame();
		// Only cards dropped inside the zone while not lurking qualify. A card from another
		// control is accepted on the player's turn during the play phase or while waiting for a
		// second card, except a locomotive taken as the second card. A card dragged from this
		// control is always accepted back.
		if (!game.isLurking() && (o instanceof TTTrainCarCard) && fZone.contains(p)) {
			TTTrainCarCard c = (TTTrainCarCard) o;
			if (source != this && game.isMyTurn() && (game.isPlayPhase() || game.isWaitingSecondCard()) && c != null
					&& !(c.isLoco() && game.isSecondCard()))
				return true;
			if (source == this)
				return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.Control#dragOver(com.ralretia.views.GraphicDevice, java.lang.Object,
	 * java.lang.String, com.ralretia.ui.controls.Control, com.ralretia.gamelib.Point, int, boolean, boolean)
	 */
	public void dragOver(GraphicDevice g, Object o, String s, Control source, Point p, int display,
			boolean target, boolean incontrol) {
		// Three nested outlines are drawn 1 to 3 pixels outside the zone in XOR mode, so drawing
		// them again erases them. They appear when the pointer is reported outside the control and
		// the control is a target or display is 0.
		if (g != null && (incontrol == false && (target || (display == 0)))) {
			g.setColor(Color.black);
			g.setXORMode(Color.white);
			g.drawRect(fZone.x - 1, fZone.y - 1, fZone.width + 2, fZone.height + 2);
			g.drawRect(fZone.x - 2, fZone.y - 2, fZone.width + 4, fZone.height + 4);
			g.drawRect(fZone.x - 3, fZone.y - 3, fZone.width + 6, fZone.height + 6);
			// Restores normal painting so later drawing on the device is not XORed.
			g.setPaintMode();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.Control#dropTarget(com.ralretia.views.GraphicDevice, java.lang.Object,
	 * java.lang.String, com.ralretia.ui.controls.Control, com.ralretia.gamelib.Point)
	 */
	public void dropTarget(GraphicDevice g, Object o, String s, Control source, Point p) {
		if (o instanceof TTTrainCarCard) {
			TTTrainCarCard c = (TTTrainCarCard) o;
			// From another source, the drop sound plays even when no card is drawn. A draw happens
			// only if the card has a slot or is the back card. A card from this control is simply
			// returned to the hand, undoing getTracker.
			if (fZone.contains(p)&&source != this) {
				getGame().playSound(SoundManager.CARD_PLAYED);
				if ((getGame().getSlot(c) != -1) || c == TTTrainCarCard.BACKCARD)
					getGame().drawCard(getPlayer(), c);
			} else if (source == this) {
				getGame().playSound(SoundManager.CARD_PLAYED);
				getPlayer().add(c);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.Control#cancelDrop(com.ralretia.views.GraphicDevice, java.lang.Object,
	 * java.lang.String, com.ralretia.gamelib.Point, com.ralretia.gamelib.Point,
	 * com.ralretia.views.DADTrackAction)
	 */
	@SuppressWarnings("deprecation")
	public void cancelDrop(GraphicDevice g, final Object o, String s, Point drag, Point drop, DADTrackAction tracker) {
		// Offsets from a CardTrackingAction keep the grab point, so the card's corner is pointer
		// minus offset; other trackers use zero.
		int origdx = 0;
		int origdy = 0;
		if (tracker instanceof CardTrackingAction) {
			CardTrackingAction cardtracker = (CardTrackingAction) tracker;
			origdx = cardtracker.getDx();
			origdy = cardtracker.getDy();
		}
		int w = fBuckets.getCardWidth();
		int h = fBuckets.getCardHeight();
		// The board's drag highlight is cleared before the card travels back.
		TTBoardControl board = (TTBoardControl) fView.getControlByName("board");
		if (board != null)
			board.removeDragOver();
		// With a device, the return movement is drawn here before the card is re-added. Without
		// one, an animation is queued and its Runnable re-adds the card when it runs.
		if (g != null) {
			g.blit();
			Rectangle src = new Rectangle(drop.x - origdx, drop.y - origdy, w, h);
			Rectangle dst = new Rectangle(drag.x - origdx, drag.y - origdy, w, h);
			GraphicUtilities.movingRectangle(g, 10, fView.getTimer(), src, dst);
			getPlayer().add((TTTrainCarCard) o);
		} else {
			try {
				getGame().animate(
						new CancelDropAnimation(fGameView.getTrainCardImage(((TTTrainCarCard) o).getImageID()),
								drop.x - origdx, drop.y - origdy, drag.x - origdx, drag.y - origdy, new Runnable() {
									public void run() {
										getPlayer().add((TTTrainCarCard) o);
									}
								}));
			} catch (InterruptedException ie) {
			}
		}
	}

	public TTPlayer getPlayer() {
		return getGame().getTTMe();
	}

	/**
	 * Returns the first card of the bucket under p, so any card of a bucket yields that bucket's
	 * first card. Returns null with no player, no point or no bucket hit.
	 */
	private TTTrainCarCard hitCard(Point p) {
		TTTrainCarCard res = null;
		TTPlayer player = getPlayer();
		if (player != null && p != null) {
			fBuckets.createBuckets(player.getHand());
			CardsBucket bucket = fBuckets.hit(p, fZone);
			if (bucket != null)
				res = bucket.getCard(0);

		}
		return res;
	}

	private Rectangle getCardPosition(Card search) {
		if (getPlayer() != null) {
			fBuckets.createBuckets(getPlayer().getHand());
			Rectangle cardPosition = fBuckets.getCardPosition(search, fZone);
			return cardPosition;
		} else
			return null;
	}

	/**
	 * Reset player; does nothing by default
	 */
	public void resetPlayer() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.ui.controls.MultiplePartsControl#getPart(java.lang.Object)
	 */
	public Rectangle getPart(Object part) {
		// A card is reduced to its int color. Bucket bounds are then made relative to the zone's
		// origin before the view converts them, and the whole control bounds are the fallback.
		if (part instanceof TTTrainCarCard)
			part = ((TTTrainCarCard) part).getColor();
		if (part instanceof Integer) {
			int cardtype = ((Integer) part).intValue();
			Rectangle bounds = fBuckets.getBucketPosition(cardtype, fZone);
			if (bounds != null) {
				bounds.x -= fZone.x;
				bounds.y -= fZone.y;
				return fView.toRelativeCanonical(bounds);
			}
		}
		return getBounds();
	}

	public Rectangle getAbsolutePositionForNewCard(TTTrainCarCard card) {
		int cardColor = card.getColor();
		Rectangle bounds = getBounds();
		// Positions here are computed against getBounds, not fZone, unlike the other geometry
		// methods.
		Rectangle position = fBuckets.getBucketPosition(cardColor, bounds);
		if (position == null) {
			// No such cards in the hand, but we'll have at least one, compute a position
			int i = 0;
			// Starts at the first non-empty bucket's card, then shifts one card width for each
			// non-empty bucket with index below bucketCount minus cardColor. For example, with 9
			// buckets, color 7 and non-empty buckets 0 and 3, only bucket 0 shifts, since 3 < 2
			// fails.
			for (CardsBucket b : fBuckets.getBuckets()) {
				if (b.size() > 0) {
					TTTrainCarCard c = (TTTrainCarCard) b.getCard(0);
					if (position == null)
						position = new Rectangle(fBuckets.getCardPosition(c, bounds));
					// Shift the position horizontally by one card width
					if (i < fBuckets.getBuckets().length - cardColor)
						position.translate(position.width, 0);
				}
				i++;
			}
		}
		// With an empty hand the result is a zero-size rectangle at the center of the bounds.
		if (position == null) {
			position = new Rectangle();
			position.x = (int) bounds.getCenterX();
			position.y = (int) bounds.getCenterY();
		}
		return position;
	}

}
