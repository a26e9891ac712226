/*
 * Stand-in for the framework's application DowException: a failure of the publisher's services that the error
 * screen shows: error is its message number, category its message group ("online").
 */
package com.ralretia.application;

public class DowException extends Exception {
	private static final long serialVersionUID = 1L;

	public final int error;
	public final String category;

	public DowException(int error, String category) {
		super(category + " error " + error);
		this.error = error;
		this.category = category;
	}
}
