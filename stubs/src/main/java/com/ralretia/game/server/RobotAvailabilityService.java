/*
 * Stand-in for the framework's RobotAvailabilityService: whether bots may be seated now. Operators limit bots
 * through the BotFactory's availability, so this service always agrees.
 */
package com.ralretia.game.server;

public class RobotAvailabilityService {

	public boolean isAvailable() {
		return true;
	}
}
