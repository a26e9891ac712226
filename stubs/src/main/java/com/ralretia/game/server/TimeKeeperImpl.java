/*
 * Stand-in for the framework's TimeKeeperImpl: the wall clock, in seconds.
 */
package com.ralretia.game.server;

public class TimeKeeperImpl implements TimeKeeper {

	public long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}
}
