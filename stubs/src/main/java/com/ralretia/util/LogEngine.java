/*
 * Stand-in for the framework's LogEngine: where Log's messages go; Log writes through slf4j itself, as the
 * writer it is given does.
 */
package com.ralretia.util;

public class LogEngine {
	public LogEngine(LogbackLogWriter writer) {
	}
}
