/*
 * Stand-in for the framework's Log: static logging calls, written through slf4j.
 */
package com.ralretia.util;

import ch.qos.logback.classic.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {

	private static final Logger log = LoggerFactory.getLogger("ralretia");

	public static void logDebug(Object message) {
		if (message instanceof Throwable)
			log.debug("", (Throwable) message);
		else
			log.debug(String.valueOf(message));
	}

	public static void logDebug(String where, Object message) {
		if (message instanceof Throwable)
			log.debug(where, (Throwable) message);
		else
			log.debug(where + ": " + message);
	}

	public static void logInfo(String message) {
		log.info(message);
	}

	public static void logWarning(String message) {
		log.warn(message);
	}

	public static void logError(String message) {
		log.error(message);
	}

	public static void logCritical(String message) {
		log.error(message);
	}

	/**
	 * Sets where the messages go; they are written through slf4j (logback) whatever the engine.
	 */
	public static void initialize(LogEngine engine) {
	}

	/**
	 * Sets the lowest level written: 0 debug, 1 info, 2 warning, 3 and up error and critical.
	 */
	public static void setLevel(int level) {
		if (log instanceof ch.qos.logback.classic.Logger) {
			Level[] levels = { Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR };
			((ch.qos.logback.classic.Logger) log).setLevel(levels[Math.max(0, Math.min(level, levels.length - 1))]);
		}
	}
}
