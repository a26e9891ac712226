/*
 * Stand-in for the framework's ui.controls AbstractImageDownloader: downloads images from the web in the
 * background (the catalogue's pictures), kept in a cache folder named after the program.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Platform;
import com.ralretia.util.AsyncExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public abstract class AbstractImageDownloader {
	private static AbstractImageDownloader fInstance;

	private File fCache;

	protected AbstractImageDownloader() {
		fInstance = this;
	}

	public static AbstractImageDownloader getInstance() {
		return fInstance;
	}

	/** the program's name: its cache is the scratch folder of that name */
	public void setup(String applicationName) {
		fCache = new File(Platform.getScratchDisk(applicationName.replaceAll("\\W", "")), "images");
		fCache.mkdirs();
	}

	/** the user agent the downloads send */
	protected abstract String getUserAgent();

	/** downloads an image (or takes it from the cache) and hands it over, null when it fails */
	public void download(final URL url, final Consumer<Pixmap> done) {
		AsyncExecutor.getInstance().execute("image", name -> load(url), new AsyncExecutor.AsyncHandler() {
			public void handleResult(String name, Object result) {
				done.accept((Pixmap)result);
			}

			public void handleException(String name, Throwable error) {
				done.accept(null);
			}
		});
	}

	private Pixmap load(URL url) throws IOException {
		File cached = fCache != null ? new File(fCache, Integer.toHexString(url.toString().hashCode())) : null;
		if (cached == null || !cached.isFile()) {
			URLConnection c = url.openConnection();
			c.setRequestProperty("User-Agent", getUserAgent());
			try (InputStream in = c.getInputStream()) {
				if (cached == null) {
					return GraphicToolkit.convert(url.toString(), ImageIO.read(in));
				}
				Files.copy(in, cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return GraphicToolkit.convert(url.toString(), ImageIO.read(cached));
	}
}
