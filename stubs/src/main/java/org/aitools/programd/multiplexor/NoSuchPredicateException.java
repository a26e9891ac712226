/*
 * Stand-in for Program D's NoSuchPredicateException: a Multiplexor holds no value for a predicate.
 */
package org.aitools.programd.multiplexor;

public class NoSuchPredicateException extends Exception {

	public NoSuchPredicateException(String message) {
		super(message);
	}
}
