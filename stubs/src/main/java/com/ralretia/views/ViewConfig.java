/*
 * Stand-in for the framework's views ViewConfig: what a view is built with (window size, nominal canvas size,
 * image library). TTViewConfig and GameViewConfig extend it.
 */
package com.ralretia.views;

import com.ralretia.gamelib.Dimension;
import com.ralretia.ui.ImageLibrary;

public class ViewConfig {
	/** the window's size */
	public Dimension size;
	/** the canvas the UI files are laid out on (2560x1440) */
	public Dimension nominal;
	public ImageLibrary library;

	public ViewConfig(Dimension size, Dimension nominal, ImageLibrary library) {
		this.size = size;
		this.nominal = nominal;
		this.library = library;
	}

	public ViewConfig(ViewConfig clone) {
		this(clone.size, clone.nominal, clone.library);
	}
}
