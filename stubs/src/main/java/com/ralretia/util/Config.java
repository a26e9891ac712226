/*
 * Stand-in for the framework's Config: a program's settings, read from a Java properties file
 * (the game server's fConfig and its Spring bean "config", the desktop application's fConfig).
 */
package com.ralretia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {

	private final Properties fProperties = new Properties();

	public Config(String fileName) throws IOException {
		try (InputStream in = new FileInputStream(fileName)) {
			fProperties.load(in);
		}
	}

	public String getProperty(String key) {
		return fProperties.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return fProperties.getProperty(key, defaultValue);
	}

	public int getIntProperty(String key, int defaultValue) {
		String value = fProperties.getProperty(key);
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			Log.logWarning("Config: " + key + " is not a number: " + value);
			return defaultValue;
		}
	}
}
