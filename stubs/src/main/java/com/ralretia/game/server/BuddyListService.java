/*
 * Stand-in for the framework's BuddyListService: the players' buddy and ignore lists, kept by the server while it
 * runs.
 */
package com.ralretia.game.server;

import com.ralretia.game.BuddyList;

import java.util.HashMap;
import java.util.Map;

public class BuddyListService {

	private final Map<Integer, BuddyList> fBuddies = new HashMap<Integer, BuddyList>();

	public synchronized BuddyList getBuddyList(int websiteID) {
		return fBuddies.computeIfAbsent(websiteID, k -> new BuddyList());
	}
}
