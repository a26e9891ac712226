/*
 * Stand-in for the framework's ui AppImageLibrary: the desktop's image library, reading the working folder's
 * img/ (or an optimized copy of it) and running operations over its image files.
 */
package com.ralretia.ui;

import com.ralretia.util.ProgressInputStream;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class AppImageLibrary extends ImageLibrary {

	/** an operation run on each image file of a folder */
	public interface ImageOperation {
		void run(File file) throws Exception;
	}

	public AppImageLibrary() {
		super();
	}

	/** a library reading its images from a copy of the working folder's images under cacheDir */
	public AppImageLibrary(String cacheDir) {
		super(cacheDir);
	}

	public void performDirectoryImagesOperation(File dir, FilenameFilter filter, final ProgressInputStream.ProgressCallback callback, boolean recursive, boolean includeHidden, final ImageOperation operation) throws IOException {
		forEachImage(dir, filter, recursive, includeHidden, file -> {
			try {
				operation.run(file);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			}
			progress(callback);
		});
	}
}
