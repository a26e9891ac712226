/*
 * Base class for card animations: it holds the view, a list of sprites painted each frame, and the
 * Sequence that moves them. Subclasses build their timing chain into animations and start it;
 * timing callbacks then add and remove sprites through add and remove. nextFrame reports progress
 * from that chain, and setFinished stops it and then refreshes the local player's card count.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.Animation;
import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.TextControl;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.Sequence;
import com.google.common.collect.Lists;

import java.awt.Point;
import java.util.List;

public abstract class CardAnimation extends Animation {
	/**
	 * Stays null until a subclass assigns it, and nextFrame returns false while it is null.
	 */
	protected Sequence animations;
	/**
	 * Changed from timing callbacks through add and remove, and walked by display on every call.
	 */
	protected final List<Sprite> sprites = Lists.newArrayList();
	protected final AbstractGameView view;

	protected CardAnimation(AbstractGameView view) {
		this.view = view;
	}

	public void display(GraphicDevice g, int frame, int display) {
		// Sprites are only painted on display layer 1
		if (display == 1) {
			for (Sprite s : sprites) {
				// Each sprite is painted at the view's current scale ratio, so sprite coordinates
				// are in unscaled units.
				s.paint(g.getGraphics(), view.getScaleRatio());
			}
		}
	}

	public boolean nextFrame(GraphicDevice g, int frame) {
		// The animator drives the sprites; just report whether it is still running
		return animations != null ? animations.isRunning() : false;
	}

	/**
	 * Requires the view to be a TTSoloGameView for the shadow image; any other view makes the cast
	 * throw ClassCastException.
	 */
	protected JOGLSprite createCardSprite(TTTrainCarCard card) {
		return new JOGLSprite(view.getTrainCardImage(card.getImageID()),
				((TTSoloGameView) view).getTrainCardShadow(),
				new Point(0, 0));
	}

	protected JOGLSprite createCardBackSprite() {
		// Image ID -1 is requested to get the card back.
		JOGLSprite backSprite = new JOGLSprite(view.getTrainCardImage(-1),
				((TTSoloGameView) view).getTrainCardShadow(),
				new Point(0, 0));
		return backSprite;
	}

	public void remove(Sprite sprite) {
		sprites.remove(sprite);
	}
	public void add(Sprite sprite) {
		sprites.add(sprite);
	}
	
	protected FlipCardAnimation createFlipAnimation(JOGLSprite card, JOGLSprite back, Point src, double srcScale) {
		// The flip animation receives this instance so it can add and remove its sprites in this
		// animation's list.
		return new FlipCardAnimation(this, card, back, src, srcScale);
	}
	
	protected FlipCardAnimation createFlipAnimation(JOGLSprite card, JOGLSprite back, Point src, double srcScale, long duration) {
		return new FlipCardAnimation(this, card, back, src, srcScale, duration);
	}

	@Override
	public synchronized void setFinished() {
		// The chain is stopped before the base class marks the animation finished, so no further
		// timing targets run after that point.
		if (animations != null) {
			animations.stop();
		}
		super.setFinished();
		// Refresh the displayed number of cards
		Control ctrl = view.getControlByName("my.cards.counter");
		if (ctrl != null) {
			TextControl control = (TextControl) ctrl;
			if (control != null) {
				TTPlayer player = view.getGame().getTTMe();
				if (player != null) {
					control.setText(String.format("%d", player.getNbWagonCards()));
				}
			}
		}
	}
}
