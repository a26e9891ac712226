/*
 * Stand-in for the framework's login LoginMethod: how the user logs in to the game server.
 */
package com.ralretia.login;

public enum LoginMethod {
	/** a publisher account (login and password) */
	DOW_ACCOUNT,
	/** the Steam account */
	STEAM
}
