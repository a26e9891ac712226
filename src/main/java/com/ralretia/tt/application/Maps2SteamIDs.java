/*
 * Maps each map to a fixed numeric ID, filled once when the class loads, with U1, U2 and U3
 * sharing one ID; get unboxes the value stored for the given map.
 */
package com.ralretia.tt.application;

import java.util.HashMap;

public class Maps2SteamIDs {
	static HashMap<MapSettings, Integer> steamIDs;

	static {
		steamIDs = new HashMap<MapSettings, Integer>(MapSettings.values().length);

		steamIDs.put(MapSettings.US, 108200);
		steamIDs.put(MapSettings.EU, 108230);
		steamIDs.put(MapSettings.CH, 108231);
		steamIDs.put(MapSettings.U1, 108232);
		steamIDs.put(MapSettings.U2, 108232);
		steamIDs.put(MapSettings.U3, 108232);
		steamIDs.put(MapSettings.AS, 108233);
	}

	public static int get(MapSettings map) {
		return steamIDs.get(map);
	}
}
