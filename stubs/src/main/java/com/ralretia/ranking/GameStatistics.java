/*
 * Stand-in for the framework's GameStatistics: what a game tells the rating service besides its scores (nothing
 * the rating reads yet).
 */
package com.ralretia.ranking;

public interface GameStatistics {
}
