package com.ralretia.tt;

import com.ralretia.game.Player;
import com.ralretia.tt.map.TTMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What a player can do on the board: the routes still free, those he may still claim, the cards that claim one,
 * and the way to join a ticket's cities.
 */
public final class TTMapUtils {

	private TTMapUtils() {
	}

	/** The hand with which he can claim the route now; null when he can't. */
	public static Hand canClaimRoute(List<Player> players, TTPlayer me, TTRoute route) {
		return canClaimRoute(players, me, route, null);
	}

	/**
	 * The hand with which he can claim the route now, his cards and this one (when there is one, in his hand or
	 * in his fingers) together, in this card's colour (any colour for a locomotive or a tunnel card); null when he can't.
	 */
	public static Hand canClaimRoute(List<Player> players, TTPlayer me, TTRoute route, TTTrainCarCard card) {
		// A route held by any player, himself included, or its double in a small game, is out of
		// reach.
		for (Player p : players)
			if (((TTPlayer) p).hasClaimedRoute(route, players.size()))
				return null;
		// He may never hold both lanes of a double route.
		if (route.isDouble() && me.hasClaimedRoute(route.getDouble()))
			return null;
		// A tunnel card plays on tunnels only.
		if (card != null && card.isTunnel() && !route.isTunnel())
			return null;

		TTPlayer player = me;
		// A card not yet in his hand is tried on a deep copy of him, so his own hand is untouched.
		if (card != null && !me.contains(card)) {
			player = new TTPlayer(me, me.getName(), null, true);
			player.add(card);
		}
		List<Integer> colors = new ArrayList<Integer>();
		// A coloured card fixes the colour. A locomotive, a tunnel card or no card tries colours 1
		// to LOCO - 1, then all tunnel cards or all locomotives.
		if (card != null && !card.isLoco() && !card.isTunnel())
			colors.add(card.getColor());
		else {
			for (int color = 1; color < TTTrainCarCard.LOCO; color++)
				colors.add(color);
			colors.add(card != null && card.isTunnel() ? TTTrainCarCard.TUNNEL : TTTrainCarCard.LOCO);
		}
		// The first colour that builds a hand wins, in the list's order.
		for (int color : colors) {
			Hand hand = player.buildHand(route, color);
			if (hand != null)
				return hand;
		}
		return null;
	}

	/** The routes nobody claimed. */
	public static List<TTRoute> computeFreeRoutes(TTMap map, List<Player> players) {
		List<TTRoute> free = new ArrayList<TTRoute>(map.getRoutes());
		for (Player p : players)
			free.removeAll(((TTPlayer) p).getRoutes());
		return free;
	}

	/**
	 * His routes and the free ones he may still claim: in a game of few players, not a lane whose double is taken;
	 * never the double of a route of his.
	 */
	public static List<TTRoute> computePlayableSubmap(int nbPlayers, TTMap map, TTPlayer me, List<TTRoute> free) {
		List<TTRoute> submap = new ArrayList<TTRoute>(me.getRoutes());
		submap.addAll(free);
		// With at most getMaxPlayersForMonoRoutes players, only one lane of a double route may be
		// claimed.
		boolean mono = nbPlayers <= map.getMaxPlayersForMonoRoutes();
		for (Iterator<TTRoute> it = submap.iterator(); it.hasNext();) {
			TTRoute route = it.next();
			// In such a game a lane goes when its double isn't free, whoever holds it. In every
			// game a lane goes when its double is his.
			if (route.isDouble() && ((mono && !free.contains(route.getDouble())) || me.hasClaimedRoute(route.getDouble())))
				it.remove();
		}
		return submap;
	}

	/**
	 * The routes of the submap on the cheapest way (by the callback) between the ticket's cities, or to its best
	 * destination for a country ticket; routes other players hold left out. Empty when the submap doesn't join them.
	 */
	public static Set<TTRoute> computeShortestPath(TTMap map, List<Player> players, TTPlayer me, TTTicketCard ticket, List<TTRoute> submap,
		Dijkstra.DistanceCallBack callBack) {
		Set<TTRoute> path = new LinkedHashSet<TTRoute>();
		TTCity from = ticket.getCity1();
		// A country ticket is routed to getMaxCity.
		TTCity to = ticket.hasMultiDest() ? ticket.getMaxCity() : ticket.getCity2();
		if (from == null || to == null)
			return path;
		Dijkstra dijkstra = new Dijkstra(map, submap, callBack);
		dijkstra.execute(from, to);
		TTCity city = to;
		// The walk ends at the start. It ends at once when the destination isn't reached, leaving
		// the path empty.
		for (TTCity previous = dijkstra.getPredecessor(city); previous != null; previous = dijkstra.getPredecessor(city)) {
			// Every route of the submap joining the two cities goes in, less those others hold, so
			// both lanes of a double may be listed.
			for (TTRoute route : map.getAllRoutesByEndPoints(submap, city, previous))
				if (!claimedByOthers(players, me, route))
					path.add(route);
			city = previous;
		}
		return path;
	}

	private static boolean claimedByOthers(List<Player> players, TTPlayer me, TTRoute route) {
		for (Player p : players)
			if (p != me && ((TTPlayer) p).hasClaimedRoute(route))
				return true;
		return false;
	}
}
