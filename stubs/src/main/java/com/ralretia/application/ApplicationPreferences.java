/*
 * Stand-in for the framework's application ApplicationPreferences: the desktop window's settings.
 */
package com.ralretia.application;

public interface ApplicationPreferences {
	boolean getFullscreen();

	void setFullscreen(boolean fullscreen);
}
