/*
 * Stand-in for the framework's ui.renderers IconList: the icons a cell shows side by side.
 */
package com.ralretia.ui.renderers;

import com.ralretia.gamelib.Pixmap;

import java.util.ArrayList;
import java.util.Arrays;

public class IconList extends ArrayList<Pixmap> {
	private static final long serialVersionUID = 1L;

	public static IconList of(Pixmap... icons) {
		IconList l = new IconList();
		l.addAll(Arrays.asList(icons));
		return l;
	}
}
