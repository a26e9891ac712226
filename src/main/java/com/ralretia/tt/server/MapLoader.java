package com.ralretia.tt.server;

import com.ralretia.tt.map.TTMap;

import java.io.IOException;

/**
 * Loads and caches maps
 *
 */
public interface MapLoader {
	/**
	 * Throws IOException when the named map cannot be built.
	 */
	public TTMap load(String mapName) throws IOException;
}
