package com.ralretia.tt.application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Usage statistics: the screens shown and what the user does in them, written to the "stats" log.
 */
public class StatsTracker {

	/**
	 * A named logger, so the logging configuration can send these lines to their own output.
	 */
	private static final Logger log = LoggerFactory.getLogger("stats");

	public static void sendView(String view) {
		log.info("view: {}", view);
	}

	public static void sendEvent(String category, String action, String label, long value) {
		log.info("event: {} / {} / {} / {}", category, action, label, value);
	}
}
