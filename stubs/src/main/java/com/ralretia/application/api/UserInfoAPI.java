/*
 * Stand-in for the framework's user information service client ("url.usrinfo"): an account's state by login
 * or by partner account; JSON answer: result, user_id, email_valid, onlinegames [{game, nbgames}].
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

	public UserInfoPB.UserInfo getInfo(String login, String password, String hashedPassword) throws IOException {
		return read(WebService.call(fUrl, WebService.form("login", login, "password", password, "password_hash", hashedPassword)));
	}

	public UserInfoPB.UserInfo getInfoSummary(int partnerId, String partnerUserId) throws IOException {
		return read(WebService.call(fUrl, WebService.form("partner", partnerId, "partner_user", partnerUserId, "summary", 1)));
	}

	private static UserInfoPB.UserInfo read(Config c) {
		List<UserInfoPB.onlinegame> games = new ArrayList<UserInfoPB.onlinegame>();
		for (Config g : WebService.objects(c, "onlinegames")) {
			games.add(new UserInfoPB.onlinegame(WebService.string(g, "game"), WebService.integer(g, "nbgames")));
		}
		return new UserInfoPB.UserInfo(WebService.integer(c, "result"), WebService.string(c, "user_id"), WebService.bool(c, "email_valid"), games);
	}
}
