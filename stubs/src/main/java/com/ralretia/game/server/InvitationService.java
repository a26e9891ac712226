/*
 * Stand-in for the framework's InvitationService: invitations to tables, kept by the server (who invited whom).
 */
package com.ralretia.game.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InvitationService {

	private final Map<Long, Set<Integer>> fInvited = new HashMap<Long, Set<Integer>>();

	public synchronized void invite(long tableID, int websiteID) {
		fInvited.computeIfAbsent(tableID, k -> new HashSet<Integer>()).add(websiteID);
	}

	public synchronized boolean isInvited(long tableID, int websiteID) {
		Set<Integer> invited = fInvited.get(tableID);
		return invited != null && invited.contains(websiteID);
	}

	public synchronized void tableRemoved(long tableID) {
		fInvited.remove(tableID);
	}
}
