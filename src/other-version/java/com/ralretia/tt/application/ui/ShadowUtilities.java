/*
 * Builds ShadowPainter instances; the int form uses a zero image offset, so repeated images stack
 * at one point.
 */
package com.ralretia.tt.application.ui;

import java.awt.Point;

public class ShadowUtilities
{
	public static ShadowPainter newShadowPainter(int xo, int yo)
	{
		return new ShadowPainter(new Point(xo, yo), new Point());
	}

	public static ShadowPainter newShadowPainter(Point shadowOffset, Point imageOffset)
	{
		return new ShadowPainter(shadowOffset, imageOffset);
	}
}
