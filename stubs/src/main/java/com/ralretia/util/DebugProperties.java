/*
 * Stand-in for the framework's DebugProperties: the server's run-time debug switches, listed and set through
 * the XML-RPC "debug" admin command.
 */
package com.ralretia.util;

import java.util.Enumeration;
import java.util.Properties;

public class DebugProperties {

	private static final Properties fProperties = new Properties();

	public static Enumeration<?> propertyNames() {
		return fProperties.propertyNames();
	}

	public static String getProperty(String key) {
		return fProperties.getProperty(key);
	}

	public static void setProperty(String key, String value) {
		fProperties.setProperty(key, value);
	}
}
