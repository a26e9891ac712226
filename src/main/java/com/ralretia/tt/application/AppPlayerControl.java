/*
 * Drives the local player's hand of train cards on screen. It loads a crosshair image and a
 * drop-highlight image, builds adjacent card buckets, lets cards be dragged out with a crosshair
 * tracker, and accepts cards dropped onto it. Turn-change events from the event bus widen or
 * shrink the buckets. createRedSeaOpening yields a timing target that opens a gap in the buckets
 * while a new card arrives. Several methods cast fBuckets to AdjacentCardsBuckets, which holds
 * when the buckets come from createCardsBuckets.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.CardsBuckets;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.PlayerControl;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.animation.AnywhereToPlayerCardAnimation;
import com.ralretia.tt.event.PlayerState;
import com.ralretia.tt.event.PlayerStateChangedEvent;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.google.common.eventbus.Subscribe;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.KeyFrames;
import org.jdesktop.core.animation.timing.KeyFramesTimingTarget;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPlayerControl extends PlayerControl {

	private static Logger log = LoggerFactory.getLogger(AppPlayerControl.class);

	private Pixmap crossHair;
	private Pixmap accepDrop;
	
	public AppPlayerControl(GameView father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		crossHair = father.loadImage(ui.getPropertyOrDefault("crosshair", name, "player"));
		accepDrop = father.loadImage(ui.getPropertyOrDefault("accepdrop", name, "player"));
	}
	
	protected DADTrackAction createCardTracker(Point p, TTTrainCarCard c, Rectangle r) {
		// The last two arguments are the grab offset inside the card: with p at (120, 80) and the
		// card's rectangle at (100, 60), the tracker holds the card 20 pixels right of and 20
		// pixels below its top-left corner.
		return new CrossHairCardTracker(fGameView.getTrainCardImage(c.getImageID()), crossHair, fGameView, p.x - r.x, p.y - r.y);
	}
	
	public CardsBuckets createCardsBuckets(GameView view, String name, UIProperties ui, UIProperties text, int nbBuckets) {
		return new AdjacentCardsBuckets(view, name, ui, text, nbBuckets);
	}
	
	public void dragOver(GraphicDevice g, Object o, String s, Control source, 
			Point p, int display, boolean target, boolean incontrol) {
		// Highlights only while a graphics device is present and either this control is the
		// current target or display is 0. The accept-drop image is drawn 3 pixels larger on every
		// side, so a 200 by 100 hand gets a 206 by 106 frame.
		if (g != null && (target || display== 0)) {
			Rectangle bounds = getBounds();	
			g.drawImage(accepDrop, bounds.x-3, bounds.y-3, bounds.width+6, bounds.height+6);
			drawDebug(g.getGraphics(), bounds, Color.green);
		}
	}
	
	@Subscribe
	public void myTurn(PlayerStateChangedEvent event) {
		// Only the start-of-turn and not-my-turn states change the buckets; any other state leaves
		// their size as it was.
		if (event.getState() == PlayerState.kStartOfTurnState) {
			((AdjacentCardsBuckets) fBuckets).grow();
		} else if (event.getState() == PlayerState.kNotMyTurnState) {
			((AdjacentCardsBuckets) fBuckets).ungrow();
		}
	}

	public TimingTarget createRedSeaOpening(
			final TTTrainCarCard card) {
		final AdjacentCardsBuckets buckets = (AdjacentCardsBuckets) fBuckets;
		// A single segment from 0 to 1, so the interpolated value and the animation fraction
		// advance together.
		KeyFrames<Float> kf = new KeyFrames.Builder<Float>(0f).addFrame(1f).build();
		return new KeyFramesTimingTarget<Float>(kf) {
			@Override
			public void begin(Animator source) {
				super.begin(source);
				// prepareAdding runs before the first timing event, so the buckets are ready for
				// the scale updates that follow.
				buckets.prepareAdding(card);
			}
			@Override
			public void end(Animator source) {
				log.debug(">>> RED SEA: END {}", card);
				super.end(source);
				// endAdding comes after super.end, once the last scale has been applied.
				buckets.endAdding(card);
			}
			public void valueAtTimingEvent(Float value, double fraction, Animator source) {
				buckets.setRedSeaOpeningScale(card, fraction, value);
			}

		};
	}

	public Rectangle getAbsolutePositionForNewCard(TTTrainCarCard card) {
		final Rectangle bounds = getBounds();
		// A null result means the buckets could not place the card. The fallback is a rectangle
		// with only its position set, at the hand's centre: bounds (100, 200, 300, 80) give (250,
		// 240).
		Rectangle position = fBuckets.simulateNewCardPosition(card, bounds);
		if (position == null) {
			position = new Rectangle();
			position.x = (int) bounds.getCenterX();
			position.y = (int) bounds.getCenterY();
		}
		return position;
	}

	@Override
	public Rectangle getPart(Object part) {
		if (part instanceof TTTrainCarCard) {
			// A train card is replaced by its color, so the branch below looks up the bucket of
			// that color.
			part = ((TTTrainCarCard) part).getColor();
		}
		if (part instanceof Integer) {
			// We actually want the color of the train card....
			int cardtype = (Integer) part;
			Rectangle bounds = ((AdjacentCardsBuckets) fBuckets).getTopCardBounds(cardtype,fZone);
			// Shift the top card's bounds from view coordinates to coordinates relative to the
			// zone before converting them to canonical ones.
			bounds.x -= fZone.x;
			bounds.y -= fZone.y;
			return fView.toRelativeCanonical(bounds);
		}
		return super.getPart(part);
	}
	
	@Override
	public void dropTarget(GraphicDevice g, Object o, String s, Control source, Point p) {
		if (o instanceof TTTrainCarCard) {
			final TTTrainCarCard c = (TTTrainCarCard) o;
			// Cards from another control are taken only when dropped inside the zone. Cards
			// dragged from this hand go back to the player wherever they are released, and
			// anything else is ignored.
			if (fZone.contains(p) && source != this) {
				Runnable r = new Runnable() {
					public void run() {
						getGame().playSound(SoundManager.CARD_PLAYED);
						// A card is drawn only if the game still finds a slot for it, or if it is
						// the face-down back card.
						if (getGame().getSlot(c) != -1 || c == TTTrainCarCard.BACKCARD) {
							getGame().drawCard(getPlayer(), c);
						}
					}
				};
				// Face-up cards hand r to the animation that starts at the drop point instead of
				// running it here; the back card is drawn at once.
				if (c != TTTrainCarCard.BACKCARD) {
					try {
						AnimationEngine.getInstance().register(new AnywhereToPlayerCardAnimation(fGameView,p,c,r),0,fGameView,false,false);
					} catch (InterruptedException e) {
					}
				} else r.run();
			} else if (source == this) {
				getGame().playSound(SoundManager.CARD_PLAYED);
				getPlayer().add(c);			
			}
		}
	}
		
}
