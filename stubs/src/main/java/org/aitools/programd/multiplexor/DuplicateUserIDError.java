/*
 * Stand-in for Program D's DuplicateUserIDError: a Multiplexor is asked to create a user id that exists.
 */
package org.aitools.programd.multiplexor;

public class DuplicateUserIDError extends Error {
}
