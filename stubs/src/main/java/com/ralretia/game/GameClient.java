/*
 * Stand-in for the framework's GameClient: the connection a player plays through.
 */
package com.ralretia.game;

public interface GameClient {

	Player getPlayer();

	UserAgent getUserAgent();
}
