/*
 * Shows the points earned for a claimed route as a floating plus-and-number sprite that grows on
 * the route, flies to the score counter of the local player or an opponent, then fades out.
 * prepare builds the whole three-step chain and starts it, and the inherited display and nextFrame
 * paint the sprite and report whether the chain is still running. The sprite joins the shared
 * sprite list when the first step begins and leaves it when the fade ends, so it is painted only
 * between those two moments.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.applet.TTGame;
import com.ralretia.tt.application.AppOtherPlayersControl;
import com.ralretia.tt.application.AppOtherPlayersControl.OpponentBlock;
import com.ralretia.tt.application.AppOtherPlayersControl.OpponentBlock.SubPart;
import com.ralretia.tt.application.BoardControl;
import com.ralretia.tt.application.animation.AbstractTicketPileCardAnimation.EndPoint;
import com.ralretia.ui.animations.PropertySetter;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.Animator.Builder;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoardToPlayerScoreAnimation extends CardAnimation {
	private static final Logger log = LoggerFactory.getLogger(BoardToPlayerScoreAnimation.class);
	
	private Hand hand;
	private TTRoute route;
	private TTGame game;
	private int playerIndex;
	
	public BoardToPlayerScoreAnimation(AbstractGameView view, Hand hand, TTRoute route, int playerIndex) {
		super(view);
		
		this.hand = hand;
		this.route = route;
		this.game = view.getGame();
		this.playerIndex = playerIndex;
	}
	
	/**
	 * The score is computed once from the route's points, and the painter closes over that value
	 * and over scoreRect.
	 */
	public void prepare(GraphicDevice g, int framnb) {
		BoardControl board = (BoardControl) view.getControlByName("board");
		// An empty rectangle read by the painter; nothing in this method resizes or moves it.
		final Rectangle scoreRect = new Rectangle();
		final int routeScore = game.getRouteScore(route.getPoints());
		Sprite scoreSprite = new DynamicSprite(new Point(0, 0), new DynamicSprite.DynamicSpritePainter() {
				public void paint(GraphicContext g, float scale) {
					// The x returned by the number routine serves as the right edge for the shadow
					// and plus images, each shifted left by its own width times the current scale.
					int x = GraphicUtilities.displayShadowCenteredNumber(g, routeScore, scoreRect, null, view.getHugeDigits(), view.getHugeNumberShadow(), scale);
					g.drawImage(view.getHugeNumberShadow(), x - (int) (view.getHugeNumberShadow().getWidth() * scale), scoreRect.y, null);
					g.drawImage(view.getHugePlus(), x - (int) (view.getHugePlus().getWidth() * scale), scoreRect.y, null);
				}
			});

		// The destination is resolved before the timing chain is built, so its position and scale
		// are fixed when prepare runs.
		EndPoint dst = createPlayerEndPoint(playerIndex);
		
		scoreSprite.setLocation(board.getLocation(route));
		
		// Step one lasts 600 ms: alpha goes from 0.8 to 1.0 and scale from 0.5 to 2.0. The begin
		// target sets those start values before adding the sprite, so it is never painted with
		// default values.
		final Sequence s = SuccessiveSequence.newBuilder().with(new Builder()
				.addTarget(PropertySetter.getTarget(scoreSprite, "alpha", 0.8d, 1.0d))
				.addTarget(PropertySetter.getTarget(scoreSprite, "scale", 0.5d, 2.0d))
				.addTarget(new TimingTargetAdapter() {
					public void begin(Animator source) {
						scoreSprite.setAlpha(0.8d);
						scoreSprite.setScale(0.5d);
						BoardToPlayerScoreAnimation.this.add(scoreSprite);
					}})
				.setDuration(600, TimeUnit.MILLISECONDS)).build();
		
		// Step two lasts 400 ms, moving the sprite to the destination centre while its scale
		// tweens from 2.5 down to the destination scale.
		final Sequence scoreMove = SuccessiveSequence.newBuilder(
				new Builder()
				.addTarget(PropertySetter.getTargetTo(scoreSprite, "location", dst.getPosition()))
				.addTarget(PropertySetter.getTarget(scoreSprite, "scale", 2.5, dst.getScale()))
				.setDuration(400, TimeUnit.MILLISECONDS).build()).build();
		
		// Step three is a 250 ms fade. Its end target removes the sprite, which is the only
		// cleanup, since end() below is empty.
		final Sequence scoreFade = SuccessiveSequence.newBuilder(
				new Builder()
				.addTarget(PropertySetter.getTarget(scoreSprite, "alpha", 1.0, 0.0))
				.addTarget(new TimingTargetAdapter() {
					public void end(Animator source) {
						BoardToPlayerScoreAnimation.this.remove(scoreSprite);
					}})
				.setDuration(250, TimeUnit.MILLISECONDS).build()).build();
		
		// The steps run one after another, 600 + 400 + 250 = 1250 ms in all. Storing the chain in
		// animations lets nextFrame and setFinished see it.
		animations = SuccessiveSequence.newBuilder().with(s).with(scoreMove).with(scoreFade).build();
		animations.start();
	}

	protected EndPoint createPlayerEndPoint(int playerIndex) {
		// -1 selects the local player's counter; any other value is treated as an opponent index.
		return playerIndex == -1 ? createPlayerEndPoint() : createOpponentEndPoint(playerIndex);
	}
	
	/**
	 * Targets the centre of the opponent's score slot; without the "other" control it falls back
	 * to (0, 0) at scale 1.
	 */
	protected EndPoint createOpponentEndPoint(int playerIndex) {
		Point point = new Point();
		double scale = 1.0d;
		
		AppOtherPlayersControl pc = (AppOtherPlayersControl) view.getControlByName("other");
		if (pc != null) {
			Rectangle cardZone = pc.getPart(new OpponentBlock(playerIndex, SubPart.scoreSlot));
			point.x = cardZone.x + (cardZone.width / 2);
			point.y = cardZone.y + (cardZone.height / 2);
			scale = 1.0d;
		}
		
		return new EndPoint(point, scale);
	}

	/**
	 * Targets the centre of the "my.score.counter" bounds; bounds of (100, 40, 60, 20) give (130,
	 * 50). Without that control it falls back to (0, 0) at scale 1.
	 */
	protected EndPoint createPlayerEndPoint() {
		Point point = new Point();
		double scale = 1.0d;
		
		Control pc = view.getControlByName("my.score.counter");
		if (pc != null) {
			Rectangle cardZone = pc.getBounds();
			point.x = cardZone.x + (cardZone.width / 2);
			point.y = cardZone.y + (cardZone.height / 2);
			scale = 1.0d;
		}
		
		return new EndPoint(point, scale);
	}
	
	@Override
	public void end(GraphicDevice g) {
	}

}
