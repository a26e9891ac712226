/*
 * Provides the shared machinery for sprite-based animations. Subclasses build a Sequence into
 * animations and start it, timing callbacks add and remove sprites in the shared list, and display
 * paints that list at the view's scale ratio. nextFrame reports the sequence's running state, so
 * the animation lasts until the sequence stops or setFinished stops it. setFinished also refreshes
 * the local player's card counter.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.Animation;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.views.GraphicDevice;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * <p>
 * Description : Base class for sprite based card animations
 */
public abstract class CardAnimation extends Animation {
	/**
	 * Stays null until a subclass's prepare assigns it; until then nextFrame returns false.
	 */
	protected Sequence animations;
	/**
	 * Painted in list order, so a sprite added later is drawn over earlier ones.
	 */
	protected final List<Sprite> sprites = Lists.newArrayList();
	protected final GameView view;
	/**
	 * Optional outlines drawn by paintDebug; any that are null are skipped.
	 */
	protected Rectangle srcRect;
	protected Rectangle midRect;
	protected Rectangle dstRect;
	
	public boolean drawDebug;

	protected CardAnimation(GameView view) {
		this.view = view;
	}

	@Override
	public void display(GraphicDevice g, int frame, int display) {
		// Sprites are painted only on display pass 1; other passes draw at most the debug
		// outlines.
		if( display == 1 ) {
			for( Sprite s : sprites ) {
				s.paint(g.getGraphics(), view.getScaleRatio());
			}
		}
		if( drawDebug ) {
			paintDebug(g);
		}
	}

	@Override
	public boolean nextFrame(GraphicDevice g, int frame) {
		return animations != null ? animations.isRunning() : false;
	}

	/**
	 * Both sprite factories cast the view to TTSoloGameView to get the card shadow, so they need
	 * that view type or the cast throws.
	 */
	protected JOGLSprite createCardSprite(TTTrainCarCard card) {
		return new JOGLSprite(view.getTrainCardImage(card.getImageID()), ((TTSoloGameView)view).getTrainCardShadow(), new Point(0,0));
	}
	
	/**
	 * Uses image id -1, together with the card shadow, for the back-face sprite.
	 */
	protected JOGLSprite createCardBackSprite() {
		JOGLSprite backSprite = new JOGLSprite(view.getTrainCardImage(-1), 
				((TTSoloGameView)view).getTrainCardShadow(), new Point(0,0));
		return backSprite;
	}
	
	public void remove(Sprite sprite) {
		sprites.remove(sprite);
	}

	public void add(Sprite sprite) {
		sprites.add(sprite);
	}

	protected FlipCardAnimation createFlipAnimation(JOGLSprite card, JOGLSprite back, Point src,
			double srcScale) {
		FlipCardAnimation flip = new FlipCardAnimation(this, card, back, src, srcScale);
		return flip;
	}
	
	protected FlipCardAnimation createFlipAnimation(JOGLSprite card, JOGLSprite back, Point src,
			double srcScale, long duration) {
		FlipCardAnimation flip = new FlipCardAnimation(this, card, back, src, srcScale, duration);
		return flip;
	}
	
	/**
	 * Stops the running sequence before marking the animation finished. It then sets the
	 * "my.cards.counter" text to the local player's wagon card count, for example "7", so the
	 * counter matches the game even when the animation is cut short.
	 */
	@Override
	public synchronized void setFinished() {
		if( animations != null ) {
			animations.stop();
		}
		super.setFinished();
		Control ctrl = view.getControlByName("my.cards.counter");		
		if( ctrl != null ) {
			TextControl control = (TextControl)ctrl;
			if( control != null ) {
				TTPlayer player = view.getGame().getTTMe();
				if( player != null ) {
					control.setText(String.format("%d", player.getNbWagonCards()));
				}
			}
		}
	}

	public void paintDebug(GraphicDevice g) {
		g.setColor(Color.green);
		if( srcRect != null ) {
			g.drawRect(srcRect.x, srcRect.y, srcRect.width, srcRect.height);
		}
		if( midRect != null ) {
			g.drawRect(midRect.x, midRect.y, midRect.width, midRect.height);
		}
		if( dstRect != null ) {
			g.drawRect(dstRect.x, dstRect.y, dstRect.width, dstRect.height);
		}
	}

}
