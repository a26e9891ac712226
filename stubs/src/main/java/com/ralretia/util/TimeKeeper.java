/*
 * Stand-in for the framework's util.TimeKeeper: the clock the server's tables and logs measure time with, in
 * seconds. game.server.TimeKeeper is the same clock under the server's name.
 */
package com.ralretia.util;

public interface TimeKeeper {

	long getCurrentTime();
}
