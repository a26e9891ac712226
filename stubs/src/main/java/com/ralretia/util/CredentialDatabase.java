/*
 * Stand-in for the framework's CredentialDatabase: where the credentials of the server's administrators are kept.
 */
package com.ralretia.util;

public interface CredentialDatabase {

	/**
	 * @return the stored credential of id, or null when there is none
	 */
	Credential getCredential(String id);
}
