/*
 * Stand-in for the framework's UserAgentImpl: the programs a player can play from, read from their user-agent string.
 */
package com.ralretia.game;

public enum UserAgentImpl implements UserAgent {

	Applet, Downloadable, Steam;

	public boolean isPad() {
		return false;
	}

	/** The program named in a user-agent string such as "textClient/Downloadable/1.0"; Applet when none is. */
	public static UserAgentImpl valueFromUserAgent(String userAgent) {
		if (userAgent != null)
			for (UserAgentImpl ua : values())
				if (userAgent.contains(ua.name()))
					return ua;
		return Applet;
	}
}
