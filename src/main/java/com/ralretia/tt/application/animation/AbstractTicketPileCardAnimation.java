package com.ralretia.tt.application.animation;

import com.ralretia.ui.controls.Control;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.AbstractTicketsControl;
import com.ralretia.tt.application.AppOtherPlayersControl;
import com.ralretia.tt.application.AppOtherPlayersControl.OpponentBlock;
import com.ralretia.tt.application.TTSoloGameView;
import com.ralretia.ui.animations.ParallelSequence;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;

import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;

/**
 * Moves ticketNumber ticket backs between two end points. Call prepare first, since the sprites
 * and scales read ticketBackImage.
 */
public abstract class AbstractTicketPileCardAnimation extends CardAnimation {

	protected final int ticketNumber;
	protected Pixmap	 ticketBackImage;

	public AbstractTicketPileCardAnimation(GameView view, int number) {
		super(view);
		ticketNumber = number;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.ui.animations.AbstractAnimation#prepare()
	 */
	@Override
	public void prepare() {
		ticketBackImage = ((AbstractTicketsControl) view.getControlByName("tickets")).getBack();
	}

	private JOGLSprite createSprite() {
		// The view must be a TTSoloGameView, which supplies the card shadow.
		JOGLSprite sprite = new JOGLSprite(ticketBackImage, ((TTSoloGameView)view).getTrainCardShadow(), new Point(0, 0));
		return sprite;
	}

	/**
	 * A fixed position and scale. move returns a shifted copy.
	 */
	public static class EndPoint {
		private final Point	position;
		private final double scale;

		public EndPoint(Point p, double scale) {
			position = p;
			this.scale = scale;
		}

		public Point getPosition() {
			return position;
		}

		public double getScale() {
			return scale;
		}

		public EndPoint move(int x, int y) {
			return new EndPoint(new Point(position.x + x, position.y + y), scale);
		}
	}

	/**
	 * Create the sequence of animations to go from src to dst.
	 * 
	 * @param src
	 * @param dst
	 */
	public void buildAnimations(EndPoint src, EndPoint dst) {
		// Common values
		int delay = 0;
		// Each ticket starts 100 ms after the one before, so three tickets start at 0, 100 and 200
		// ms. A count of zero or less adds none.
		int dDelay = 100;

		ParallelSequence.Builder animationsB = ParallelSequence.newBuilder();
		for (int i = 0; i < ticketNumber; i++) {
			animationsB.with(delay, TimeUnit.MILLISECONDS, buildAnimation(src, dst));
			delay += dDelay;
		}
		animations = animationsB.build();
		animations.start();
	}

	/**
	 * Create a sequence of animations to go from src to dst.
	 * 
	 * @param src
	 * @param dst
	 */
	public Sequence buildAnimation(EndPoint src, EndPoint dst) {
		// Build the sprite
		final JOGLSprite sprite = createSprite();
		// Starts transparent and not yet added, so a delayed ticket shows nothing until its move
		// begins.
		sprite.setAlpha(0.0);
		sprite.setLocation(src.position);
		sprite.setScale(src.getScale());
		// Common values
		Animator.Builder moveB = new Animator.Builder()
			.setDuration(800, TimeUnit.MILLISECONDS)
			.setInterpolator(new AccelerationInterpolator(0.2, 0.2));
		Animator.Builder fadeB = new Animator.Builder()
			.setDuration(150, TimeUnit.MILLISECONDS)
			.setInterpolator(new AccelerationInterpolator(0.2, 0.2));
		// Build the game elements animation
		moveB
			.addTarget(PropertySetter.getTarget(sprite, "location", new Point[]{src.getPosition(), dst.getPosition()}))
			.addTarget(PropertySetter.getTarget(sprite, "scale", new Double[]{src.getScale(), 1.0, dst.getScale()}))
		;
		// Added and made opaque only when the move starts.
		moveB.addTarget(new TimingTargetAdapter() {
			@Override
			public void begin(Animator source) {
				add(sprite);
				sprite.setAlpha(1.0);
			}
		});
		// A 150 ms fade follows the 800 ms move, so each ticket takes 950 ms.
		fadeB.addTarget(
				PropertySetter.getTarget(sprite, "alpha", new Double[]{ 1.0, 0.0 }))
			;
		return SuccessiveSequence.newBuilder()
			.with(moveB)
			.with(fadeB)
			.build();
	}

	// Hook methods

	/**
	 * Create the start point for the ticket animation. Depend on the implemented animation, can be based on the player number or on a deck.
	 *  
	 * @return
	 */

	public EndPoint createTicketPileEndPoint() {
		// Start point
		Point point = new Point();
		double scale = 1.0;
		Control ticketPile = view.getControlByName("tickets.pile");
		if (ticketPile != null) {
			Rectangle btable = ticketPile.getBounds();
			point.x = btable.x;
			point.y = btable.y;
			// Fits the back to the pile width: a 60 px pile, a 120 px image and a 0.5 ratio give
			// 1.0. With no pile control, the origin at scale 1.
			scale = btable.getWidth() / (ticketBackImage.getWidth() * view.getScaleRatio());
		}
		return new EndPoint(point, scale);
	}

	/**
	 * Create the end point for a given other player. playerIndex is the 0 based index of an opponent player
	 */
	protected EndPoint createOpponentEndPoint(int playerIndex) {
		// End point
		Point point = new Point();
		double scale = 1.0;
		AppOtherPlayersControl pc = (AppOtherPlayersControl) view.getControlByName("other");
		if (pc != null) {
			// Same fit, to the opponent's ticket slot.
			Rectangle cardZone = pc.getPart(new OpponentBlock(playerIndex, OpponentBlock.SubPart.ticketSlot));
			point.x = cardZone.x;
			point.y = cardZone.y;
			scale = cardZone.width / (ticketBackImage.getWidth() * view.getScaleRatio());
		}
		return new EndPoint(point, scale);
	}
}
