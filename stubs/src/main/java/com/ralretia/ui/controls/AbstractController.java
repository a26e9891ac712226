/*
 * Stand-in for the framework's ui.controls AbstractController: the base of the game's controllers; chat without
 * a colour goes to the coloured chat with no colour (-1), which the subclass shows. release() lets a controller
 * drop its screen; by default it holds none.
 */
package com.ralretia.ui.controls;

public abstract class AbstractController implements Controller {

	public void chat(String user, String message) {
		chat(user, message, -1);
	}

	public void chat(String user, int message) {
		chat(user, message, -1);
	}

	public void release() {
	}

	public void fireStateChange() {
	}
}
