/*
 * Declares a factory of game animations, each built for a TTController. They cover drawn train
 * cards, sent and kept ticket cards, route claims and their scoring, completed tickets, tunnel
 * cards and tunnel payments, and routes moving to the player or an opponent. Several methods come
 * in a lurking form with a narrower parameter list.
 */
package com.ralretia.tt.appcore;

import com.ralretia.gamelib.Point;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.ui.animations.Animation;

import java.util.List;
import java.util.concurrent.TimeUnit;

public interface AnimationFactory {

	Animation createDrawnCardAnimation(
			TTController app,
			TTTrainCarCard[] trainCards, TTTrainCarCard drawnCard,
			int position);

	/**
	 * Same as the four-argument form but with an added _finalPosition.
	 */
	Animation createDrawnCardAnimation(
			TTController app,
			TTTrainCarCard[] trainCards, TTTrainCarCard drawnCard,
			int position, int _finalPosition);

	/**
	 * Takes the card position to animate and a Runnable, in place of the plain draw's position
	 * arguments.
	 */
	Animation createLurkingDrawnCardAnimation(
			TTController app,
			TTTrainCarCard[] trainCards, TTTrainCarCard drawnCard,
			int cardPosToAnimate, Runnable animationCommand);

	Animation createSentTicketCardAnimation(
			TTController app,
			int playerPosition, int ticketPos);

	Animation createKeptTicketCardAnimation(
			TTController app,
			int playerPosition, int ticketPos);

	Animation createLurkingKeptTicketCardAnimation(
			TTController app,
			List<TTTicketCard> keptTickets);

	Animation createClaimRouteAnimation(
			TTController app,
			Hand preHand, TTRoute route, int playerToClaim);

	Animation createLurkingClaimRouteAnimation(
			TTController app,
			Hand preHand, TTRoute route);

	Animation createPlayerClaimRouteScoreAnimation(
			TTController app,
			Hand preHand, TTRoute route, TTTrainCarCard usedWildCard,
			Point longLadderPos);

	/**
	 * The only method here that takes a delay, given as an amount with its TimeUnit.
	 */
	Animation createPlayerCompletedTicketAnimation(
			TTController app,
			TTTicketCard completedTicket,
			long delay, TimeUnit timeUnit);

	Animation createThreeTunnelCardsAnimation(
			TTController app,
			List<TTTrainCarCard> cards);

	/**
	 * Both route-moving animations take a Runnable command; the opponent form also names the
	 * claiming player.
	 */
	Animation createRouteToPlayerAnimation(
			TTController app,
			Hand preHand, TTRoute route, Runnable command);

	Animation createRouteToOpponentAnimation(
			TTController app,
			Hand preHand, TTRoute route, int playerToClaim, Runnable command);

	Animation createScoreAnimation(
			TTController app,
			Hand preHand, TTRoute route, int playerToClaim);

	Animation createPlayerTunnelPayAnimation(
			TTController app,
			Hand handUsed);

	Animation createOpponentTunnelPayAnimation(
			TTController app,
			Hand preHand, int playerToClaim);

	Animation createOpponentTriesTunnelAnimation(
			TTController app,
			Hand preHand, TTRoute route, int playerToClaim, boolean paid);

}
