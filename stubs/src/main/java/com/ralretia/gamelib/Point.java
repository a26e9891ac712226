/*
 * Stand-in for the framework's gamelib Point: an integer point, the toolkit-free form of java.awt.Point.
 */
package com.ralretia.gamelib;

import com.ralretia.util.UIProperties;

public class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point p) {
		this(p.x, p.y);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Point getLocation() {
		return new Point(x, y);
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setLocation(Point p) {
		setLocation(p.x, p.y);
	}

	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public double distance(Point p) {
		return Math.hypot(p.x - x, p.y - y);
	}

	/** the point at a fraction of the way from a to b */
	public static Point interpolate(Point a, Point b, double fraction) {
		return new Point((int)Math.round(a.x + (b.x - a.x) * fraction), (int)Math.round(a.y + (b.y - a.y) * fraction));
	}

	/**
	 * Reads "x,y" from the UI properties: key of the control, then of its type, else the defaults.
	 */
	public static Point createFromResources(UIProperties ui, String key, String controlName, String type, String[] defaults) {
		String value = ui.getPropertyOrDefault(key, controlName, type);
		String[] xy = value != null ? value.split(",") : defaults;
		if (xy == null || xy.length < 2) {
			return new Point();
		}
		return new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Point && ((Point)o).x == x && ((Point)o).y == y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}

	@Override
	public String toString() {
		return "Point[" + x + "," + y + "]";
	}
}
