/*
 * Decides whether a player may claim a hovered route with a given card, checking the hovered route
 * together with its doubles. getClaimableRoute takes candidates from getHooveredRoutes and returns
 * the first one that meets three checks. The game must allow the claim, the card must match by
 * colour, locomotive or tunnel, and player.canPlay must accept the card's colour.
 * explainCannotClaimRoute asks the game for a reason and returns rule 6 when the game's reason is
 * 0 but the colour does not match.
 */
package com.ralretia.tt.application;

import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.RouteClaimRule;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.map.TTMap;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Class that knows how to check the validity of a route claiming
 */
public class RouteClaimReferee {
	
	private GameView view;
	
	public RouteClaimReferee(GameView view) {
		this.view = view;
	}
	
	boolean canClaimRoute(TTPlayer player, TTRoute hooveredRoute, TTTrainCarCard card) {
		List<TTRoute> routes = getHooveredRoutes(hooveredRoute);
		return getClaimableRoute(player, routes, card) != null;
	}
	
	/**
	 * Returns the first route among the hovered one and its doubles that the player can claim with the card,
	 * or null if there is none
	 */
	public TTRoute getClaimableRoute(TTPlayer player, TTRoute hooveredRoute, TTTrainCarCard card) {
		return getClaimableRoute(player, getHooveredRoutes(hooveredRoute), card);
	}
	
	/**
	 * The hovered route is listed first, so it wins over its doubles when more than one qualifies.
	 */
	protected TTRoute getClaimableRoute(TTPlayer player, List<TTRoute> routes, TTTrainCarCard card) {
		for (TTRoute route : routes) {
			if (
					getGame().canClaim(route) &&
					(isValidColor(card, route) || 
							card.isLoco() || 
							(card.isTunnel() && route.isTunnel())) &&
					player.canPlay(route, card.getColor())) {
				return route;
			}
		}
		return null;
	}
	
	protected boolean isValidColor(TTTrainCarCard card, TTRoute route) {
		// color 9 is accepted with any card
		return route.getColor() == 9 || route.getColor() == card.getColor();
	}
	
	/**
	 * A null route gives an empty list, so getClaimableRoute returns null and canClaimRoute
	 * returns false.
	 */
	protected List<TTRoute> getHooveredRoutes(TTRoute hooveredRoute) {
		List<TTRoute> routes = Lists.newArrayList();
		if (hooveredRoute != null) {
			TTMap map = getGame().getMap();
			routes.add(hooveredRoute);
			if (hooveredRoute.isDouble()) {
				List<TTRoute> allRoutesByEndPoints = map.getAllRoutesByEndPoints(map.getRoutes(), hooveredRoute.getCity1(), hooveredRoute.getCity2());
				// Removing the hovered route keeps it from being listed twice if the end-point
				// lookup also returns it.
				allRoutesByEndPoints.remove(hooveredRoute);
				routes.addAll(allRoutesByEndPoints);
			}
		}
		return routes;
	}

	public RouteClaimRule explainCannotClaimRoute(TTPlayer player, TTRoute hooveredRoute, TTTrainCarCard card) {
		RouteClaimRule cannotClaimReason = getGame().getCannotClaimReason(hooveredRoute);
		// Unlike getClaimableRoute, this checks only the hovered route itself and never its
		// doubles.
		if (cannotClaimReason.reason == 0 && !isValidColor(card, hooveredRoute)) {
			return new RouteClaimRule(6);
		} 

		return cannotClaimReason;
	}

	protected TTGame getGame() {
		return view.getGame();
	}

}
