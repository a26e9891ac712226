/*
 * Stand-in for the framework's ContactChangeListener: told when a list of contacts (buddies, ignored) changes.
 */
package com.ralretia.client;

import com.ralretia.game.ContactList;

public interface ContactChangeListener {

	void contactChanged(ContactList list);
}
