/*
 * Stand-in for the framework's TimeKeeper: the clock tables measure their players' activity with, in seconds.
 */
package com.ralretia.game.server;

public interface TimeKeeper {

	long getCurrentTime();
}
