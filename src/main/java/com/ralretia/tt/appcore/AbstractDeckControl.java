package com.ralretia.tt.appcore;

import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

/**
 * The train cards to draw from: the five face-up cards, one above the other in the card rectangle (UI key
 * "<name>.cards.r", the whole control by default), and the deck (key "<name>.deck.r"). The local player drags a card
 * from it to his hand (PlayerControl draws it).
 */
public abstract class AbstractDeckControl extends Control {

	protected GameView	fGameView;
	private Rectangle	fCardRect;
	private Rectangle	fDeckRect;
	private Pixmap		fBackground;

	public AbstractDeckControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		if (father instanceof GameView)
			fGameView = (GameView) father;
		// A missing key leaves the field null, and the getters fall back to defaults.
		fCardRect = fUI.getProperty(name + ".cards.r") != null ? GraphicUtilities.getRectangle(fUI, name + ".cards.r") : null;
		fDeckRect = fUI.getProperty(name + ".deck.r") != null ? GraphicUtilities.getRectangle(fUI, name + ".deck.r") : null;
		String background = fUI.getProperty(name + ".background");
		fBackground = background != null ? father.loadImage(background) : null;
	}

	public TTGame getGame() {
		if (fGameView != null)
			return fGameView.getGame();
		return (TTGame) AnimationEngine.getInstance().getGame();
	}

	/** Where the face-up cards lie. */
	public Rectangle getCardRect() {
		return fCardRect != null ? fCardRect : getBounds();
	}

	/** Where the deck lies. */
	public Rectangle getDeckRect() {
		// An empty rectangle has width 0, so drawCardsPile draws no deck.
		return fDeckRect != null ? fDeckRect : new Rectangle();
	}

	/** What lies under the cards (null: nothing to restore). */
	public Pixmap getBackground() {
		return fBackground;
	}

	/** The height of a face-up card. */
	public int getCardHeight() {
		if (fGameView != null) {
			Pixmap back = fGameView.getTrainCardImage(0);
			if (back != null && back.getWidth() > 0)
				return (int) (back.getHeight() * ((float) getCardRect().width / back.getWidth()));
		}
		// With no image, a sixth of the rectangle's height is used.
		return getCardRect().height / 6;
	}

	/** The rectangle of the face-up card of this slot. */
	protected Rectangle getSlotRect(int slot) {
		Rectangle table = getCardRect();
		int height = getCardHeight();
		// With no game, five slots are assumed.
		TTTrainCarCard[] cards = getGame() != null ? getGame().getDrawnCards() : new TTTrainCarCard[5];
		// The spare height is spread between the cards, so the first card touches the top and the
		// last the bottom: height 600 and five cards of 100 give dy = 25. When the cards don't
		// fit, dy is negative and they overlap. One card gives 0.
		int dy = cards.length > 1 ? (table.height - cards.length * height) / (cards.length - 1) : 0;
		return new Rectangle(table.x, table.y + slot * (height + dy), table.width, height);
	}

	/** Draws the deck (its back) where it lies. */
	protected void drawCardsPile(GraphicContext g) {
		TTGame game = getGame();
		Rectangle deck = getDeckRect();
		// The deck shows while cards remain or the game isn't exhausted.
		if (fGameView != null && game != null && (game.getRemainingCards() > 0 || !game.isExhausted()) && deck.width > 0)
			g.drawImage(fGameView.getTrainCardImage(0), deck.x, deck.y, deck.width, deck.height);
	}

	@Override
	public void paint(GraphicContext g) {
		super.paint(g);
		TTGame game = getGame();
		if (!fVisible || game == null || fGameView == null)
			return;
		installAlpha(g);
		drawCardsPile(g);
		// Read under the game's drawn-card lock, the same one getObject takes.
		synchronized (game.getDrawnCardLock()) {
			TTTrainCarCard[] cards = game.getDrawnCards();
			for (int i = 0; i < cards.length; i++)
				if (cards[i] != null) {
					Rectangle r = getSlotRect(i);
					g.drawImage(fGameView.getTrainCardImage(cards[i].getImageID()), r.x, r.y, r.width, r.height);
				}
		}
		uninstallAlpha(g);
	}

	/** The card under the point: a face-up card, the deck's back, or null. */
	@Override
	public Object getObject(Point p) {
		TTGame game = getGame();
		// Cards can be picked only in the drawing phase.
		if (game == null || !game.isDrawingPhase())
			return null;
		synchronized (game.getDrawnCardLock()) {
			TTTrainCarCard[] cards = game.getDrawnCards();
			// Face-up cards are tested before the deck, so one overlapping the deck rectangle
			// wins.
			for (int i = 0; i < cards.length; i++)
				if (cards[i] != null && getSlotRect(i).contains(p))
					return cards[i];
		}
		if ((game.getRemainingCards() > 0 || !game.isExhausted()) && getDeckRect().contains(p))
			return TTTrainCarCard.BACKCARD;
		return null;
	}

	@Override
	public boolean isSource(Point p) {
		return getObject(p) != null;
	}

	@Override
	public DADTrackAction getTracker(GraphicDevice g, Point p, Object o, String s) {
		// Only a card can be dragged; anything else gives no tracker.
		if (!(o instanceof TTTrainCarCard) || fGameView == null)
			return null;
		Pixmap image = fGameView.getTrainCardImage(((TTTrainCarCard) o).getImageID());
		return GameHelper.createCardTracker(image, fView, 0, 0);
	}
}
