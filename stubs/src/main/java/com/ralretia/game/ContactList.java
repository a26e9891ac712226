/*
 * Stand-in for the framework's ContactList: a list of contacts (buddies, or ignored players).
 */
package com.ralretia.game;

import java.util.Enumeration;

public interface ContactList {

	/** The contacts, in the order they were added. */
	Enumeration<BuddyList.Buddy> elements();

	/** The contact with this website id, or null. */
	BuddyList.Buddy findByUserID(int websiteID);
}
