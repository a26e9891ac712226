/*
 * Builds a login link on a configured site that redirects to a target URL, with the credential
 * fields URL-encoded in UTF-8. Targets that do not point at that site, and credentials of any
 * other type, are returned unchanged.
 */
package com.ralretia.tt.application;

import com.ralretia.login.Credentials;
import com.ralretia.login.HashedCredentials;
import com.ralretia.login.SessionCredentials;
import com.ralretia.login.UserCredentials;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DowWebsite {
	
	protected static final String HTTPS = "https://";
	protected static final String HTTP = "http://";
	protected static final String WWW_RALRETIA_COM = "www.publisher.example";

	String website;
	
	String forHashedCredentials = HTTPS + "%s/en/login/np/?login=%s&password_hash=%s&returnto=%s";
	String forUserCredentials = HTTPS + "%s/en/login/np/?login=%s&password=%s&returnto=%s";
	String forSessionCredentials = HTTPS + "%s/en/login/np/?partner=%s&partner_user=%s&session_token=%s&returnto=%s";

	
	public DowWebsite() {
		this(WWW_RALRETIA_COM);
	}
	
	public DowWebsite(String baseUrl) {
		website = baseUrl;
	}

	public String loginAndRedirect(String targetUrl, Credentials credentials) throws UnsupportedEncodingException {
		if (isDowUrl(targetUrl)) {
			if (credentials instanceof HashedCredentials) {
				HashedCredentials user = (HashedCredentials) credentials;
				return encodeAndFormatUrl(forHashedCredentials, user.getLogin(), user.getPassword(), targetUrl);
			} else if (credentials instanceof UserCredentials) {
				UserCredentials user = (UserCredentials) credentials;
				return encodeAndFormatUrl(forUserCredentials, user.getLogin(), user.getPassword(), targetUrl);
			} else if (credentials instanceof SessionCredentials) {
				// Session credentials fill three fields before the return target, matching the
				// extra placeholder in forSessionCredentials.
				SessionCredentials user = (SessionCredentials) credentials;
				return encodeAndFormatUrl(forSessionCredentials, user.getPartnerID(), user.getPartnerUserID(), user.getSessionToken(), targetUrl);				
			} else {
				return targetUrl;
			}
		} else {
			return targetUrl;
		}
	}
	
	protected boolean isDowUrl(String url) {
		// A root-relative path counts as this site; a leading "//" is a scheme-relative URL naming
		// some host, so it falls through to the host check.
		if (url.startsWith("/") && !url.startsWith("//")) {
			return true;
		} else {
			int offset = 0;
			if (url.startsWith(HTTPS)) {
				offset = HTTPS.length();
			} else if (url.startsWith(HTTP)) {
				offset = HTTP.length();
			} else {
				offset = 0;
			}
			if (!url.startsWith(website, offset)) {
				return false;
			}
			int end = offset + website.length();
			// The host must end the string or be followed by one of / : ? #, so a longer host name
			// that merely starts with the same text is rejected.
			return end == url.length() || "/:?#".indexOf(url.charAt(end)) >= 0;
		}
	}

	protected String encodeAndFormatUrl(String format, String... arguments) throws UnsupportedEncodingException {
		Object[] encodedArguments = new String[arguments.length+1];
		// Slot 0 fills the format's first placeholder with the site host, unencoded; argument i
		// goes to slot i+1 after encoding, so a password containing & becomes %26 and cannot split
		// the query.
		encodedArguments[0] = website;
		for (int i = 0; i < arguments.length; i++) {
			String argument = arguments[i];
			encodedArguments[i+1] = URLEncoder.encode(argument, "UTF-8");
		}
		return String.format(format, encodedArguments);
	}
}
