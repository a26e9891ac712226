package com.ralretia.tt.application;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * The image files the application loads at start: PNG, JPEG and GIF files, not hidden ones.
 */
public class LoadedImageFilter implements FilenameFilter {

	/**
	 * Dot-prefixed names are refused first. The extension check ignores case, so photo.JPG passes.
	 */
	public boolean accept(File dir, String name) {
		if (name.startsWith(".")) {
			return false;
		}
		String n = name.toLowerCase(Locale.ENGLISH);
		return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".gif");
	}
}
