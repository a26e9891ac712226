/*
 * Stand-in for the framework's BuddyList: a player's list of other players (buddies, or ignored ones), by website id.
 */
package com.ralretia.game;

import java.util.LinkedHashSet;
import java.util.Set;

public class BuddyList {

	private final Set<Integer> fPlayers = new LinkedHashSet<Integer>();

	public synchronized void add(int websiteID) {
		fPlayers.add(websiteID);
	}

	public synchronized void remove(int websiteID) {
		fPlayers.remove(websiteID);
	}

	public synchronized boolean contains(int websiteID) {
		return fPlayers.contains(websiteID);
	}

	/** Whether the client's player is on the list. */
	public boolean contains(GameClient client) {
		return client != null && client.getPlayer() != null && contains(client.getPlayer().getWebsiteID());
	}
}
