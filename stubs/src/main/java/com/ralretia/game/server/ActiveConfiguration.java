/*
 * Stand-in for the framework's ActiveConfiguration: settings operators change while the server runs. This server
 * has none besides the admin commands, so it only says when it was last changed.
 */
package com.ralretia.game.server;

public class ActiveConfiguration {

	private volatile long fLastChange = System.currentTimeMillis();

	public void changed() {
		fLastChange = System.currentTimeMillis();
	}
}
