/*
 * Stand-in for the framework's LogEngine: where Log's messages go, through the writer it is given.
 */
package com.ralretia.util;

public class LogEngine {
	private final LogbackLogWriter fWriter;

	public LogEngine(LogbackLogWriter writer) {
		fWriter = writer;
	}
}
