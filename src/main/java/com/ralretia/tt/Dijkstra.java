package com.ralretia.tt;

import com.ralretia.tt.map.TTMap;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Shortest paths over some routes of a map, each route costing what the callback says. After execute(from, to),
 * every reached city knows the city it is reached from and the cars of the routes on its way from the start.
 */
public class Dijkstra {

	/** What a route costs to go through. */
	public interface DistanceCallBack {

		int getDistance(TTRoute route);
	}

	private		final List<TTRoute>			fRoutes;
	private		final DistanceCallBack		fCallBack;
	private		final Map<TTCity, Integer>	fDistance = new HashMap<TTCity, Integer>();
	private		final Map<TTCity, TTRoute>	fReachedBy = new HashMap<TTCity, TTRoute>();

	/** The routes of the submap only, at the callback's cost. */
	public Dijkstra(TTMap map, List<TTRoute> submap, DistanceCallBack callBack) {
		fRoutes = submap;
		fCallBack = callBack;
	}

	/** The routes of the submap only, a route of n cars costing weight[n], or tunnelWeight[n] for a tunnel. */
	public Dijkstra(TTMap map, List<TTRoute> submap, final int[] weight, final int[] tunnelWeight) {
		this(map, submap, new DistanceCallBack() {
			public int getDistance(TTRoute route) {
				int[] costs = route.isTunnel() ? tunnelWeight : weight;
				// A route longer than the table costs its last entry: with a table of 5, a 7-car
				// route costs weight[4].
				return costs[Math.min(route.getPoints(), costs.length - 1)];
			}
		});
	}

	/** Finds the cheapest way from the city to every city the routes reach, among them the destination. */
	public void execute(TTCity from, TTCity to) {
		// Both maps are cleared, so a second run on the same object keeps nothing of the first.
		fDistance.clear();
		fReachedBy.clear();
		// Each route is listed under both its cities, so it is walked from either end.
		Map<TTCity, List<TTRoute>> routesAt = new HashMap<TTCity, List<TTRoute>>();
		for (TTRoute route : fRoutes)
			for (TTCity city : new TTCity[] { route.getCity1(), route.getCity2() }) {
				List<TTRoute> routes = routesAt.get(city);
				if (routes == null)
					routesAt.put(city, routes = new ArrayList<TTRoute>());
				routes.add(route);
			}

		// A city may be queued several times, once per improvement; entries are ordered by the
		// distance they carried when added.
		PriorityQueue<Map.Entry<TTCity, Integer>> queue = new PriorityQueue<Map.Entry<TTCity, Integer>>(11, Map.Entry.<TTCity, Integer>comparingByValue());
		Set<TTCity> settled = new HashSet<TTCity>();
		fDistance.put(from, 0);
		queue.add(new AbstractMap.SimpleEntry<TTCity, Integer>(from, 0));
		while (!queue.isEmpty()) {
			Map.Entry<TTCity, Integer> closest = queue.poll();
			TTCity city = closest.getKey();
			// A stale entry for a city already settled is skipped, and so is a city no route of
			// the submap touches, such as a start outside the submap.
			if (!settled.add(city) || !routesAt.containsKey(city))
				continue;
			for (TTRoute route : routesAt.get(city)) {
				TTCity next = route.getOther(city);
				int distance = closest.getValue() + fCallBack.getDistance(route);
				Integer known = fDistance.get(next);
				// A settled city's distance is final. Only a strictly cheaper way replaces the
				// route a city is reached by, so on a tie the first route found stays.
				if (!settled.contains(next) && (known == null || distance < known)) {
					fDistance.put(next, distance);
					fReachedBy.put(next, route);
					queue.add(new AbstractMap.SimpleEntry<TTCity, Integer>(next, distance));
				}
			}
		}
	}

	/** The city before this one on the way from the start; null for the start and the cities not reached. */
	public TTCity getPredecessor(TTCity city) {
		TTRoute route = fReachedBy.get(city);
		return route == null ? null : route.getOther(city);
	}

	/** The cars of the routes on the way from the start to the city; Integer.MAX_VALUE when it isn't reached. */
	public int getRealDistance(TTCity city) {
		if (!fDistance.containsKey(city))
			return Integer.MAX_VALUE;
		int cars = 0;
		// The walk follows the reached-by routes back and stops at the start, which has none.
		for (TTRoute route = fReachedBy.get(city); route != null; route = fReachedBy.get(city)) {
			cars += route.getPoints();
			city = route.getOther(city);
		}
		return cars;
	}
}
