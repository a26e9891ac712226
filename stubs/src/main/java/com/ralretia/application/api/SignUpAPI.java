/*
 * Stand-in for the framework's sign-up service client: makes an account; a result other than 0 is a
 * DowConnectException with that error.
 */
package com.ralretia.application.api;

import com.typesafe.config.Config;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Posts the sign-up form and returns the new login name and password hash; a nonzero result throws
 * DowConnectException with the service's message.
 */
public class SignUpAPI {
	private final String fUrl;

	public SignUpAPI(String url) {
		fUrl = url;
	}

	public SignUpPB.SignUpResponse createAccount(String login, String password, String email, String name, String gender, Date birthdate,
			String timezone, String avatarURL, Boolean newsletter, String webcard, Boolean autoLogin, String userAgent, int partner, String partnerUserId,
			String language) throws IOException, DowConnectException {
		Config c = WebService.call(fUrl, WebService.form("login", login, "password", password, "email", email, "name", name, "gender", gender,
				"birthdate", birthdate == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(birthdate), "timezone", timezone, "avatar", avatarURL, "newsletter", newsletter, "webcard", webcard, "auto_login", autoLogin,
				"user_agent", userAgent, "partner", partner, "partner_user", partnerUserId, "language", language));
		int result = WebService.integer(c, "result");
		if (result != 0) {
			throw new DowConnectException(result, WebService.string(c, "message"));
		}
		return new SignUpPB.SignUpResponse(result, WebService.string(c, "login_name"), WebService.string(c, "password_hash"));
	}
}
