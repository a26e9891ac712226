/*
 * Stand-in for the framework's busy indicator: a view draws it over its controls while it is shown.
 */
package com.ralretia.views;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;

public abstract class SpinningWheel {

	/** draws the wheel centred on a point, at a size in window pixels */
	public abstract void paint(GraphicContext g, Point center, int size);
}
