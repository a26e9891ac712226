/*
 * Stand-in for the framework's application ApplicationPreferencesDelegate: the window settings kept in a game's
 * preferences.
 */
package com.ralretia.application;

public class ApplicationPreferencesDelegate implements ApplicationPreferences {
	private final GamePreferences<?> fPrefs;

	public ApplicationPreferencesDelegate(GamePreferences<?> prefs) {
		fPrefs = prefs;
	}

	public boolean getFullscreen() {
		return fPrefs.getFullscreen();
	}

	public void setFullscreen(boolean fullscreen) {
		fPrefs.setFullscreen(fullscreen);
	}
}
