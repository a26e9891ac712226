/*
 * Stand-in for the framework's client contacts: a list of players (buddies, or ignored ones) by website id with
 * their names, kept by the LobbyClient for the session; a change is told to the lobby's controller.
 */
package com.ralretia.client;

import com.ralretia.ui.controls.Controller;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContactClient {

	private final LobbyClient fLobby;
	private final Map<Integer, String> fContacts = new LinkedHashMap<Integer, String>();

	ContactClient(LobbyClient lobby) {
		fLobby = lobby;
	}

	synchronized void add(int websiteID, String name) {
		fContacts.put(websiteID, name);
	}

	synchronized void remove(int websiteID) {
		fContacts.remove(websiteID);
	}

	public synchronized boolean contains(int websiteID) {
		return fContacts.containsKey(websiteID);
	}

	/** The name of a contact, or null. */
	public synchronized String getName(int websiteID) {
		return fContacts.get(websiteID);
	}

	/** Tells the lobby's screen that the list changed. */
	public void fireContactChanged() {
		Controller controller = fLobby.getController();
		if (controller != null)
			controller.fireStateChange();
	}
}
