/*
 * Animates replacing the face-up train-car cards. Sprites of the old cards fly from their stacked
 * slots toward the deck. At frame 20 those sprites are dropped, and sprites of the new cards fly
 * from the deck back into the slots until frame 40. setup runs from the constructor and takes the
 * view, game and "deck" control from the AnimationEngine singleton, so the engine must already
 * hold them. end writes the new cards into the caller's array under the game's drawn-card lock and
 * releases the sprites.
 */
package com.ralretia.tt.appcore;

import com.ralretia.applet.Sprite;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.ui.animations.Animation;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;

import java.util.Vector;

public class ThreeLocoCardAnimation extends Animation
{
	/**
	 * Caller's array of the cards being replaced; setup empties it and end refills it from fTo.
	 */
	private TTTrainCarCard[] fFrom;
	/**
	 * Cards shown after the swap; end copies fFrom.length entries from it, so it must be at least
	 * that long.
	 */
	private TTTrainCarCard[] fTo;
	private Rectangle fCardRect;
	private Rectangle fDeckRect;
	private int fCardWidth;
	private int fCardHeight;
	private boolean fDisappearing;
	private TTGame fGame;
	private GameView fView;
	/**
	 * Live sprites: the outgoing cards until frame CARDMOVING_START, the incoming ones afterwards.
	 */
	private Vector fSprites = new Vector();
	/**
	 * Union of sprite bounds gathered across display calls; it is blitted and reset on each
	 * display pass 1.
	 */
	private Rectangle fDirtyRect = new Rectangle();
	private Pixmap fBackground;
	private Rectangle fBackgroundRect;
	private AbstractDeckControl fDeck;
	
	private static final int TIDYING_NB = 20;
	private static final int MOVING_NB = 20;
	
	private static final int CARDMOVING_START = 20;
	private static final int END = CARDMOVING_START + MOVING_NB;
	
	public ThreeLocoCardAnimation(TTTrainCarCard[] from, TTTrainCarCard[] to)
	{
		fFrom = from;
		fTo = to;
		
		setup();
	}
	
	public void setup()
	{
		Sprite r;
		
		fView = (GameView) AnimationEngine.getInstance().getView();
		fGame = (TTGame) AnimationEngine.getInstance().getGame();
		fDeck = (AbstractDeckControl) fView.getControlByName("deck");
		fCardRect = fDeck.getCardRect();
		fDeckRect = fDeck.getDeckRect();
		fBackground = fDeck.getBackground();
		fBackgroundRect = fDeck.getBounds();
		
		fCardWidth = fView.getTrainCardImage(1).getWidth(null);
		fCardHeight = fView.getTrainCardImage(1).getHeight(null);
		
		int x = fCardRect.x;
		int y = fCardRect.y;

		// Vertical gap that spreads the cards over the card area, e.g. height 400 with five
		// 60-pixel cards: (400 - 300) / 4 = 25 pixels between cards.
		int dy = (fCardRect.height - fFrom.length * fCardHeight) / (fFrom.length - 1);
		
		// compute initial stack
		for (int i = 0; i < fFrom.length; i++)
		{
			if (fFrom[i] != null)
			{
				r = fView.createSprite(fView.getTrainCardImage(fFrom[i].getImageID()), 0, 0);

				r.moveTo(x, y);

				// compute animation
				r.moveTo(x, y);
				y = y + dy + fCardHeight;

				// Per-frame step, one twentieth of the distance from this card's slot to the deck.
				float fdx = (fDeckRect.x - x) / (float) MOVING_NB;
				float fdy = (fDeckRect.y - y) / (float) MOVING_NB;
				r.translate(fdx, fdy);
				
				fSprites.addElement(r);
			}
			
			// Cleared even when already null, so during the animation only the sprites show these
			// slots.
			fFrom[i] = null;
		}
	}
	
	public void prepare(GraphicDevice g, int nbframe)
	{
	}
	
	/**
	 * Draws the moving sprites and blits the dirty area.
	 */
	public void display(GraphicDevice g, int frame, int display)
	{
		// Pass 0 only draws. Pass 1 first saves the background under every sprite and then draws
		// them all, so no saved background holds another sprite drawn in the same pass.
		if (display == 0)
		{
			for (int i = 0; i < fSprites.size(); i++)
			{
				Sprite r = (Sprite) fSprites.elementAt(i);
				
				r.display(g, display);
				
				fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, r.getBounds());
			}
		} else if (display == 1)
		{
			for (int i = 0; i < fSprites.size(); i++)
			{
				Sprite r = (Sprite) fSprites.elementAt(i);
				
				r.getBackground(g);
			
				fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, r.getBounds());
			}

			for (int i = 0; i < fSprites.size(); i++)
			{
				Sprite r = (Sprite) fSprites.elementAt(i);
				
				r.display(g, display);
				
				fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, r.getBounds());
			}
		}
		
		if (display == 1)
		{
			// Copies only the area touched since the last blit to the screen, then empties it for
			// the next pass.
			g.blit(fDirtyRect);
			fDirtyRect.setBounds(0, 0, 0, 0);
		}
	}
	
	public boolean nextFrame(GraphicDevice g, int frame)
	{
		for (int i = 0; i < fSprites.size(); i++)
		{
			Sprite r = (Sprite) fSprites.elementAt(i);
			
			r.next();
		}
		
		// Halfway point: the outgoing sprites are released, and new ones are built at the deck and
		// aimed back along the same stacked slots that setup computed.
		if (frame == CARDMOVING_START)
		{
			for (int i = 0; i < fSprites.size(); i++)
			{
				Sprite sprite = (Sprite) fSprites.elementAt(i);
				sprite.release();
			}
			
			fSprites.removeAllElements();
			
			int x = fCardRect.x;
			int y = fCardRect.y;

			int dy = (fCardRect.height - fFrom.length * fCardHeight) / (fFrom.length - 1);
			
			fGame.playSound(SoundManager.CARD_SHUFFLED);

			// reconstruct sprites from fTo
			for (int i = 0; i < fTo.length; i++)
			{
				if (fTo[i] != null)
				{
					Sprite r = new Sprite(fView, fView.getTrainCardImage(fTo[i].getImageID()), 0, 0);

					r.moveTo(fDeckRect.x, fDeckRect.y);
					
					// compute animation
					r.moveTo(fDeckRect.x, fDeckRect.y);
					y = y + dy + fCardHeight;

					float fdx = (x - fDeckRect.x) / (float) MOVING_NB;
					float fdy = (y - fDeckRect.y) / (float) MOVING_NB;
					r.translate(fdx, fdy);
					
					fSprites.addElement(r);
				}
			}
		}
		// Returns false only at frame END (40) and true for every other frame.
		if (frame == END)
		{
			return false;
		}
		return true;
	}
	
	public void end(GraphicDevice g)
	{
		// restore original fFrom
		synchronized (fGame.getDrawnCardLock())
		{
			// Copied while holding the game's drawn-card lock, so the copy does not interleave
			// with other code synchronized on that lock.
			System.arraycopy(fTo, 0, fFrom, 0, fFrom.length);
		}
		
		for (int i = 0; i < fSprites.size(); i++)
		{
			Sprite sprite = (Sprite) fSprites.elementAt(i);
			sprite.release();
		}
		
		fSprites.removeAllElements();
	}
	
}
