package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.GraphicContext;

import java.awt.AlphaComposite;
import com.ralretia.gamelib.Point;
import java.awt.geom.AffineTransform;

/**
 * Base for sprites drawn through a transform built from location, rotation, scale and shear.
 * Subclasses paint in the sprite's own coordinates.
 */
public abstract class AbstractSprite implements Sprite {
	protected int		x;
	protected int		y;
	protected double angle;
	protected double	scaleX = 1.0;
	protected double	scaleY = 1.0;
	protected double	hotspotX;
	protected double	hotspotY;
	protected double	alpha = 1.0;
	protected double shearX = 0.0;
	protected double shearY = 0.0;


	/**
	 * Creates a sprite with the given hotspot
	 */
	public AbstractSprite(Point h) {
		hotspotX = h.x;
		hotspotY = h.y;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.Sprite#setLocation(java.awt.Point)
	 */
	@Override
	public void setLocation(Point p) {
		// Only the coordinates are kept, so later changes to p do not move the sprite.
		x = p.x;
		y = p.y;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.Sprite#getLocation()
	 */
	@Override
	public Point getLocation() {
		// A new Point on each call, so changing it does not move the sprite.
		return new Point(x, y);
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.Sprite#setScale(double)
	 */
	@Override
	public void setScale(double s) {
		// Sets both axes to the same factor.
		scaleX = s;
		scaleY = s;
	}
	
	/**
	 * This method should be called in order to set the rotation angle
	 * 
	 * @param angle
	 */
	public void setRotation(double angle) {
		this.angle = angle;
	}
	
	/**
	 * This method should return the rotation angle
	 * 
	 * @return
	 */
	public double getRotation() {
		return angle;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.Sprite#getAlpha()
	 */
	@Override
	public double getAlpha() {
		return alpha;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.Sprite#setAlpha(double)
	 */
	@Override
	public void setAlpha(double alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * This method should be called in order to set the Shear X
	 * 
	 * @param shearX
	 */
	public void setShearX(double shearX) {
		this.shearX = shearX;
	}
	
	/**
	 * This method should return the Shear X
	 * 
	 * @return
	 */
	public double getShearX() {
		return shearX;
	}
	
	/**
	 * This method should be called in order to set the Shear Y
	 * 
	 * @param shearY
	 */
	public void setShearY(double shearY) {
		this.shearY = shearY;
	}
	
	/**
	 * This method should return the Shear Y
	 * 
	 * @return
	 */
	public double getShearY() {
		return shearY;
	}

	/**
	 * This method should be called in order to set the Scale X
	 * 
	 * @param scalex
	 */
	public void setScaleX(double scalex) {
		this.scaleX = scalex;
	}
	
	/**
	 * This method should return the Scale X
	 * 
	 * @return
	 */
	public double getScaleX() {
		return scaleX;
	}
	
	public void setScaleY(double scaley) {
		this.scaleY = scaley;
	}
	
	/**
	 * This method should return the Scale Y
	 * 
	 * @return
	 */
	public double getScaleY() {
		return scaleY;
	}
	
	/**
	 * This method should be called in order to set the Hotspot X
	 * 
	 * @param newhotspotX
	 */
	public void setHotspotX(double newhotspotX) {
		this.hotspotX = newhotspotX;
	}
	
	/**
	 * This method should return the Hotspot X
	 * 
	 * @return
	 */
	public double getHotspotX() {
		return hotspotX;
	}
	
	/**
	 * This method should be called in order to set the Hotspot Y
	 * 
	 * @param newhotspotY
	 */
	public void setHotspotY(double newhotspotY) {
		this.hotspotY = newhotspotY;
	}
	
	/**
	 * This method should return the Hotspot Y
	 * 
	 * @return
	 */
	public double getHotspotY() {
		return hotspotY;
	}

	abstract public void paintSprite(GraphicContext g, float scale);

	/* (non-Javadoc)
	 * @see com.ralretia.tt.application.animation.Sprite#paint(com.ralretia.gamelib.GraphicContext, float)
	 */
	@Override
	public void paint(GraphicContext g, float scale) {
		// Points are sheared first, then scaled, then rotated, and last moved to the location.
		AffineTransform transform = new AffineTransform();
		transform.translate(x, y);
		transform.rotate(angle, 0.0, 0.0);
		transform.scale(scaleX, scaleY);
		transform.shear(shearX,shearY);
		g.pushTransform(transform);
		// The composite is set and reset only for translucent sprites. Alpha must not change
		// inside paintSprite, or the two checks would disagree.
		if (alpha != 1.0) {
			g.setAlphaComposite(AlphaComposite.SRC_OVER, (float)alpha);
		}
		// Subclass exceptions are dropped so that the composite and transform are still restored
		// and pushes and pops stay balanced.
		try {
			paintSprite(g, scale);
		} catch (Exception e) {
		}
		if (alpha != 1.0) {
			g.resetComposite();
		}
		g.popTransform();
	}
}
