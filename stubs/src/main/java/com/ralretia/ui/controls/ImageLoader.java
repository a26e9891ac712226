/*
 * Stand-in for the framework's ui.controls ImageLoader: the desktop's image downloader.
 */
package com.ralretia.ui.controls;

public class ImageLoader extends AbstractImageDownloader {
	private final String fUserAgent;

	private ImageLoader(String userAgent) {
		fUserAgent = userAgent;
	}

	public static ImageLoader createInstance(String userAgent) {
		return new ImageLoader(userAgent);
	}

	@Override
	protected String getUserAgent() {
		return fUserAgent;
	}
}
