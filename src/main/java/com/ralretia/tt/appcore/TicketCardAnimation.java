/*
 * Animates ticket cards between the deck and a player. Built with a count, it moves card backs: a
 * positive count goes from the player's spot to the deck, and any other count is negated and goes
 * from the deck to the player. Built with a list, it moves the face-up kept tickets from the deck
 * into the tickets area. All lookups and sprite creation happen in prepare, not in the empty
 * setup. nextFrame steps every sprite and returns false at frame 30, and end releases the sprites.
 */
package com.ralretia.tt.appcore;

import com.ralretia.applet.Sprite;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.ui.animations.Animation;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;

import java.util.List;
import java.util.Vector;

public class TicketCardAnimation extends Animation
{
	private int fCardWidth;
	private int fCardHeight;
	private Rectangle fCardRect;
	private Rectangle fDeckRect;
	private TTGame fGame;
	private GameView fView;
	private Vector fSprites = new Vector();
	private Rectangle fDirtyRect = new Rectangle();
	private List<TTTicketCard> fKept;
	/**
	 * Signed count of card backs; prepare turns it into the number of sprites, negating it when
	 * the cards are taken from the deck.
	 */
	private int fKeptNb;
	/**
	 * Index passed to the other-players control to find this player's rectangle.
	 */
	private int fPlayerIndex;
	private AbstractTicketsControl fTicketsControl;
	
	private static final int CARDMOVING_NB = 30;
	
	private static final int CARDMOVING_START = 0;
	/**
	 * Frame 30, where nextFrame returns false; each sprite step covers one thirtieth of the
	 * distance.
	 */
	private static final int END = CARDMOVING_START + CARDMOVING_NB;
	
	public TicketCardAnimation(int pindex, int kept)
	{
		fPlayerIndex = pindex;
		fKeptNb = kept;
		setup();
	}
	
	public TicketCardAnimation(int pindex, List<TTTicketCard> kept)
	{
		fPlayerIndex = pindex;
		fKept = kept;
		setup();
	}
	
	public void setup()
	{
	}
	
	public void prepare(GraphicDevice g, int nbframe)
	{
		fView = (GameView) AnimationEngine.getInstance().getView();
		fGame = (TTGame) AnimationEngine.getInstance().getGame();
		fTicketsControl = (AbstractTicketsControl) fView.getControlByName("tickets");
		fCardRect = fTicketsControl.getTicketsRect();
		fDeckRect = fTicketsControl.getDeckRect();
		
		fCardWidth = fGame.getTicketImage(1).getWidth(null);
		fCardHeight = fGame.getTicketImage(1).getHeight(null);

		if (fKept == null)
		{
			// card backs moving between a player and the deck
			Rectangle src = null;
			Rectangle dst = null;
			
			// A zero count falls into the take branch and stays zero, so no sprites are built, but
			// the frames still run to END.
			if (fKeptNb > 0)
			{
				// put them back
				AbstractOtherPlayersControl otherControl = (AbstractOtherPlayersControl) fView.getControlByName("other");

				if (otherControl != null)
				{
					Rectangle ocr = otherControl.getRectangle(fPlayerIndex);
					
					// The other-players control may have no rectangle for this index; the local
					// player control's bounds are used then. With no other-players control at all,
					// an empty rectangle at the origin is used.
					if (ocr != null)
					{
						src = new Rectangle(ocr);
					} else
					{
						PlayerControl pc = (PlayerControl) fView.getControlByName("player");
						src = new Rectangle(pc.getBounds());
					}
				} else
				{
					src = new Rectangle();
				}
				dst = new Rectangle(fDeckRect);
			} else
			{
				// take them
				src = new Rectangle(fDeckRect);

				AbstractOtherPlayersControl otherControl= (AbstractOtherPlayersControl) fView.getControlByName("other");
				if (otherControl != null)
				{
					Rectangle ocr = otherControl.getRectangle(fPlayerIndex);
					if (ocr != null)
					{
						dst = new Rectangle(ocr);
					} else
					{
						PlayerControl pc = (PlayerControl) fView.getControlByName("player");
						dst = new Rectangle(pc.getBounds());
					}
				} else
				{
					dst = new Rectangle();
				}
				// Taken counts arrive negative, e.g. -3 becomes 3 sprites.
				fKeptNb = -fKeptNb;
			}
			
			// prepare fKeptNb sprites
			for (int i = 0; i < fKeptNb; i++)
			{
				Sprite r = fView.createSprite(fTicketsControl.getBack(), 0, 0);
				
				r.moveTo(src.x, src.y);

				// compute animation
				r.moveTo(src.x, src.y);

				float fdx = (dst.x - src.x) / (float) CARDMOVING_NB;
				float fdy = (dst.y - src.y) / (float) CARDMOVING_NB;
				r.translate(fdx, fdy);
				
				fSprites.addElement(r);

				// Each later card starts and ends 8 pixels further right and down, fanning the
				// pile: three cards start at src, src+8 and src+16.
				src.x += 8;
				src.y += 8;
				dst.x += 8;
				dst.y += 8;
			}

		} else
		{
			// take kept cards to their place
			
			Rectangle src = new Rectangle(fDeckRect);
			Rectangle dst = new Rectangle(fCardRect);
			// Bottom-aligns the first card inside the tickets area, e.g. area y 100, height 300,
			// card 80 high: y = 100 + 220 = 320.
			dst.y += dst.height - fCardHeight;
			
			for (int i = 0; i < fKept.size(); i++)
			{
				TTTicketCard card = fKept.get(i);

				Sprite r = new Sprite(fView, fGame.getTicketImage(card.getID()), 0, 0);
				
				r.moveTo(src.x, src.y);

				// compute animation
				r.moveTo(src.x, src.y);

				float fdx = (dst.x - src.x) / (float) CARDMOVING_NB;
				float fdy = (dst.y - src.y) / (float) CARDMOVING_NB;
				r.translate(fdx, fdy);
				
				fSprites.addElement(r);

				// Following cards shift by 4 pixels, a tighter stack than the 8-pixel fan of card
				// backs.
				src.x += 4;
				src.y += 4;
				dst.x += 4;
				dst.y += 4;
			}

		}
	}
	
	public void display(GraphicDevice g, int frame, int display)
	{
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
			// Backgrounds are saved for all sprites before any is drawn, so no saved background
			// contains another sprite from this pass.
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
			// Blits only the union of sprite bounds gathered since the last pass 1, then resets
			// it.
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
		
		// Returns false only at frame END (30) and true for every earlier frame.
		if (frame == END)
		{
			return false;
		}
		return true;
	}
	
	public void end(GraphicDevice g)
	{
		// dispose of sprites & clean
		for (int i = 0; i < fSprites.size(); i++)
		{
			Sprite sprite = (Sprite) fSprites.elementAt(i);
			sprite.release();
		}
		fSprites.removeAllElements();
	}
	
}
