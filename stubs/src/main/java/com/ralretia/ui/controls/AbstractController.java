/*
 * Stand-in for the framework's ui.controls AbstractController: the base of the game's controllers; chat with a
 * colour goes to plain chat unless a subclass shows colours.
 */
package com.ralretia.ui.controls;

public abstract class AbstractController implements Controller {

	public void chat(String user, String message, int color) {
		chat(user, message);
	}

	public void chat(String user, int message, int color) {
		chat(user, message);
	}

	public void fireStateChange() {
	}
}
