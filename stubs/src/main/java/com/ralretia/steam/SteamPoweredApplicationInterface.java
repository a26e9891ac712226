/*
 * Stand-in for the framework's steam SteamPoweredApplicationInterface: an application that runs with Steam.
 */
package com.ralretia.steam;

public interface SteamPoweredApplicationInterface {
	void initializeSteam();

	void shutdownSteam();

	boolean isSteamUpAndRunning();

	boolean isSteamOverlayEnabled();

	SteamClient getSteamClient();
}
