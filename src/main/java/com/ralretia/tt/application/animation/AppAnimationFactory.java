/*
 * Maps each game event (a drawn card, sent or kept tickets, a route claim, a tunnel payment or
 * attempt, a score) to a new Animation object, mostly built on the controller's view. The factory
 * keeps no state, so each call returns a fresh animation that the caller is expected to run.
 * Besides building animations, there are two side effects: the table-refill variant defers a write
 * into the caller's card array, and the player claim-route score variant publishes an event. Where
 * one animation class serves both sides, -1 is passed as the index for the local player and a real
 * index for an opponent.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.ui.animations.Animation;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.AnimationFactory;
import com.ralretia.tt.appcore.TTController;
import com.ralretia.tt.appcore.TicketCardAnimation;
import com.ralretia.tt.event.StartClaimRouteEvent;

import com.ralretia.gamelib.Point;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppAnimationFactory implements AnimationFactory {

	/**
	 * The write into the table array is deferred into a Runnable handed to the animation, so
	 * from[pos] changes only when that animation invokes it, not when this method returns.
	 */
	public Animation createDrawnCardAnimation(TTController controller, TTTrainCarCard[] from, TTTrainCarCard card, int pos) {
		return new TableRefillCardAnimation(controller.getView(), card, pos, new Runnable() {
				@Override
				public void run() {
					from[pos] = card;
				}
			});
	}

	/**
	 * This overload leaves the from array untouched; the card is sent to the opponent's area
	 * identified by playerIndex.
	 */
	public Animation createDrawnCardAnimation(TTController controller, TTTrainCarCard[] from, TTTrainCarCard card, int pos, int playerIndex) {
		return new TableToOpponentDrawnCardAnimation(controller.getView(), card, pos, playerIndex);
	}

	/**
	 * The caller's callback is passed straight through, and from is not used, so any table update
	 * is left to that callback.
	 */
	public Animation createLurkingDrawnCardAnimation(TTController controller, TTTrainCarCard[] from, TTTrainCarCard card, int pos, Runnable callback) {
		return new TableToPlayerCardAnimation(controller.getView(), card, pos, callback);
	}

	/**
	 * The count is negated before it is passed on, so a sentTicketsNb of 3 reaches the animation
	 * as -3.
	 */
	public Animation createSentTicketCardAnimation(TTController controller, int playerIndex, int sentTicketsNb) {
		return new TicketPileToOpponentCardAnimation(controller.getView(), playerIndex, -sentTicketsNb);
	}
	
	public Animation createKeptTicketCardAnimation(TTController controller, int playerIndex, int keptTicketsNb) {
		return new OpponentToTicketPileCardAnimation(controller.getView(), playerIndex, keptTicketsNb);
	}
	
	/**
	 * Unlike the other methods, this one does not use the controller's view; it passes -1 and the
	 * ticket list directly.
	 */
	public Animation createLurkingKeptTicketCardAnimation(TTController controller, List<TTTicketCard> tickets) {
		return new TicketCardAnimation(-1, tickets);
	}
	
	public Animation createClaimRouteAnimation(TTController controller, Hand payment, TTRoute route, int playerIndex) {
		return new OpponentClaimRouteAnimation(controller.getView(), payment, route, playerIndex);
	}
	
	public Animation createLurkingClaimRouteAnimation(TTController controller, Hand payment, TTRoute route) {
		// Null floating card and null source point are passed here, whereas the score variant
		// below supplies both.
		return new PlayerClaimRouteAnimation(controller.getView(), payment, route, null, null);
	}
	
	public Animation createPlayerClaimRouteScoreAnimation(TTController controller, Hand payment, TTRoute route, TTTrainCarCard floatingCard, Point cardSrc) {
		// The event is published before the animation is even constructed, so listeners are
		// notified before anything is drawn.
		controller.publish(new StartClaimRouteEvent());
		return new PlayerClaimRouteAnimation(controller.getView(), payment, route, floatingCard, cardSrc);
	}
	
	public Animation createPlayerCompletedTicketAnimation(TTController controller, TTTicketCard ticket, long duration, TimeUnit timeUnit) {
		return new InGameTicketCompletedCardAnimation(controller.getView(), ticket, duration, timeUnit);
	}
	
	public Animation createThreeTunnelCardsAnimation(TTController controller, List<TTTrainCarCard> cards) {
		return new ThreeTunnelCardsFromPileAnimation(controller.getView(), cards);
	}
	
	public Animation createRouteToPlayerAnimation(TTController controller, Hand payment, TTRoute route, Runnable callback) {
		// Same class as the opponent variant; -1 selects the local player as the target.
		return new RouteCardAnimation(controller.getView(), payment, route, -1, callback);
	}
	
	public Animation createRouteToOpponentAnimation(TTController controller, Hand payment, TTRoute route, int opponentIndex, Runnable callback) {
		return new RouteCardAnimation(controller.getView(), payment, route, opponentIndex, callback);
	}
	
	public Animation createScoreAnimation(TTController controller, Hand payment, TTRoute route, int playerIndex) {
		return new BoardToPlayerScoreAnimation(controller.getView(), payment, route, playerIndex);
	}
	
	public Animation createPlayerTunnelPayAnimation(TTController controller, Hand paymentCards) {
		return new PlayerToCardPileAnimation(controller.getView(), paymentCards);
	}
	
	public Animation createOpponentTunnelPayAnimation(TTController controller, Hand paymentCards, int playerIndex) {
		return new OpponentToCardPileAnimation(controller.getView(), paymentCards, playerIndex);
	}

	public Animation createOpponentTriesTunnelAnimation(TTController controller, Hand hand, TTRoute route, int playerIndex, boolean success) {
		return new OpponentTriesTunnelCardAnimation(controller.getView(), hand, route, playerIndex, success);
	}
}
