package com.ralretia.tt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The version of Ticket to Ride's game protocol, which the server and the desktop application register at start.
 */
public final class TTProtocolVersion {

	private static final Logger log = LoggerFactory.getLogger(TTProtocolVersion.class);

	public static final int		VERSION = 1;

	/** The version registered; -1 before init(). */
	private static volatile int	fVersion = -1;

	private TTProtocolVersion() {
	}

	/** Registers the protocol version of this program. */
	public static void init() {
		// Only a first call, or one after fVersion changed, logs; a repeated call finds fVersion
		// already equal to VERSION and does nothing.
		if (fVersion != VERSION) {
			fVersion = VERSION;
			log.info("Ticket to Ride protocol version " + VERSION);
		}
	}

	/** The version registered by init(); -1 before it. */
	public static int getVersion() {
		return fVersion;
	}
}
