/*
 * Stand-in for the framework's LogbackLogWriter: Log's messages written through slf4j/logback (logger "ralretia").
 */
package com.ralretia.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogbackLogWriter {
	private final Logger fLogger = LoggerFactory.getLogger("ralretia");

	public Logger getLogger() {
		return fLogger;
	}
}
