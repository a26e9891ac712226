/*
 * Stand-in for the framework's steam SteamClient: the Steam client seen from the game. The stand-in is off
 * unless turned on; on, it has one logged-on user; the game and its DLC are not owned unless a test sets them.
 * What happens to the client (a DLC installed, the overlay opened) waits for the application's callbacks to run.
 */
package com.ralretia.steam;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

public class SteamClient {
	private final boolean fInitialized;
	private final long fSteamID;
	private boolean fSubscribed;
	private final Set<Integer> fDlc = new HashSet<Integer>();
	/** the events the callbacks are still to hear of: an Integer DLC installed, a Boolean overlay change */
	final Queue<Object> fEvents = new ArrayDeque<Object>();

	SteamClient(boolean initialized, long steamID) {
		fInitialized = initialized;
		fSteamID = steamID;
	}

	/** whether Steam runs with the game */
	public boolean getInitialized() {
		return fInitialized;
	}

	public boolean getLoggedOn() {
		return fInitialized;
	}

	public long getSteamID() {
		return fSteamID;
	}

	/** whether the user owns the game */
	public boolean isSubscribed() {
		return fInitialized && fSubscribed;
	}

	public boolean isDlcInstalled(int appID) {
		return fInitialized && fDlc.contains(appID);
	}

	/** for tests: the user owns the game */
	public void setSubscribed(boolean subscribed) {
		fSubscribed = subscribed;
	}

	/** for tests: the user owns a DLC */
	public void setDlcInstalled(int appID, boolean installed) {
		if (installed) {
			if (fDlc.add(appID)) {
				synchronized (fEvents) {
					fEvents.add(appID);
				}
			}
		} else {
			fDlc.remove(appID);
		}
	}
}
