/*
 * Stand-in for the framework's ui.animations EvaluatorPoint: straight-line interpolation of gamelib points.
 */
package com.ralretia.ui.animations;

import com.ralretia.gamelib.Point;

import org.jdesktop.core.animation.timing.Evaluator;

public class EvaluatorPoint implements Evaluator<Point> {

	public Point evaluate(Point v0, Point v1, double fraction) {
		return Point.interpolate(v0, v1, fraction);
	}

	public Class<Point> getEvaluatorClass() {
		return Point.class;
	}
}
