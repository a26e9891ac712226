/*
 * Part of the stand-in for the framework's publisher service clients (application.api): a form POST to a
 * service's URL (from the settings) answered in JSON, read with Typesafe Config; a data service's URL may be a file.
 */
package com.ralretia.application.api;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigValue;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WebService {
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20))
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	private WebService() {
	}

	/** the form of the name/value pairs (null values left out) */
	static Map<String, Object> form(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				m.put((String)pairs[i], pairs[i + 1]);
			}
		}
		return m;
	}

	/** posts the form to the service and reads its JSON answer */
	static Config call(String url, Map<String, Object> form) throws IOException {
		return call(url, form, false);
	}

	/** as call; a data service (not an account service) may also answer from a file */
	static Config call(String url, Map<String, Object> form, boolean dataService) throws IOException {
		if (url == null || url.isEmpty()) {
			throw new IOException("no URL for this service in the settings");
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> e : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
		}
		String json;
		try {
			if (dataService && url.startsWith("file:")) {
				try (java.io.InputStream in = new java.net.URL(url).openStream()) {
					json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} else {
				HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
						.header("Content-Type", "application/x-www-form-urlencoded")
						.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
				HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
				if (response.statusCode() / 100 != 2) {
					throw new IOException(url + " answered " + response.statusCode());
				}
				json = response.body();
			}
		} catch (java.net.ConnectException e) {
			throw (IOException)new java.net.ConnectException(url + " can't be reached").initCause(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad URL " + url, e);
		}
		try {
			return ConfigFactory.parseString(json.trim().startsWith("[") ? "list = " + json : json);
		} catch (RuntimeException e) {
			throw new IOException("bad answer from " + url, e);
		}
	}

	static String string(Config c, String key) {
		return c.hasPath(key) ? c.getString(key) : "";
	}

	static int integer(Config c, String key) {
		return c.hasPath(key) ? c.getInt(key) : 0;
	}

	static boolean bool(Config c, String key) {
		return c.hasPath(key) && c.getBoolean(key);
	}

	static List<String> strings(Config c, String key) {
		return c.hasPath(key) ? c.getStringList(key) : new ArrayList<String>();
	}

	/** the objects of a list */
	static List<Config> objects(Config c, String key) {
		List<Config> l = new ArrayList<Config>();
		if (c.hasPath(key)) {
			for (ConfigValue v : c.getList(key)) {
				l.add(v.atKey("x").getConfig("x"));
			}
		}
		return l;
	}
}
