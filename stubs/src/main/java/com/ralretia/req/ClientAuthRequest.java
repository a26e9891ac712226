/*
 * Stand-in for the framework's ClientAuthRequest: a client logs in with a name, the MD5 of the password in hex,
 * and what program it is (a UserAgentImpl and the user-agent string).
 */
package com.ralretia.req;

import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBRequest;

public class ClientAuthRequest extends ProtobufRequest {

	public ClientAuthRequest() {
	}

	public ClientAuthRequest(String login, String password, UserAgentImpl userAgent, String userAgentString) {
		this(login, password, null, null, userAgent, userAgentString);
	}

	/** Through a partner's account: its id and session token (either may be null). */
	public ClientAuthRequest(String login, String password, String partnerId, String sessionToken, UserAgentImpl userAgent, String userAgentString) {
		PBRequest.Auth.Builder auth = PBRequest.Auth.newBuilder();
		if (login != null) auth.setLogin(login);
		if (password != null) auth.setPassword(password);
		if (partnerId != null) auth.setPartnerId(partnerId);
		if (sessionToken != null) auth.setSessionToken(sessionToken);
		if (userAgent != null) auth.setUserAgent(userAgent.name());
		if (userAgentString != null) auth.setUserAgentString(userAgentString);
		setPayload(PBRequest.Auth.payload, auth.build());
	}

	public String getLogin() {
		return getPayload(PBRequest.Auth.payload).getLogin();
	}

	public String getPassword() {
		return getPayload(PBRequest.Auth.payload).getPassword();
	}

	/** The program the client is; Applet when it names none. */
	public UserAgentImpl getUserAgent() {
		PBRequest.Auth auth = getPayload(PBRequest.Auth.payload);
		for (UserAgentImpl ua : UserAgentImpl.values())
			if (ua.name().equals(auth.getUserAgent()))
				return ua;
		return UserAgentImpl.Applet;
	}

	public String getUserAgentString() {
		return getPayload(PBRequest.Auth.payload).getUserAgentString();
	}
}
