package com.ralretia.tt.event;

import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;

/**
 * The local player claimed a route (a tunnel once paid).
 */
public class RouteClaimedEvent extends TTGameEvent {

	private final TTPlayer fPlayer;
	private final TTRoute fRoute;

	/**
	 * A tunnel is reported once it is paid, not when its claim starts.
	 */
	public RouteClaimedEvent(TTPlayer player, TTRoute route) {
		fPlayer = player;
		fRoute = route;
	}

	public TTPlayer getPlayer() {
		return fPlayer;
	}

	public TTRoute getRoute() {
		return fRoute;
	}
}
