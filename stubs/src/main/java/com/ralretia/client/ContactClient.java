/*
 * Stand-in for the framework's client contacts: a list of players (buddies, or ignored ones) by website id with
 * their names, kept by the LobbyClient for the session; a change is told to its listeners and the lobby's controller.
 */
package com.ralretia.client;

import com.ralretia.game.BuddyList;
import com.ralretia.game.ContactList;
import com.ralretia.ui.controls.Controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactClient implements ContactList {

	private final LobbyClient fLobby;
	private final Map<Integer, String> fContacts = new LinkedHashMap<Integer, String>();
	private final List<ContactChangeListener> fListeners = new CopyOnWriteArrayList<ContactChangeListener>();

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

	/** The contacts; the server tells no contact's status here, so it is unknown (0). */
	public synchronized Enumeration<BuddyList.Buddy> elements() {
		List<BuddyList.Buddy> l = new ArrayList<BuddyList.Buddy>();
		for (Map.Entry<Integer, String> e : fContacts.entrySet())
			l.add(new BuddyList.Buddy(e.getKey(), e.getValue(), new BuddyList.Status(0, "")));
		return Collections.enumeration(l);
	}

	public synchronized BuddyList.Buddy findByUserID(int websiteID) {
		String name = fContacts.get(websiteID);
		return name == null ? null : new BuddyList.Buddy(websiteID, name, new BuddyList.Status(0, ""));
	}

	public void addContactChangeListener(ContactChangeListener l) {
		fListeners.add(l);
	}

	/** Tells the listeners and the lobby's screen that the list changed. */
	public void fireContactChanged() {
		for (ContactChangeListener l : fListeners)
			l.contactChanged(this);
		Controller controller = fLobby.getController();
		if (controller != null)
			controller.fireStateChange();
	}
}
