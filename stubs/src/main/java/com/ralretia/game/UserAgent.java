/*
 * Stand-in for the framework's UserAgent: the kind of program a player plays from.
 */
package com.ralretia.game;

public interface UserAgent {

	boolean isPad();
}
