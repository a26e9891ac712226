/*
 * Stand-in for the framework's login Credentials: what the user logs in to the game server with: a login and
 * password (or its hash), or a partner's session.
 */
package com.ralretia.login;

public abstract class Credentials {

	/** the name the server knows the user by */
	public abstract String getLogin();

	/** the password's MD5 in hex, or null for a session */
	public abstract String getPasswordHash();

	/** the partner (12 = Steam) of a session, or null */
	public String getPartnerId() {
		return null;
	}

	/** the partner's session token, or null */
	public String getSessionToken() {
		return null;
	}
}
