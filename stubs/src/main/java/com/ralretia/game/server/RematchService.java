/*
 * Stand-in for the framework's RematchService: who asked to play again with the players of an ended table.
 */
package com.ralretia.game.server;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RematchService {

	private final Map<Long, Set<Integer>> fRematch = new HashMap<Long, Set<Integer>>();

	public synchronized void askRematch(long tableID, int websiteID) {
		fRematch.computeIfAbsent(tableID, k -> new LinkedHashSet<Integer>()).add(websiteID);
	}

	public synchronized Set<Integer> getRematch(long tableID) {
		Set<Integer> players = fRematch.get(tableID);
		return players != null ? new LinkedHashSet<Integer>(players) : new LinkedHashSet<Integer>();
	}

	public synchronized void tableRemoved(long tableID) {
		fRematch.remove(tableID);
	}
}
