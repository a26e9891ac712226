/*
 * Stand-in for the framework's RequestFactory: knows each request type by the name a properties resource gives its
 * class (TypeName = fully.qualified.ClassName), and makes requests read off the wire into their class.
 */
package com.ralretia.req;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestFactory {

	private static final Logger log = LoggerFactory.getLogger(RequestFactory.class);

	private static final Map<String, Class<? extends GameRequest>>	fClasses = new ConcurrentHashMap<String, Class<? extends GameRequest>>();
	private static final Map<Class<?>, String>						fTypes = new ConcurrentHashMap<Class<?>, String>();

	/** Adds the request types the classpath resource lists. */
	public static void addRequests(String resource) {
		Properties types = new Properties();
		String name = resource.startsWith("/") ? resource.substring(1) : resource;
		try (InputStream in = RequestFactory.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				log.error("No request types: " + resource + " is not on the classpath");
				return;
			}
			types.load(in);
		}
		catch (IOException ioe) {
			log.error("Could not read the request types in " + resource, ioe);
			return;
		}
		for (String type : types.stringPropertyNames()) {
			String className = types.getProperty(type).trim();
			try {
				Class<? extends GameRequest> c = Class.forName(className).asSubclass(GameRequest.class);
				c.getDeclaredConstructor();
				fClasses.put(type, c);
				fTypes.put(c, type);
			}
			catch (ReflectiveOperationException | ClassCastException e) {
				log.error("Request type " + type + ": " + className + " is no request class with a constructor without arguments", e);
			}
		}
		log.debug("{} request types after {}", fClasses.size(), resource);
	}

	/** The names of the request types known. */
	public static Set<String> getTypes() {
		return Collections.unmodifiableSet(fClasses.keySet());
	}

	/** The type name of a request class: the one listed, else its simple name. */
	static String typeOf(Class<?> c) {
		String type = fTypes.get(c);
		return type != null ? type : c.getSimpleName();
	}

	/**
	 * A request of the class its type names, carrying what the given one carries. A request of a type not listed is
	 * an error when read off the wire, and stays as it is when it already is of its own class.
	 */
	public static Request makeRequest(Request request) throws IOException {
		if (!(request instanceof GameRequest))
			return request;
		GameRequest given = (GameRequest) request;
		Class<? extends GameRequest> c = fClasses.get(given.getType());
		if (c == null) {
			if (given.mustMake())
				return given;
			throw new IOException("Unknown request type: " + given.getType());
		}
		try {
			Constructor<? extends GameRequest> constructor = c.getDeclaredConstructor();
			constructor.setAccessible(true);
			GameRequest made = constructor.newInstance();
			made.copyFrom(given);
			return made;
		}
		catch (ReflectiveOperationException roe) {
			throw new IOException("Could not make a " + c.getName() + " of " + given, roe);
		}
	}
}
