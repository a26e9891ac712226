/*
 * Stand-in for the framework's HttpClientManager: the one HTTP client the application's web calls share,
 * set up for the production or the test servers.
 */
package com.ralretia.util;

import java.net.http.HttpClient;
import java.time.Duration;

public class HttpClientManager {
	private static HttpClientManager fInstance;

	private final boolean fProduction;
	private final HttpClient fClient;

	private HttpClientManager(boolean production) {
		fProduction = production;
		fClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	public static synchronized HttpClientManager createInstance(boolean production) {
		fInstance = new HttpClientManager(production);
		return fInstance;
	}

	public static synchronized HttpClientManager getInstance() {
		if (fInstance == null) {
			fInstance = new HttpClientManager(true);
		}
		return fInstance;
	}

	public boolean isProduction() {
		return fProduction;
	}

	public HttpClient getClient() {
		return fClient;
	}
}
