/*
 * Stand-in for the framework's ui.controls PixmapUI: a control drawn as an image ("<control>.img"), scaled
 * ("<control>.scale") and rotated about its centre.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class PixmapUI extends ControlUI {
	protected Pixmap fImage;
	protected double fScale = 1.0;
	protected double fRotation;
	protected Point fRotationCenter;

	@Override
	public void install(View view, UIProperties ui, Control control) {
		super.install(view, ui, control);
		String img = ui.getProperty(control.getName() + ".img");
		if (img != null && fImage == null) {
			fImage = view.loadImage(img.trim());
		}
		fScale = ui.getDouble("scale", control.getName(), null, fScale);
		fRotation = ui.getDouble("rotation", control.getName(), null, fRotation);
	}

	public Pixmap getImage() {
		return fImage;
	}

	public void setImage(Pixmap image) {
		fImage = image;
	}

	public double getScale() {
		return fScale;
	}

	public void setScale(double scale) {
		fScale = scale;
	}

	public double getRotation() {
		return fRotation;
	}

	/** the rotation in radians about the control's centre */
	public void setRotation(double rotation) {
		fRotation = rotation;
	}

	/** the point (window pixels) the image turns about; null for the control's centre */
	public void setRotationCenter(Point center) {
		fRotationCenter = center;
	}

	@Override
	public Dimension getPreferredSize() {
		if (fImage == null) {
			return null;
		}
		return new Dimension((int)Math.round(fImage.getWidth() * fScale), (int)Math.round(fImage.getHeight() * fScale));
	}

	/** the image to draw now */
	protected Pixmap currentImage(Control c) {
		return fImage;
	}

	@Override
	public void paint(GraphicContext g, Control c) {
		Pixmap img = currentImage(c);
		if (img == null) {
			return;
		}
		Rectangle z = c.getBounds();
		if (fRotation != 0) {
			double cx = fRotationCenter != null ? fRotationCenter.x : z.getCenterX();
			double cy = fRotationCenter != null ? fRotationCenter.y : z.getCenterY();
			g.pushTransform(AffineTransform.getRotateInstance(fRotation, cx, cy));
			g.drawImage(img, z.x, z.y, z.width, z.height);
			g.popTransform();
		} else {
			g.drawImage(img, z.x, z.y, z.width, z.height);
		}
	}
}
