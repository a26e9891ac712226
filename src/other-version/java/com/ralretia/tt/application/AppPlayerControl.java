/*
 * Customises the local player's hand control: dragged cards show a cross-hair tracker, and the
 * hand is split into adjacent colour buckets. Turn-state events make the buckets grow at the start
 * of the local player's turn and shrink when it ends. A timing target drives the "red sea" gap
 * that opens in the buckets while a card is added: begin prepares the bucket, each timing event
 * sets the gap scale, end finishes the insert. Cards dropped from another control are animated
 * into the hand before the draw reaches the game; cards dragged within the hand are added straight
 * back.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.DADTrackAction;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.View;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.applet.CardsBuckets;
import com.ralretia.tt.applet.PlayerControl;
import com.ralretia.tt.application.animation.AnywhereToPlayerCardAnimation;
import com.ralretia.tt.event.PlayerState;
import com.ralretia.tt.event.PlayerStateChangedEvent;
import com.ralretia.util.UIProperties;
import com.google.common.eventbus.Subscribe;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.KeyFrames;
import org.jdesktop.core.animation.timing.KeyFramesTimingTarget;
import org.jdesktop.core.animation.timing.TimingTarget;

public class AppPlayerControl extends PlayerControl {
	private Pixmap crossHair;
	private Pixmap accepDrop;
	
	public AppPlayerControl(final View father, final String name, final UIProperties ui, final UIProperties text) {
		super(father, name, ui, text);
		// Both images fall back to the "player" entries when this control's name has no specific
		// value.
		crossHair = father.loadImage(ui.getPropertyOrDefault("crosshair", name, "player"));
		accepDrop = father.loadImage(ui.getPropertyOrDefault("accepdrop", name, "player"));
	}

	/**
	 * Passes the grab point relative to the card rectangle so the dragged image stays under the
	 * cursor where it was picked up.
	 */
	protected DADTrackAction createCardTracker(final Point p, final TTTrainCarCard c, Rectangle r) {
		return new CrossHairCardTracker(fGameView.getTrainCardImage(c.getImageID()), crossHair, fGameView, p.x - r.x, p.y - r.y);
	}
	
	public CardsBuckets createCardsBuckets(View view, String name, UIProperties ui, UIProperties text,
			final int nbBuckets) {
		return new AdjacentCardsBuckets(view, name, ui, text, nbBuckets);
	}

	/**
	 * The accept image is stretched 3 pixels past each side of the bounds.
	 */
	public void dragOver(final GraphicDevice g, final Object o, final String s, final Control c, final Point pos,
			final int nbDrag, final boolean allowed, final boolean curr) {
		if (g != null && (allowed || nbDrag == 0)) {
			Rectangle bounds = getBounds();
			g.drawImage(accepDrop, bounds.x - 3, bounds.y - 3, bounds.width + 6, bounds.height + 6, null);
			
			drawDebug(g.getGraphics(), bounds, Color.green);
		}
	}

	/**
	 * The casts assume fBuckets was made by createCardsBuckets above; other states leave the
	 * buckets unchanged.
	 */
	@Subscribe
	public void myTurn(PlayerStateChangedEvent event) {
		if (event.getState() == PlayerState.kStartOfTurnState) {
			((AdjacentCardsBuckets)fBuckets).grow();
		} else if (event.getState() == PlayerState.kNotMyTurnState) {
			((AdjacentCardsBuckets)fBuckets).ungrow();
		}
	}

	public TimingTarget createRedSeaOpening(final TTTrainCarCard card) {
		final AdjacentCardsBuckets buckets = (AdjacentCardsBuckets)fBuckets;
		// The animated value goes from 0 to 1 over the animation; it reaches the buckets together
		// with the elapsed fraction.
		KeyFrames<Float> kf = new KeyFrames.Builder<Float>(0f).addFrame(1f).build();
		return new KeyFramesTimingTarget<Float>(kf) {
			@Override
			public void begin(final Animator source) {
				super.begin(source);
				buckets.prepareAdding(card);
			}
			@Override
			public void end(final Animator source) {
				System.out.println(">>> RED SEA: END " + card);
				super.end(source);
				buckets.endAdding(card);
			}
			public void valueAtTimingEvent(final Float value, final double fraction, final Animator source) {
				buckets.setRedSeaOpeningScale(card, fraction, value);
			}
		};
	}

	/**
	 * When the buckets cannot place the card, a zero-size rectangle at the centre of the control
	 * is used as the target.
	 */
	public Rectangle getAbsolutePositionForNewCard(final TTTrainCarCard card) {
		final Rectangle bounds = getBounds();
		Rectangle position = fBuckets.simulateNewCardPosition(card, bounds);
		if (position == null) {
			position = new Rectangle();
			position.x = (int)bounds.getCenterX();
			position.y = (int)bounds.getCenterY();
		}
		return position;
	}
	
	@Override
	public Rectangle getPart(Object part) {
		if (part instanceof TTTrainCarCard) part = ((TTTrainCarCard)part).getColor();
		if (part instanceof Integer) {
			int cardtype = (Integer)part;
			// Asks for the rectangle of the top card of that colour, then makes it zone-relative
			// and canonical like the deck control does.
			Rectangle bounds = ((AdjacentCardsBuckets)fBuckets).getTopCardBounds(cardtype, fZone); 
			bounds.x -= fZone.x;
			bounds.y -= fZone.y;
			return fView.toRelativeCanonical(bounds);
		}
		return super.getPart(part);
	}
	
	@Override
	public void dropTarget(final GraphicDevice g, final Object o, final String s, final Control c, final Point pos) {
		
		if (o instanceof TTTrainCarCard) {
			
			final TTTrainCarCard card = (TTTrainCarCard)o;
			if (fZone.contains(pos) && c != this) {
				
				final Runnable r = new Runnable() {
					public void run() {
						fGame.playSound(9);
						
						// A card that has a slot number, or the face-down back card, is drawn by
						// the game; others only get the sound.
						if (card.getSlot() != -1 || card == TTTrainCarCard.BACKCARD) {
							fGame.drawCard(fPlayer, card);
						}
					}
				};

				// Face cards fly into the hand first and draw when the animation ends; the back
				// card draws at once.
				if (card != TTTrainCarCard.BACKCARD) {
					try {
						AnimationEngine.getInstance().register(
								new AnywhereToPlayerCardAnimation(fGameView, pos, card, r), 0,
								fGameView, false, false);
					} catch (final InterruptedException ex) {
					}
				} else {
					r.run();
				}
			}
			else if (c == this) {
				fGame.playSound(9);
				fPlayer.add(card);
			}
		}
	}
}
