/*
 * Animates a route's score flying from the board to a player's score display. A sprite drawing a
 * plus sign and the score appears at the route's board location, grows while turning opaque, flies
 * to the target score slot, then fades out and removes itself. prepare chains three timed steps of
 * 600, 400 and 250 ms (1250 ms in all) and starts them. CardAnimation's nextFrame keeps the
 * animation alive while that chain runs, and its display paints the sprite list that the step
 * callbacks add to and remove from.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.application.AppOtherPlayersControl;
import com.ralretia.tt.application.BoardControl;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.controls.Control;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;

import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

/**
 * <p>
 * Description : Score from route to player animation
 */
public class BoardToPlayerScoreAnimation extends CardAnimation {
	private com.ralretia.tt.Hand hand;
	private TTRoute route;
	private TTGame game;
	/**
	 * -1 targets the local player's score counter; any other value is an opponent index passed to
	 * the opponents control.
	 */
	private int playerIndex;
	
	public BoardToPlayerScoreAnimation(GameView view, com.ralretia.tt.Hand hand, TTRoute route, int playerIndex) {
		super(view);
		this.hand = hand;
		this.route = route;
		this.game = view.getGame();
		this.playerIndex = playerIndex;
	}
	
	@Override
	public void prepare(GraphicDevice g, int framnb) {
		BoardControl board = (BoardControl)view.getControlByName("board");
			
		// Empty rectangle handed to the number painter on every paint; only its y is also read
		// directly to place the shadow and plus images.
		final Rectangle scoreRect = new Rectangle();
		// The score is computed once from route.getPoints() and captured by the painter, so the
		// displayed number stays fixed while the animation runs.
		final int routeScore = game.getRouteScore(route.getPoints());

		Sprite scoreSprite = new DynamicSprite(new Point(0, 0), 
				new DynamicSprite.DynamicSpritePainter() {
					@Override
					public void paint(GraphicContext g, float scale) {
						// The number is drawn first because the x it returns is where the shadow
						// and plus images end. Each of them starts one scaled image width to the
						// left of x: for example, x 300 with an image 40 wide at scale 2.0 gives
						// 220.
						int x = GraphicUtilities.displayShadowCenteredNumber(g, routeScore, scoreRect, null, 
								view.getHugeDigits(),
								view.getHugeNumberShadow(), scale);
						g.drawImage(view.getHugeNumberShadow(), 
								x-(int)(view.getHugeNumberShadow().getWidth()*scale),
								scoreRect.y);
						g.drawImage(view.getHugePlus(),
								x-(int)(view.getHugePlus().getWidth()*scale),
								scoreRect.y);
					}

			});

		final AbstractTicketPileCardAnimation.EndPoint dst = createPlayerEndPoint(playerIndex);

		// The starting location is the route's position on the board; the grow step below changes
		// alpha and scale but not location.
		scoreSprite.setLocation(board.getLocation(route));
		
		SuccessiveSequence s = SuccessiveSequence.newBuilder()
				.with(new Animator.Builder()
						.addTarget(PropertySetter.getTarget(scoreSprite, "alpha", 0.8, 1.0))
						.addTarget(PropertySetter.getTarget(scoreSprite, "scale", 0.5, 2.0))
						.addTarget(new TimingTargetAdapter() {
							@Override
							public void begin(Animator source) {
								// Alpha and scale are set to the step's start values before the
								// sprite joins the painted list, so it first appears at 0.8 alpha
								// and half size.
								scoreSprite.setAlpha(0.8);
								scoreSprite.setScale(0.5);
								add(scoreSprite);
							}
						})
						.setDuration(600, TimeUnit.MILLISECONDS)
						)
				.build();
		
		// Flies the sprite to the end point while scaling from 2.5 to the destination scale,
		// although the grow step ends at 2.0.
		SuccessiveSequence scoreMove = SuccessiveSequence.newBuilder(
				new Animator.Builder()
					.addTarget(PropertySetter.getTargetTo(scoreSprite, "location", dst.getPosition()))
					.addTarget(PropertySetter.getTarget(scoreSprite, "scale", 2.5, dst.getScale()))
					.setDuration(400, TimeUnit.MILLISECONDS)
					.build())
					.build();
		
		SuccessiveSequence scoreFade = SuccessiveSequence.newBuilder(
				new Animator.Builder()
					.addTarget(PropertySetter.getTarget(scoreSprite, "alpha", 1.0, 0.0))
					.addTarget(new TimingTargetAdapter() {
						// Removal at the end of the fade is the only place in this class where the
						// sprite leaves the painted list.
						public void end(Animator source) {
							remove(scoreSprite);
						}
					})
					.setDuration(250, TimeUnit.MILLISECONDS)
					.build())
					.build();
		
		animations = SuccessiveSequence.newBuilder()
				.with(s)
				.with(scoreMove)
				.with(scoreFade)
				.build();
				
		animations.start();
	}
	
	/**
	 * Left empty; the sprite's removal happens in the fade step's end callback.
	 */
	@Override
	public void end(GraphicDevice g) {
		
	}
	
	/**
	 * Chooses the target by playerIndex: -1 uses the local player's score counter, and any other
	 * value uses that opponent's score slot.
	 */
	protected AbstractTicketPileCardAnimation.EndPoint createPlayerEndPoint(int playerIndex) {
		if( playerIndex == -1 ) {
			return createPlayerEndPoint();
		} else {
			return createOpponentEndPoint(playerIndex);
		}
	}

	/**
	 * Targets the centre of the opponent's score slot. For example, a slot at (500, 20) sized
	 * 40x30 gives (520, 35). Without the "other" control the point stays (0, 0), and the scale is
	 * 1.0 either way.
	 */
	protected AbstractTicketPileCardAnimation.EndPoint createOpponentEndPoint(int playerIndex) {
		Point point = new Point();
		double scale = 1.0;
		
		AppOtherPlayersControl pc = (AppOtherPlayersControl)view.getControlByName("other");
		if( pc != null ) {
			Rectangle cardZone = pc.getPart(new AppOtherPlayersControl.OpponentBlock(playerIndex,
					AppOtherPlayersControl.OpponentBlock.SubPart.scoreSlot));
			point.x = cardZone.x+cardZone.width/2;
			point.y = cardZone.y+cardZone.height/2;
			scale = 1.0;
		}
		
		return new AbstractTicketPileCardAnimation.EndPoint(point, scale);
	}

	/**
	 * Targets the centre of the "my.score.counter" control's bounds at scale 1.0, or (0, 0) when
	 * that control is absent.
	 */
	protected AbstractTicketPileCardAnimation.EndPoint createPlayerEndPoint() {
		Point point = new Point();
		double scale = 1.0;
		
		Control pc = view.getControlByName("my.score.counter");
		if( pc != null ) {
			Rectangle cardZone = pc.getBounds();
			point.x = cardZone.x+cardZone.width/2;
			point.y = cardZone.y+cardZone.height/2;
			scale = 1.0;
		}
		
		return new AbstractTicketPileCardAnimation.EndPoint(point, scale);
	}

}
