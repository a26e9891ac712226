/*
 * Defines a drawable object whose location, rotation, alpha, shear, scale and hotspot can be read
 * or set, which lets property animators drive those values.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.GraphicContext;

import java.awt.Point;

public interface Sprite {
	public void setLocation(Point point);
	public Point getLocation();
	public void setScale(double scale);
	public void setRotation(double rotation);
	public double getRotation();
	/**
	 * The painters shown multiply image widths by scale when drawing.
	 */
	public void paint(GraphicContext g, float scale);
	public double getAlpha();
	public void setAlpha(double alpha);
	public double getShearX();
	public void setShearX(double shearX);
	public double getShearY();
	public void setShearY(double shearY);
	public double getScaleX();
	public void setScaleX(double scaleX);
	public double getScaleY();
	public void setScaleY(double scaleY);
	public double getHotspotX();
	public void setHotspotX(double hotspotX);
	public double getHotspotY();
	public void setHotspotY(double hotspotY);
}
