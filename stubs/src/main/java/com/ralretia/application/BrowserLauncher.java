/*
 * Stand-in for the framework's application BrowserLauncher: opens a web page in the user's browser.
 */
package com.ralretia.application;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class BrowserLauncher {

	public static void openURL(String url) throws IOException {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		String os = System.getProperty("os.name", "").toLowerCase();
		String[] cmd = os.contains("mac") ? new String[] { "open", url }
				: os.contains("windows") ? new String[] { "rundll32", "url.dll,FileProtocolHandler", url } : new String[] { "xdg-open", url };
		new ProcessBuilder(cmd).inheritIO().start();
	}
}
