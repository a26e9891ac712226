/*
 * Stand-in for the framework's AssociativeClassFactory: the server's table of names associated with classes,
 * read from <home>class.conf, a Java properties file of "name = fully.qualified.ClassName" lines.
 */
package com.ralretia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AssociativeClassFactory {

	private static final Map<String, Class<?>> fClasses = new HashMap<>();

	public static synchronized void addAssociativeProperties(File file) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			Log.logWarning("AssociativeClassFactory: cannot read " + file + ": " + e);
			return;
		}
		for (String name : properties.stringPropertyNames()) {
			String className = properties.getProperty(name).trim();
			try {
				fClasses.put(name, Class.forName(className));
			} catch (ClassNotFoundException e) {
				Log.logWarning("AssociativeClassFactory: " + name + " names an unknown class " + className);
			}
		}
		Log.logInfo("AssociativeClassFactory: " + fClasses.size() + " classes associated from " + file);
	}
}
