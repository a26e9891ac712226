/*
 * Stand-in for the framework's AbstractCard: a card that carries its unique id; the UnicityManager finds a card by it.
 */
package com.ralretia.game;

public abstract class AbstractCard implements Card {

	public interface UnicityManager {

		Card getFromUniqueID(int id);
	}

	protected int fUniqueID = -1;

	public int getUniqueID() {
		return fUniqueID;
	}
}
