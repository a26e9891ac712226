/*
 * Stand-in for the framework's client DisconnectException (unchecked: it passes through the game loop): the server connection was lost or closed; error is
 * the number of the message the error screen shows.
 */
package com.ralretia.client;

public class DisconnectException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public final int error;

	public DisconnectException(int error) {
		super("disconnected (" + error + ")");
		this.error = error;
	}

	public DisconnectException(int error, String message) {
		super(message);
		this.error = error;
	}
}
