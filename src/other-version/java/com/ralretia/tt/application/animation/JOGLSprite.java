/*
 * Draws a pixmap sprite. When a shadow pixmap was given at construction it draws through a shadow
 * painter; otherwise it draws the bare image.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;

import java.awt.Point;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JOGLSprite extends AbstractSprite {
  private static final Logger log = LoggerFactory.getLogger(JOGLSprite.class);
  private final Pixmap image;
  private final Pixmap shadow;

  public JOGLSprite(final Pixmap image, final Pixmap shadow,
      final Point hotspot) {
    super(hotspot);
    this.image = image;
    this.shadow = shadow;
    if (shadow != null) {
      // The painter exists only when a shadow was supplied, and paintSprite uses its presence to
      // choose between the two drawing paths.
      shadowPainter = ShadowUtilities.newShadowPainter(7, 7);
    }
  }

  private ShadowPainter shadowPainter;

  @Override
  public void paintSprite(final GraphicContext gc, final float scale) {

    if (shadowPainter != null) {
      // Passes the sprite's current scale on, so the shadow grows and shrinks with the card.
      shadowPainter.setScaleRatio(scale);
      shadowPainter.paint(gc, image, shadow, 0, 0);
    } else {
      gc.drawImage(image, 0, 0, null);
    }
  }
}
