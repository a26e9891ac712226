package com.ralretia.tt;

/**
 * One car of a route, where it stands on the board.
 */
public class Train {

	private		final TTRoute	fRoute;
	private		final int		fIndex;
	private		final double	fX, fY;
	/**
	 * All fields are final, so a car's place never changes once built.
	 */
	private		final int		fOrientation;

	public Train(TTRoute route, int index, double x, double y, int orientation) {
		fRoute = route;
		fIndex = index;
		fX = x;
		fY = y;
		fOrientation = orientation;
	}

	public TTRoute getRoute() {
		return fRoute;
	}

	public int getIndex() {
		return fIndex;
	}

	public double getX() {
		return fX;
	}

	public double getY() {
		return fY;
	}

	/** In degrees. */
	public int getOrientation() {
		return fOrientation;
	}
}
