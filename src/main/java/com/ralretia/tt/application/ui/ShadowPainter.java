/*
 * Draws a row of pixmaps, each placed one imageOffset step further along from (x, y), with a
 * shadow pixmap behind each. Every shadow is drawn before any image, so no shadow covers a
 * neighbouring image.
 */
package com.ralretia.tt.application.ui;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;

public class ShadowPainter {
    private Point shadowOffset;
    private Point paintShadowOffset;
    private Point imageOffset;
    
    ShadowPainter(Point shadowOffset, Point imageOffset) {
        this.shadowOffset = shadowOffset;
        this.imageOffset = imageOffset;
        // paintShadowOffset is the offset actually used when drawing; setScaleRatio recomputes it
        // from shadowOffset on each call, so repeated scaling never compounds.
        this.paintShadowOffset = new Point(shadowOffset);
    }
    
    public void paint(GraphicContext g, Pixmap image, int imageCount, Pixmap shadow, int x, int y) {
        // The array holds imageCount references to the same image, so the list form draws it
        // imageCount times.
        Pixmap[] pix = new Pixmap[imageCount];
        Arrays.fill(pix, image);
        paint(g, Arrays.asList(pix), shadow, x, y);
    }
    
    public void paint(GraphicContext g, Pixmap image, Pixmap shadow, int x, int y) {
        paint(g, ImmutableList.of(image), shadow, x, y);
    }
    
    public void paint(GraphicContext g, Iterable<Pixmap> pixmaps, Pixmap shadow, int x, int y) {
        int xo = x;
        int yo = y;
        
        int xp = imageOffset.x;
        int yp = imageOffset.y;
        

        for (Pixmap image : pixmaps) {
            // The shadow is shifted back by the scaled offset; with offset (6, 4) and an image at
            // (10, 10), it lands at (4, 6).
            g.drawImage(shadow, xo - paintShadowOffset.x, yo - paintShadowOffset.y);
            xo += xp;
            yo += yp;
        }
        
        xo = x;
        yo = y;
        for (Pixmap image : pixmaps) {
            g.drawImage(image,xo, yo);
            xo += xp;
            yo += yp;
        }
    }
    
    public void setScaleRatio(double ratio) {
        // Values are truncated toward zero: offset (5, 3) at ratio 0.5 gives (2, 1).
        paintShadowOffset.setLocation((int)(shadowOffset.x*ratio), (int)(shadowOffset.y*ratio));
    }

}
