/*
 * Stand-in for the framework's DowConnectException: the publisher's connect service refused a request;
 * error is its code (5 = e-mail already used, 13 = confirmation mail sent...).
 */
package com.ralretia.application.api;

public class DowConnectException extends Exception {
	private static final long serialVersionUID = 1L;

	public final int error;

	public DowConnectException(int error, String message) {
		super(message);
		this.error = error;
	}
}
