/*
 * Stand-in for the framework's gamelib AffineTransform: a 2D transform whose implementation a factory
 * supplies (the desktop sets gamelib.awt.AWTAffineTransform.Factory).
 */
package com.ralretia.gamelib;

public abstract class AffineTransform {

	public interface Factory {
		AffineTransform createInstance();

		AffineTransform createInstance(double m00, double m10, double m01, double m11, double m02, double m12);
	}

	private static Factory fFactory;

	public static void setFactory(Factory factory) {
		fFactory = factory;
	}

	private static Factory getFactory() {
		if (fFactory == null) {
			fFactory = new com.ralretia.gamelib.awt.AWTAffineTransform.Factory();
		}
		return fFactory;
	}

	public static AffineTransform createInstance() {
		return getFactory().createInstance();
	}

	public static AffineTransform createInstance(double m00, double m10, double m01, double m11, double m02, double m12) {
		return getFactory().createInstance(m00, m10, m01, m11, m02, m12);
	}

	public static AffineTransform getTranslateInstance(double tx, double ty) {
		return createInstance(1, 0, 0, 1, tx, ty);
	}

	public static AffineTransform getRotateInstance(double theta, double x, double y) {
		AffineTransform t = createInstance();
		t.rotate(theta, x, y);
		return t;
	}

	public static AffineTransform getRotateInstance(double theta) {
		AffineTransform t = createInstance();
		t.rotate(theta);
		return t;
	}

	public abstract void scale(double sx, double sy);

	public abstract void translate(double tx, double ty);

	public abstract void rotate(double theta);

	public abstract void rotate(double theta, double x, double y);

	public abstract void concatenate(AffineTransform t);

	public abstract Point transform(Point p);

	public abstract Point inverseTransform(Point p);

	/** the six matrix values m00, m10, m01, m11, m02, m12 */
	public abstract double[] getMatrix();
}
