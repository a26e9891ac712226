/*
 * Stand-in for the framework's UIProperties: a view's UI file or message file (Java properties read in the
 * given encoding). Control settings are looked up as "<control>.<key>", then "<type>.<key>", then a default.
 */
package com.ralretia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class UIProperties extends Properties {
	private static final long serialVersionUID = 1L;

	public UIProperties() {
	}

	/**
	 * Reads the properties from a stream; a null stream (a missing resource) is an IOException.
	 */
	public UIProperties(InputStream in, String encoding) throws IOException {
		if (in == null) {
			throw new IOException("no such resource");
		}
		try (Reader reader = new InputStreamReader(in, encoding)) {
			load(reader);
		}
	}

	/** the keys */
	public java.util.Enumeration<Object> getKeys() {
		return keys();
	}

	/** the value, or null when absent */
	public String getString(String key) {
		return getProperty(key);
	}

	/** a comma-separated list; empty when absent */
	public String[] getStrings(String key) {
		String value = getProperty(key);
		if (value == null || value.trim().isEmpty()) {
			return new String[0];
		}
		String[] parts = value.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	/** "<name>.<key>", else "<type>.<key>", else null */
	public String getPropertyOrDefault(String key, String name, String type) {
		String value = name != null ? getProperty(name + "." + key) : null;
		if (value == null && type != null && !type.isEmpty()) {
			value = getProperty(type + "." + key);
		}
		return value != null ? value.trim() : null;
	}

	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(String.valueOf(getProperty(key)).trim());
	}

	public boolean getBoolean(String key, boolean def) {
		String value = getProperty(key);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	public boolean getBoolean(String key, String name, String type, boolean def) {
		String value = getPropertyOrDefault(key, name, type);
		return value == null ? def : Boolean.parseBoolean(value);
	}

	public int getInt(String key, int def) {
		return toInt(getProperty(key), def);
	}

	public int getInt(String key, String name, String type, int def) {
		return toInt(getPropertyOrDefault(key, name, type), def);
	}

	public float getFloat(String key, float def) {
		return (float)toDouble(getProperty(key), def);
	}

	public float getFloat(String key, String name, String type, float def) {
		return (float)toDouble(getPropertyOrDefault(key, name, type), def);
	}

	public double getDouble(String key, double def) {
		return toDouble(getProperty(key), def);
	}

	public double getDouble(String key, String name, String type, double def) {
		return toDouble(getPropertyOrDefault(key, name, type), def);
	}

	private static int toInt(String value, int def) {
		if (value == null) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return (int)toDouble(value, def);
		}
	}

	private static double toDouble(String value, double def) {
		if (value == null) {
			return def;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
