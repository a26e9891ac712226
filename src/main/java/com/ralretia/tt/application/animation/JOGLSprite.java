/*
 * Sprite that draws a single image at its own origin, painting it through a shadow painter when a
 * shadow image is supplied and drawing it plainly otherwise.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.tt.application.ui.ShadowPainter;
import com.ralretia.tt.application.ui.ShadowUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A specialized sprite that simply display a given image on screen 
 * 
 */
public class JOGLSprite extends AbstractSprite {

    private static final Logger	log = LoggerFactory.getLogger(JOGLSprite.class);

    private final Pixmap image;
    private final Pixmap shadow;
    private ShadowPainter shadowPainter;
    
    public JOGLSprite(Pixmap image, Pixmap shadow, Point hotspot) {
    	super(hotspot);
        this.image = image;
        this.shadow = shadow;
        
        // A painter is created only when a shadow image is given, so a null shadow selects the
        // plain drawing branch in paintSprite.
        if(shadow != null)
            shadowPainter =  ShadowUtilities.newShadowPainter(7, 7);
    }
    
    @Override
    public void paintSprite(GraphicContext gc, float scale) {
        if(shadowPainter != null) {
            // The painter is given the current scale on every paint, so the shadow follows the
            // sprite's size during scale animations.
            shadowPainter.setScaleRatio(scale);
            shadowPainter.paint(gc, image, shadow, 0, 0);
        } else {
           gc.drawImage(image, 0,0);
        }
    }

}
