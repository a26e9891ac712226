/*
 * Stand-in for the framework's steam SteamAPI: the Steam callbacks a program registers.
 */
package com.ralretia.steam;

public final class SteamAPI {
	private SteamAPI() {
	}

	/** the Steam overlay opened or closed */
	public interface OverlayActivatedCallback {
		void apply(boolean activated);
	}

	/** a DLC was installed */
	public interface DlcInstalledCallback {
		void apply(int appID);
	}
}
