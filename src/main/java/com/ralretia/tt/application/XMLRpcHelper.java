package com.ralretia.tt.application;

import com.ralretia.util.Config;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.xmlrpc.client.AsyncCallback;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls to the XML-RPC servers the settings name: server "xyz" is at the URL of the setting "url.xyz".
 */
public class XMLRpcHelper {

	private static final Logger log = LoggerFactory.getLogger(XMLRpcHelper.class);

	private static final int TIMEOUT = 20000;

	private static XmlRpcClient client;

	public static synchronized void setup() {
		client = new XmlRpcClient();
	}

	/**
	 * Calls a method of a server; the result or the error goes to the callback.
	 */
	public static void executeAsync(Config config, String server, String method, List<Object> params, AsyncCallback callback) {
		// A server with no url setting becomes a MalformedURLException, so it reaches the callback
		// like any other failure.
		String url = config.getProperty("url." + server);
		try {
			if (url == null) {
				throw new MalformedURLException("no url." + server + " in the settings");
			}
			XmlRpcClientConfigImpl cfg = new XmlRpcClientConfigImpl();
			cfg.setServerURL(new URL(url));
			// Timeouts are in milliseconds: 20 seconds to connect and 20 to wait for the reply.
			cfg.setConnectionTimeout(TIMEOUT);
			cfg.setReplyTimeout(TIMEOUT);
			// The client is made on first use, under the class lock that setup also takes.
			synchronized (XMLRpcHelper.class) {
				if (client == null) {
					setup();
				}
			}
			client.executeAsync(cfg, method, params, callback);
		} catch (Exception e) {
			log.error("Can't call {} on {}", method, server, e);
			// Failures raised before sending reach the callback with a null request.
			callback.handleError(null, e);
		}
	}
}
