/*
 * Stand-in for the framework's gamelib.awt AWTAffineTransform: the gamelib transform over java.awt.geom.AffineTransform.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Point;

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public class AWTAffineTransform extends AffineTransform {

	public static class Factory implements AffineTransform.Factory {
		public AffineTransform createInstance() {
			return new AWTAffineTransform(new java.awt.geom.AffineTransform());
		}

		public AffineTransform createInstance(double m00, double m10, double m01, double m11, double m02, double m12) {
			return new AWTAffineTransform(new java.awt.geom.AffineTransform(m00, m10, m01, m11, m02, m12));
		}
	}

	private final java.awt.geom.AffineTransform fTransform;

	public AWTAffineTransform(java.awt.geom.AffineTransform t) {
		fTransform = t;
	}

	/** the java.awt form of any gamelib transform */
	public static java.awt.geom.AffineTransform toAWT(AffineTransform t) {
		if (t instanceof AWTAffineTransform) {
			return ((AWTAffineTransform)t).fTransform;
		}
		return new java.awt.geom.AffineTransform(t.getMatrix());
	}

	@Override
	public void scale(double sx, double sy) {
		fTransform.scale(sx, sy);
	}

	@Override
	public void translate(double tx, double ty) {
		fTransform.translate(tx, ty);
	}

	@Override
	public void rotate(double theta) {
		fTransform.rotate(theta);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		fTransform.rotate(theta, x, y);
	}

	@Override
	public void concatenate(AffineTransform t) {
		fTransform.concatenate(toAWT(t));
	}

	@Override
	public Point transform(Point p) {
		Point2D d = fTransform.transform(new Point2D.Double(p.x, p.y), null);
		return new Point((int)Math.round(d.getX()), (int)Math.round(d.getY()));
	}

	@Override
	public Point inverseTransform(Point p) {
		try {
			Point2D d = fTransform.inverseTransform(new Point2D.Double(p.x, p.y), null);
			return new Point((int)Math.round(d.getX()), (int)Math.round(d.getY()));
		} catch (NoninvertibleTransformException e) {
			return new Point(p);
		}
	}

	@Override
	public double[] getMatrix() {
		double[] m = new double[6];
		fTransform.getMatrix(m);
		return m;
	}
}
