/*
 * Animates one train car card moving as a sprite from the deck or a face-up slot to a face-up
 * slot, another player's area, or the local player's hand. The constructor calls setup, which
 * caches the view, the control named "deck" and that control's rectangles from the AnimationEngine
 * singleton. prepare then adds a sprite and its per-frame step, display draws it and blits the
 * dirty area, and nextFrame advances it until the frame count reaches END. end places the card in
 * the public slot array where that applies, runs the callback and releases the sprites. The frame
 * count is static, so it is shared by every instance.
 */
package com.ralretia.tt.appcore;

import com.ralretia.applet.Sprite;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.ui.animations.Animation;
import com.ralretia.views.GraphicUtilities;

import java.util.Vector;

public class DrawnCardAnimation extends Animation
{
    private TTTrainCarCard[] fFrom;
    private TTTrainCarCard fCard;
    private int fPosition;
    private int fPlayerIndex;
    private BaseGame fGame;
    private GameView fView;
    private Rectangle fCardRect;
    private Rectangle fDeckRect;
    private int fCardWidth;
    private int fCardHeight;
    private boolean fDisappearing;
    private Pixmap fBackground;
    private Rectangle fBackgroundRect;
    private AbstractDeckControl fDeck;
    private Vector fSprites = new Vector();
    private Rectangle fDirtyRect = new Rectangle();
    private Runnable callback;
    
    /**
     * CARDMOVING_NB reads this field in its initializer, so it must stay declared above
     * CARDMOVING_NB, with END below both.
     */
    private static int fDefaultFrameNumber = 20;
    /**
     * Changes the frame count for every animation prepared afterwards, and recomputes END so
     * nextFrame stops at the new count.
     */
    public static void setDefaultFrameNumber(int frames)
    {
        fDefaultFrameNumber=frames;
        CARDMOVING_NB = frames; 
        END = CARDMOVING_START + CARDMOVING_NB;
    }
    
    private static int CARDMOVING_NB = fDefaultFrameNumber;

    private static int CARDMOVING_START = 0 ;
    private static int END = CARDMOVING_START + CARDMOVING_NB;

    
    /**
     * Player index -1 selects the move among public cards: from the deck to slot pos of from.
     */
    public DrawnCardAnimation(TTTrainCarCard[] from,TTTrainCarCard to,int pos)
    {
    	fFrom = from;
    	fPosition = pos;
    	fCard = to;
        fPlayerIndex = -1;
        setup();
    }

    /**
     * A player index of 0 or more sends the card to that other player. Any other negative index
     * sends it to the local player's hand. The callback runs in end.
     */
    public DrawnCardAnimation(TTTrainCarCard[] from,TTTrainCarCard card,int pos,int playerIndex,Runnable callback)
    {
    	fFrom = from;
    	fPosition = pos;
    	fCard = card;
        fPlayerIndex = playerIndex;
        this.callback=callback;
        
        setup();
    }
    
    /**
     * Needs the engine's view to be a GameView holding an AbstractDeckControl named "deck", and
     * the engine's game to be a TTGame.
     */
    public void setup()
    {
		fView=(GameView)(AnimationEngine.getInstance().getView());
		fGame=(TTGame)(AnimationEngine.getInstance().getGame());

	    fDeck=(AbstractDeckControl)fView.getControlByName("deck");
	    fCardRect=fDeck.getCardRect();
	    fDeckRect=fDeck.getDeckRect();
		fBackground = fDeck.getBackground();
		fBackgroundRect = fDeck.getBounds();
    }
   
    public void prepare(com.ralretia.views.GraphicDevice g,int nbframe)
    {
        // The size of image 1 is used as the card size for every card when laying out the slots.
        fCardWidth=fView.getTrainCardImage(1).getWidth(null);
        fCardHeight=fView.getTrainCardImage(1).getHeight(null);
        if(fPlayerIndex==-1) // MOVE AMONG PUBLIC CARDS
        {
            int x=fCardRect.x;
            int y=fCardRect.y;
            // Gap between stacked public cards. For example, a height of 500 with 5 cards of
            // height 80 gives (500-400)/4 = 25. The array needs at least two slots, or the
            // division is by zero.
            int dy=(fCardRect.height-fFrom.length*fCardHeight)/(fFrom.length-1);
            Sprite r=fView.createSprite(fView.getTrainCardImage(fCard.getImageID()),0,0);
            
            int dx=fDeckRect.x;
            r.moveTo(dx,fDeckRect.y);
            r.moveTo(dx,fDeckRect.y);
            // Top of slot fPosition. For example, slot 2 with a gap of 25 and a height of 80 gives
            // y+210.
            y=y+(dy+fCardHeight)*fPosition;
            // The whole distance is split into CARDMOVING_NB equal float steps. For example, 200
            // px over 20 frames gives 10 px per step.
            float fdx=(float)(x-fDeckRect.x)/(float)(CARDMOVING_NB);
            float fdy=(float)(y-fDeckRect.y)/(float)(CARDMOVING_NB);
            r.translate(fdx,fdy);
            fSprites.addElement(r);
        }
        else if(fPlayerIndex>=0) // MOVE TO OTHER PLAYER
        {
            int x,y;
            // A position of -1 means the card comes from the deck, not from a face-up slot.
            if(fPosition==-1)
            {
                x=fDeckRect.x;
                y=fDeckRect.y;
            }
            else
            {
                x=fCardRect.x;
                y=fCardRect.y;
                int dy=(fCardRect.height-fFrom.length*fCardHeight)/(fFrom.length-1);
                y=y+(dy+fCardHeight)*fPosition;
            }
            Sprite r=new Sprite(fView,fView.getTrainCardImage(fCard.getImageID()),0,0);
            r.moveTo(x,y);
            r.moveTo(x,y);
            Rectangle dest=null;
            AbstractOtherPlayersControl otherControl=(AbstractOtherPlayersControl) fView.getControlByName("other");
            // If the "other" control has no rectangle for this player, the card goes to the local
            // player control's bounds. Without an "other" control, a fresh Rectangle is the
            // target.
            if(otherControl!=null)
            {
                dest = otherControl.getRectangle(fPlayerIndex);
                if(dest==null)
                {
                    PlayerControl pc=(PlayerControl) fView.getControlByName("player");
                    dest=pc.getBounds();
                }
            }
            else dest=new Rectangle();
            float fdx=(float)(dest.x-x)/(float)(CARDMOVING_NB);
            float fdy=(float)(dest.y-y)/(float)(CARDMOVING_NB);
            r.translate(fdx,fdy);
            fSprites.addElement(r);
        }
        else                    // MOVE TO THE PLAYER'S HAND
        {
            int x,y;
            if(fPosition==-1)
            {
                x=fDeckRect.x;
                y=fDeckRect.y;
            }
            else
            {
                x=fCardRect.x;
                y=fCardRect.y;
                int dy=(fCardRect.height-fFrom.length*fCardHeight)/(fFrom.length-1);
                y=y+(dy+fCardHeight)*fPosition;
            }
            Sprite r=new Sprite(fView,fView.getTrainCardImage(fCard.getImageID()),0,0);
            r.moveTo(x,y);
            PlayerControl playerControl=(PlayerControl) fView.getControlByName("player");
            // Asks the player control where this card will sit in the hand, so the sprite ends at
            // that spot.
            Rectangle dest=playerControl.getAbsolutePositionForNewCard(fCard);
            float fdx=(float)(dest.x-x)/(float)(CARDMOVING_NB);
            float fdy=(float)(dest.y-y)/(float)(CARDMOVING_NB);
            r.translate(fdx,fdy);
            fSprites.addElement(r);
        }
    }
    
    /**
     * Mode 0 draws the sprites and only grows the dirty rectangle. Mode 1 captures every sprite's
     * background before drawing any sprite, then blits the accumulated area. Other modes do
     * nothing.
     */
    public void display(com.ralretia.views.GraphicDevice g,int frame,int display)
    {
            if(display==0)
            {
                for(int i=0;i<fSprites.size();i++)
                {
                    Sprite r=(Sprite)fSprites.elementAt(i);
                    r.display(g,0);
                    // expand dirty rect
                    fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, r.getBounds());
                }
            }
            else if(display==1)
            {
                for(int i=0;i<fSprites.size();i++)
                {
                    Sprite r=(Sprite)fSprites.elementAt(i);
                    r.getBackground(g);
                    fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, r.getBounds());
                }
                for(int i=0;i<fSprites.size();i++)
                {
                    Sprite r=(Sprite)fSprites.elementAt(i);
                    r.display(g,1);
                    fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, r.getBounds());
                }
            }
            // Blit rect
            if (display == 1)
            {
                g.blit(fDirtyRect);
                // Clear rect
                fDirtyRect.setBounds(0,0,0,0);
            }
    }

    /**
     * Moves each sprite one step per call. It returns false only when frame equals END exactly,
     * which is 20 by default.
     */
    public boolean nextFrame(com.ralretia.views.GraphicDevice g,int frame)
    {
        boolean b=true;
        for(int i=0;i<fSprites.size();i++)
        {
            Sprite r=(Sprite)fSprites.elementAt(i);
            r.next();
        }
        if(frame==END) return false;
	    return b;
    }
    
    public void end(com.ralretia.views.GraphicDevice g)
    {
        // Only a public-card move into a real slot writes the card into the caller's array. This
        // happens at the end, so the slot changes only once the move is over.
        if(fPosition>=0&&fPlayerIndex==-1) fFrom[fPosition]=fCard;
        // Exceptions from the callback are swallowed, so the sprites are still released.
        if(callback!=null) try { callback.run(); } catch (Exception e){};
        for(int i=0;i<fSprites.size();i++)
        {
            Sprite sprite=(Sprite)fSprites.elementAt(i);
            sprite.release();
        }
        fSprites.removeAllElements();
    }
}
