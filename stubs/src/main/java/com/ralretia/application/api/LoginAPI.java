/*
 * Stand-in for the framework's login service client: checks a login and password at the service the settings
 * name ("url.login"); its JSON answer has result, user_id, login_name, password_hash and features.
 */
package com.ralretia.application.api;

import com.typesafe.config.Config;

import java.io.IOException;

public class LoginAPI {
	private final String fUrl;

	public LoginAPI(String url) {
		fUrl = url;
	}

	public LoginPB.Session login(String login, String password) throws IOException {
		Config c = WebService.call(fUrl, WebService.form("login", login, "password", password));
		return new LoginPB.Session(WebService.integer(c, "result"), WebService.string(c, "user_id"), WebService.string(c, "login_name"),
				WebService.string(c, "password_hash"), WebService.strings(c, "features"));
	}
}
