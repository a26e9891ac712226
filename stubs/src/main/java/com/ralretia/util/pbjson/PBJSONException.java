/*
 * Stand-in for the framework's PBJSONException: the error PB2JSON raises when JSON does not read as the message.
 */
package com.ralretia.util.pbjson;

public class PBJSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public PBJSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
