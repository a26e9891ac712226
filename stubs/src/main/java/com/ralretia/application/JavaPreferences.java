/*
 * Stand-in for the framework's application JavaPreferences: settings in java.util.prefs, in the user node of a
 * class's package.
 */
package com.ralretia.application;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapts a java.util.prefs node to PreferencesInterface; getNode wraps a child node in a new
 * adapter.
 */
public class JavaPreferences implements PreferencesInterface<Preferences> {
	private static final Logger log = LoggerFactory.getLogger(JavaPreferences.class);

	private final Preferences fPrefs;

	public JavaPreferences(Class<?> classType) {
		this(Preferences.userNodeForPackage(classType));
	}

	public JavaPreferences(Preferences prefs) {
		fPrefs = prefs;
	}

	public String get(String key, String def) {
		return fPrefs.get(key, def);
	}

	public void put(String key, String value) {
		// A null value removes the key, since Preferences.put throws NullPointerException on a
		// null value.
		if (value == null) {
			fPrefs.remove(key);
		} else {
			fPrefs.put(key, value);
		}
	}

	public int getInt(String key, int def) {
		return fPrefs.getInt(key, def);
	}

	public void putInt(String key, int value) {
		fPrefs.putInt(key, value);
	}

	public long getLong(String key, long def) {
		return fPrefs.getLong(key, def);
	}

	public void putLong(String key, long value) {
		fPrefs.putLong(key, value);
	}

	public float getFloat(String key, float def) {
		return fPrefs.getFloat(key, def);
	}

	public void putFloat(String key, float value) {
		fPrefs.putFloat(key, value);
	}

	public boolean getBoolean(String key, boolean def) {
		return fPrefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		fPrefs.putBoolean(key, value);
	}

	public byte[] getByteArray(String key, byte[] def) {
		return fPrefs.getByteArray(key, def);
	}

	public void putByteArray(String key, byte[] value) {
		fPrefs.putByteArray(key, value);
	}

	public void remove(String key) {
		fPrefs.remove(key);
	}

	public void flush() {
		try {
			fPrefs.flush();
		} catch (BackingStoreException e) {
			log.warn("can't save the preferences", e);
		}
	}

	public PreferencesInterface<Preferences> getNode(String name) {
		return new JavaPreferences(fPrefs.node(name));
	}
}
