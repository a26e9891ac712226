/*
 * Stand-in for the framework's user information service client ("url.usrinfo"): an account's state by login
 * or by partner account; JSON answer: result, user_id, email_valid, features [..], onlinegames [{game, nbgames}].
 */
package com.ralretia.application.api;

import com.typesafe.config.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserInfoAPI {
	private final String fUrl;

	public UserInfoAPI(String url) {
		fUrl = url;
	}

	/** hashedPassword: the password given is the account's password hash */
	public UserInfoPB.UserInfo getInfo(String login, String password, boolean hashedPassword) throws IOException {
		return read(WebService.call(fUrl, WebService.form("login", login, hashedPassword ? "password_hash" : "password", password)));
	}

	public UserInfoPB.UserInfo getInfoSummary(int partnerId, String partnerUserId) throws IOException {
		return read(WebService.call(fUrl, WebService.form("partner", partnerId, "partner_user", partnerUserId, "summary", 1)));
	}

	private static UserInfoPB.UserInfo read(Config c) {
		List<UserInfoPB.onlinegame> games = new ArrayList<UserInfoPB.onlinegame>();
		for (Config g : WebService.objects(c, "onlinegames")) {
			games.add(new UserInfoPB.onlinegame(WebService.string(g, "game"), WebService.integer(g, "nbgames")));
		}
		return new UserInfoPB.UserInfo(WebService.integer(c, "result"), WebService.integer(c, "user_id"), WebService.bool(c, "email_valid"),
				WebService.strings(c, "features"), games);
	}
}
