/*
 * Builds TT maps by name through TTMapImpl.newMap and keeps them in a Guava loading cache.
 * Concurrent requests for the same name share one load.
 */
package com.ralretia.tt.server;

import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.map.TTMapImpl;
import com.ralretia.util.pbjson.PBJSONException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceMapLoader implements MapLoader {
	private static final Logger log = LoggerFactory.getLogger(ResourceMapLoader.class);
	
	/**
	 * Holds at most 30 maps; once the cache is full, Guava evicts entries to make room and
	 * rebuilds them on a later request.
	 */
	private LoadingCache<String, TTMap> cache =
		CacheBuilder.newBuilder()
			.maximumSize(30)
			.build(
				new CacheLoader<String, TTMap>() {
					public TTMap load(String name) throws PBJSONException {
						return TTMapImpl.newMap(name);
					}
				});

	public TTMap load(String name) throws IOException {
		try {
			return cache.get(name);
		} catch(ExecutionException e) {
			log.error("Exception while loading map " + name, e);
			throw new IOException(e.getCause().toString());
		}
	}
}
