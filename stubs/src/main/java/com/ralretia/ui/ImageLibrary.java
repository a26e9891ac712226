/*
 * Stand-in for the framework's ui ImageLibrary: the images a program's views draw, by path name
 * ("img/T2R-mainMenu-BG.jpg"), decoded once and kept. A missing file gives null.
 */
package com.ralretia.ui;

import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.ProgressInputStream;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageLibrary {
	private static final Logger log = LoggerFactory.getLogger(ImageLibrary.class);

	private final Map<String, Pixmap> fImages = new ConcurrentHashMap<String, Pixmap>();
	private final Set<String> fMissing = ConcurrentHashMap.newKeySet();
	/** the folder the image names are read from first (an optimized copy), or null */
	private final File fRoot;
	protected int fMax;
	protected int fCurrent;

	public ImageLibrary() {
		this(null);
	}

	public ImageLibrary(String root) {
		fRoot = root != null ? new File(root) : null;
	}

	/** the image of that name, loaded on first use; null when there is no such file */
	public Pixmap get(String name) {
		if (name == null) {
			return null;
		}
		Pixmap p = fImages.get(name);
		if (p == null && !fMissing.contains(name)) {
			p = load(name);
		}
		return p;
	}

	public boolean isImageLoaded(String name) {
		return fImages.containsKey(name);
	}

	/** whether images are loaded per view instead of all at start; all are loaded here */
	public boolean resourcesDynamicLoading() {
		return false;
	}

	/** loads the named images (in the background on platforms that load per view; at once here) */
	public void loadImagesFrom(Collection<String> names, Object callback, Object listener, String uiFile) {
		for (String name : names) {
			get(name);
		}
	}

	public void unloadImages(Collection<String> names, Object listener, String uiFile) {
		for (String name : names) {
			Pixmap p = fImages.remove(name);
			if (p != null) {
				p.flush();
			}
		}
	}

	/** waits for loadImagesFrom to finish */
	public void await() {
	}

	/** the number of steps the next loads report to their progress callback */
	public void setMax(int max) {
		fMax = max;
		fCurrent = 0;
	}

	/** loads every image of a folder that the filter accepts, under the name "<folder>/<file>" */
	public void loadDirectoryImages(File dir, final FilenameFilter filter, final ProgressInputStream.ProgressCallback callback, boolean recursive, boolean includeHidden) throws IOException {
		forEachImage(dir, filter, recursive, includeHidden, file -> {
			load(name(file));
			progress(callback);
		});
	}

	protected interface FileAction {
		void run(File file) throws IOException;
	}

	protected void forEachImage(File dir, FilenameFilter filter, boolean recursive, boolean includeHidden, FileAction action) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (!includeHidden && f.isHidden()) {
				continue;
			}
			if (f.isDirectory()) {
				if (recursive) {
					forEachImage(f, filter, recursive, includeHidden, action);
				}
			} else if (filter == null || filter.accept(dir, f.getName())) {
				action.run(f);
			}
		}
	}

	protected void progress(ProgressInputStream.ProgressCallback callback) {
		fCurrent++;
		if (callback != null) {
			callback.update(Math.min(fCurrent, Math.max(fMax, fCurrent)), Math.max(fMax, fCurrent));
		}
	}

	/** the name of a file under the working folder: its relative path with '/' */
	protected static String name(File file) {
		return file.getPath().replace(File.separatorChar, '/');
	}

	private Pixmap load(String name) {
		File file = fRoot != null ? new File(fRoot, name) : null;
		if (file == null || !file.isFile()) {
			file = new File(name);
		}
		try {
			if (file.isFile()) {
				Pixmap p = GraphicToolkit.convert(name, ImageIO.read(file));
				if (p != null) {
					fImages.put(name, p);
					return p;
				}
			}
		} catch (IOException e) {
			log.warn("can't read image {}", file, e);
		}
		if (fMissing.add(name)) {
			log.warn("missing image {}", name);
		}
		return null;
	}
}
