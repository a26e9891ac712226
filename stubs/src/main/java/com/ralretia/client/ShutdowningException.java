/*
 * Stand-in for the framework's client ShutdowningException: work stopped because the application is shutting down.
 */
package com.ralretia.client;

public class ShutdowningException extends Exception {
	private static final long serialVersionUID = 1L;

	public ShutdowningException() {
		super("shutting down");
	}
}
