/*
 * Contract for drawable sprites with location, rotation, alpha, shear, uniform and per-axis scale,
 * and a hotspot. paint draws the sprite for a frame fraction, and RouteCardAnimation sets the
 * hotspot to 0.5, 0.5 to center its sprites.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;

public interface Sprite
{

  void setLocation(Point p);

  Point getLocation();

  void setScale(double v);

  void setRotation(double rotation);

  double getRotation();

  void paint(GraphicContext g3, float frameFraction);

  double getAlpha();

  void setAlpha(double v);

  double getShearX();

  void setShearX(double v);

  double getShearY();

  void setShearY(double v);

  double getScaleX();

  void setScaleX(double v);

  double getScaleY();

  void setScaleY(double v);

  double getHotspotX();

  void setHotspotX(double d);

  double getHotspotY();

  void setHotspotY(double d);

}
