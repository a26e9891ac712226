/*
 * Stand-in for the framework's login UserCredentials: a login and the password the user typed.
 */
package com.ralretia.login;

import com.ralretia.util.TBMD5MessageDigest;
import com.ralretia.util.Utilities;

import java.nio.charset.StandardCharsets;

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
		return fPassword == null ? null : Utilities.dumpRawBytes(new TBMD5MessageDigest().digest(fPassword.getBytes(StandardCharsets.UTF_8)));
	}
}
