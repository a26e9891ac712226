/*
 * Stand-in for the framework's login UserCredentials: a login and the password the user typed.
 */
package com.ralretia.login;

public class UserCredentials extends Credentials {
	private final String fLogin;
	private final String fPassword;

	public UserCredentials(String login, String password) {
		fLogin = login;
		fPassword = password;
	}

	@Override
	public String getLogin() {
		return fLogin;
	}

	public String getPassword() {
		return fPassword;
	}

	@Override
	public String getPasswordHash() {
		return fPassword == null ? null : md5(fPassword);
	}
}
