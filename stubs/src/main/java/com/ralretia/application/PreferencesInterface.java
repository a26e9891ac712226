/*
 * Stand-in for the framework's application PreferencesInterface: a node of stored settings (T is the platform's
 * store, java.util.prefs on the desktop).
 */
package com.ralretia.application;

public interface PreferencesInterface<T> {

	String get(String key, String def);

	void put(String key, String value);

	int getInt(String key, int def);

	void putInt(String key, int value);

	long getLong(String key, long def);

	void putLong(String key, long value);

	float getFloat(String key, float def);

	void putFloat(String key, float value);

	boolean getBoolean(String key, boolean def);

	void putBoolean(String key, boolean value);

	byte[] getByteArray(String key, byte[] def);

	void putByteArray(String key, byte[] value);

	void remove(String key);

	/** writes the settings to the store */
	void flush();

	/** a child node */
	PreferencesInterface<T> getNode(String name);
}
