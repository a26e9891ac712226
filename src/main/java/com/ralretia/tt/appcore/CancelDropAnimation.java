package com.ralretia.tt.appcore;

import com.ralretia.applet.Sprite;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTRoute;
import com.ralretia.ui.animations.Animation;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;

import java.util.Vector;

/**
 * Slides one image from the source point to the destination in CARDMOVING_NB steps, plays the
 * invalid sound, and runs the optional command once the sprites are released.
 */
public class CancelDropAnimation extends Animation {

	/**************************************************************************
	//	Some fields
	**************************************************************************/

	// Context
	private TTGame				fGame;
	private GameView			fView;
	private TTRoute				fRoute;
	private int					fCardWidth,fCardHeight;
	private Vector				fSprites;
	private Rectangle			fDirtyRect;

	// Source and destination
	private Pixmap				fImage;
	private int					fSrcX,fSrcY;
	private int					fDstX,fDstY;

	// Command to be executed at the end of the animation if any
	private Runnable			fCommand;

	// Animation constants
	private static final int	CARDMOVING_NB = 10;
	private int					END = CARDMOVING_NB;


	/**************************************************************************
	//	Lifetime
	**************************************************************************/

	public CancelDropAnimation(Pixmap image, int srcx, int srcy, int dstx, int dsty, Runnable command)
	{
		fSprites = new Vector();
		fDirtyRect = new Rectangle();
		fImage = image;
		fSrcX = srcx;
		fSrcY = srcy;
		fDstX = dstx;
		fDstY = dsty;
		fCommand = command;
		fView = (GameView) AnimationEngine.getInstance().getView();
		fGame = (TTGame) AnimationEngine.getInstance().getGame();
	}


	/**************************************************************************
	//	Prepare
	**************************************************************************/

	public void prepare(GraphicDevice g, int nbframe)
	{
		// Card sizes
		fCardWidth = fImage.getWidth(null);
		fCardHeight = fImage.getHeight(null);

		// Create sprites
		Sprite sprite;

		// Create a sprite
		sprite = fView.createSprite(fImage, 0, 0);
		sprite.moveTo(fSrcX,fSrcY);

		// Move it to the source position
		sprite.moveTo(fSrcX,fSrcY);

		// Compute it's movement vector
		float fdx = (float)(fDstX-fSrcX)/CARDMOVING_NB;
		// Per-frame step. For example, moving from x=100 to x=200 gives 10.0 px per frame,
		// covering the distance over 10 frames.
		float fdy = (float)(fDstY-fSrcY)/CARDMOVING_NB;
		sprite.translate(fdx, fdy);

		// Keep it
		fSprites.addElement(sprite);

		// Play the sound
		fGame.playSound(SoundManager.INVALID);
	}


	/**************************************************************************
	//	Display
	**************************************************************************/

	public void display(GraphicDevice g, int frame, int display)
	{
		// Mode 0 draws directly. Mode 1 saves every sprite's background before drawing any, so no
		// sprite captures another as its background.
		if (display == 0) {
			for (int i = 0; i < fSprites.size(); i++) {
				Sprite sprite = (Sprite) fSprites.elementAt(i);

				// Render it on the screen
				sprite.display(g,0);

				// Add the sprite vector with this one
				fDirtyRect = GraphicUtilities.unionRect(
						fDirtyRect,
						sprite.getBounds());
			}
		} 
		else if (display == 1) {
			// First get the image background
			for (int i = 0; i < fSprites.size(); i++) {
				Sprite sprite = (Sprite) fSprites.elementAt(i);

				// Get the background
				sprite.getBackground(g);

				// Add the sprite vector with this one
				fDirtyRect = GraphicUtilities.unionRect(
						fDirtyRect,
						sprite.getBounds());
			}

			// Now display them all
			for (int i = 0; i < fSprites.size(); i++) {
				Sprite sprite = (Sprite) fSprites.elementAt(i);

				// Render it on the screen
				sprite.display(g,1);

				// Add the sprite vector with this one
				fDirtyRect = GraphicUtilities.unionRect(
						fDirtyRect,
						sprite.getBounds());
			}
		}

		// Bring it up
		if (display == 1) {
			// The screen is updated only in mode 1. Clearing the dirty rectangle afterwards means
			// the next frame blits only the area it touches.
			g.blit(fDirtyRect);
			fDirtyRect.setBounds(0, 0, 0, 0);
		}
	}


	/**************************************************************************
	//	Animate
	**************************************************************************/

	public boolean nextFrame(GraphicDevice g, int frame)
	{
		// Move the sprite
		for (int i = 0; i < fSprites.size(); i++) {
			Sprite sprite = (Sprite) fSprites.elementAt(i);

			// Move it
			sprite.next();
		}

		// Done ?
		if (frame == END)
			return false;

		return true;
	}


	/**************************************************************************
	//	End
	**************************************************************************/

	public void end(GraphicDevice g)
	{
		// Destroy our sprites
		for (int i = 0; i < fSprites.size(); i++) {
			Sprite sprite = (Sprite) fSprites.elementAt(i);

			// Destroy it
			sprite.release();
		}

		fSprites.removeAllElements();

		// Execute the ending command if any
		if (fCommand != null)
			fCommand.run();
	}
}
