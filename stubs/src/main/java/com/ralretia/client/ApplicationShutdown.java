/*
 * Stand-in for the framework's client ApplicationShutdown: tells long-running client work whether the
 * application is shutting down.
 */
package com.ralretia.client;

public interface ApplicationShutdown {
	/** false once the application has started to shut down */
	boolean shouldContinue();
}
