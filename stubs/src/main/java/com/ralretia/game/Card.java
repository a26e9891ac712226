/*
 * Stand-in for the framework's Card: a card known by a unique id across its game.
 */
package com.ralretia.game;

public interface Card {

	int getUniqueID();
}
