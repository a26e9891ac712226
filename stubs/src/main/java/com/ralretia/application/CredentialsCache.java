/*
 * Stand-in for the framework's application CredentialsCache: where the application keeps the user's login for
 * the game server and the publisher's services.
 */
package com.ralretia.application;

public interface CredentialsCache {
	/** forgets the cached credentials so that the next use reads them again */
	void resetCredentialsCache();
}
