/*
 * Stand-in for the framework's BuddyList: a player's list of other players (buddies, or ignored ones), by website id;
 * a contact of the list (Buddy) with its status (Status).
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

	/** Where a contact is: 0 unknown, 1 disconnected, 2 in the lobby, 3 playing (other = the table id), ... */
	public static class Status {
		private final int fStatus;
		private final String fOther;

		public Status(int status, String other) {
			fStatus = status;
			fOther = other;
		}

		public int getStatus() {
			return fStatus;
		}

		public String getOther() {
			return fOther;
		}
	}

	/** A contact: the player's website id, login and status. */
	public static class Buddy {
		private final int fBuddyId;
		private final String fLogin;
		private final Status fStatus;

		public Buddy(int buddyId, String login, Status status) {
			fBuddyId = buddyId;
			fLogin = login;
			fStatus = status;
		}

		public int getBuddyId() {
			return fBuddyId;
		}

		public String getLogin() {
			return fLogin;
		}

		public Status getStatus() {
			return fStatus;
		}
	}
}
