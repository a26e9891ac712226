/*
 * Loads TT maps from files under the configured map.path and keeps every loaded map in an
 * unbounded in-memory map keyed by name. The config must be set before the first load.
 */
package com.ralretia.tt.server;

import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.map.TTMapImpl;
import com.ralretia.util.Config;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileMapLoader implements MapLoader {
    private static final Logger log = LoggerFactory.getLogger(FileMapLoader.class);
    private Config config;
    private Map<String,TTMap> cache = Maps.newHashMap();
    
	/**
	 * Synchronized so concurrent callers cannot load the same map twice. A failed load is not
	 * cached, so a later call tries the file again.
	 */
	public synchronized TTMap load(String name) throws IOException {
		if(!cache.containsKey(name)) {
			TTMap map = loadMap(name);
			if(map == null) {
				throw new IOException("Can't load map: " + name);
			}
			cache.put(name, map);
		}
		return cache.get(name);
	}
	
    private TTMap loadMap(String name)
    {
    	TTMap map = null;
        // The name is used both as a directory and as the file stem: map.path "/maps" and name
        // "europe" give "/maps/europe/europe.map".
        String mapPath = config.getProperty("map.path") +
        File.separator + name +
        File.separator + name + ".map";
        
        try {
        	FileInputStream in = new FileInputStream(mapPath);
        	map = TTMapImpl.newMap(in);
        }
        catch(Exception e){
        	log.error("Can't load: " + mapPath + " because: ", e);
        	map = null;
        }
        return map;
    }

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

}
