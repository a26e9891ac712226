/*
 * Animates the cards of a hand flying from a player's panel to a city on the board, then places
 * that player's station there. prepare builds one sprite per card and nextFrame steps them.
 * display draws them in two passes and, when the move ends, adds the station and repaints the
 * board. end releases what is left and adds the station if that has not happened yet. The
 * constructor sets the board zoom to 1, and end restores the previous level.
 */
package com.ralretia.tt.appcore;

import com.ralretia.applet.Sprite;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.ui.animations.Animation;
import com.ralretia.util.Log;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;

import java.util.Vector;

public class ClaimCityAnimation extends Animation {
	private Hand fHand;
	private TTGame fGame;
	private View fView;
	private TTCity fCity;
	private Rectangle fCardRect;
	private Rectangle fDeckRect;
	private int fCardWidth;
	private int fCardHeight;
	private boolean fDisappearing;
	private TTBoardControl fBoardControl;
	private Vector fSprites = new Vector();
	private Rectangle fDirtyRect = new Rectangle();
	private int fOldZoom;
	private int fPlayerIndex;
	private TTPlayer fPlayer;
	private GameView fGameView;

	/**
	 * Frames 0 to 50 move the cards, and the remaining 25 frames run until END at 75, when
	 * nextFrame stops the animation.
	 */
	private static final int CARDMOVING_NB 	= 50;
	private static final int TRAIN_NB 		= 25;

	private static final int CARDMOVING_START	= 0;
	private static final int END_MOVING			= CARDMOVING_START + CARDMOVING_NB;
	private static final int END				= END_MOVING + TRAIN_NB;

	/**
	 * Constructor.
	 */
	public ClaimCityAnimation(Hand hand, TTCity city, int playerIndex, TTPlayer player) {
		fHand = hand;
		fCity = city;
		fPlayerIndex = playerIndex;
		fPlayer = player;
		fView = AnimationEngine.getInstance().getView();
		fGameView = (GameView) fView;

		fGame = (TTGame) AnimationEngine.getInstance().getGame();
		fBoardControl = (TTBoardControl) fView.getControlByName("board");
		// setZoomLevel returns the previous level, which is kept so end can restore it.
		fOldZoom = fBoardControl.setZoomLevel(1);		
	}

	@Override
	public void prepare(GraphicDevice device, int frameCount) {
		Log.logDebug("prepare:::");

		fCardWidth = fGameView.getTrainCardImage(1).getWidth(null);
		fCardHeight = fGameView.getTrainCardImage(1).getHeight(null);

		int x, y;
		// An index of -1 starts the cards at the local player's panel. Any other index uses that
		// opponent's rectangle, falls back to the player panel when none is found, and uses the
		// origin when there is no opponents control.
		if (fPlayerIndex == -1) {
			PlayerControl control = (PlayerControl) fView.getControlByName("player");
			Rectangle src = control.getBounds();
			x = src.x;
			y = src.y;
		} else {
			Rectangle src = new Rectangle();
			AbstractOtherPlayersControl otherControl = (AbstractOtherPlayersControl) fView.getControlByName("other");
			if (otherControl != null) {
				src = otherControl.getRectangle(fPlayerIndex);
				if (src == null) {
					PlayerControl pc = (PlayerControl) fView.getControlByName("player");
					src = pc.getBounds();
				}
			}
			x = src.x;
			y = src.y;
		}
		
        TTBoardControl board = (TTBoardControl) fView.getControlByName("board");
        Point dst = board.getLocation(fCity);

		for (int i=0; i<fHand.size(); i++) {
			TTTrainCarCard card = (TTTrainCarCard) fHand.get(i);
			Sprite sprite = fGameView.createSprite(fGameView.getTrainCardImage(card.getImageID()), 0, 0);
			sprite.moveTo(x, y);
			sprite.moveTo(x, y);
			// Per-frame step so each card covers the whole distance in 50 frames; a distance of
			// 200 pixels gives 4 pixels per frame.
			float fdx  = (float) (dst.x - x) / (float) CARDMOVING_NB;
			float fdy  = (float) (dst.y - y) / (float) CARDMOVING_NB;
			sprite.translate(fdx, fdy);
			// Each next card starts 8 pixels lower and further right, so the cards fan out. They
			// still all end on the city point, because each step is computed from that card's own
			// start.
			x += 8;
			y += 8;
			fSprites.addElement(sprite);
		}
	}

	@Override
	public void display(GraphicDevice device, int frame, int display) {
		// Pass 0 draws the sprites. Pass 1 first saves the background under every sprite, then
		// draws them all in mode 1. Both passes grow fDirtyRect, and pass 1 blits it and resets
		// it.
		if (display == 0) {
			for (int i=0; i<fSprites.size(); i++) {
				Sprite sprite = (Sprite) fSprites.elementAt(i);
				sprite.display(device, 0);
				fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, sprite.getBounds());
			}
		} else
			if (display == 1) {
				for (int i=0; i<fSprites.size(); i++) {
					Sprite sprite = (Sprite) fSprites.elementAt(i);
					sprite.getBackground(device);
					fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, sprite.getBounds());
				}

				for (int i=0; i<fSprites.size(); i++) {
					Sprite sprite = (Sprite) fSprites.elementAt(i);
					sprite.display(device, 1);
					fDirtyRect = GraphicUtilities.unionRect(fDirtyRect, sprite.getBounds());
				}
			}

		// When the move ends, the sprites are dropped and the station is painted into the board
		// while the board animation is paused. fCity is then cleared so that end does not add the
		// station a second time.
		if (display == 0 && frame == END_MOVING) {
			for (int i=0; i<fSprites.size(); i++) {
				Sprite sprite = (Sprite) fSprites.elementAt(i);
				sprite.release();
			}
			fSprites.removeAllElements();

			fBoardControl.stopAnimation();
			fBoardControl.addStation(fCity, fGame.getPlayerColor(fPlayer));
			fBoardControl.redisplay();
			fBoardControl.paint(device.getGraphics());
			fCity = null;
			fDirtyRect = GraphicUtilities.unionRect(fDirtyRect,  fBoardControl.getBounds());
			fBoardControl.startAnimation();
		}

		if (display == 1) {
			device.blit(fDirtyRect);
			fDirtyRect.setBounds(0,0,0,0);
		}		
	}

	@Override
	public boolean nextFrame(GraphicDevice device, int frame) {
		for (int i=0; i<fSprites.size(); i++) {
			Sprite sprite = (Sprite) fSprites.elementAt(i);
			sprite.next();
		}
		if (frame == END)
			return false;
		else
			return true;
	}

	@Override
	public void end(GraphicDevice device) {
		for (int i=0; i<fSprites.size(); i++) {
			Sprite sprite = (Sprite) fSprites.elementAt(i);
			sprite.release();
		}
		fSprites.removeAllElements();
		if (fCity != null) { // not null if end is called before the last frame
			fBoardControl.addStation(fCity, fGame.getPlayerColor(fPlayer));
			fBoardControl.redisplay();
		}
		
		// Restores the zoom level saved in the constructor.
		fBoardControl.setZoomLevel(fOldZoom);

	}
}
