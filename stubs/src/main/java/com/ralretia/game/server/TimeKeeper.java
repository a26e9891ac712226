/*
 * Stand-in for the framework's TimeKeeper: the clock tables measure their players' activity with, in seconds
 * (util.TimeKeeper under the server's name).
 */
package com.ralretia.game.server;

public interface TimeKeeper extends com.ralretia.util.TimeKeeper {
}
