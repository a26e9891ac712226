/*
 * Stand-in for the framework's e-mail check service client ("url.emailcheck"): whether an address is free.
 */
package com.ralretia.application.api;

import java.io.IOException;

public class EmailCheckAPI {
	private final String fUrl;

	public EmailCheckAPI(String url) {
		fUrl = url;
	}

	/** true when no account uses the address */
	public boolean isAvailable(String email) throws IOException {
		return WebService.integer(WebService.call(fUrl, WebService.form("email", email)), "result") == 0;
	}
}
