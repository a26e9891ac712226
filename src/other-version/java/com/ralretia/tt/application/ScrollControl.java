/*
 * Draws an image that scrolls upward through the control's zone, centred horizontally and clipped
 * to the zone, only while the control is visible.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;

import java.awt.event.MouseEvent;

public class ScrollControl extends Control
{
    //--------------------------------------------------------------------------
    // Private attributes
    //--------------------------------------------------------------------------
    
    private int fFrame;
    /**
     * How far, in pixels, the image has risen from the zone's bottom edge; it starts at 0.5 and
     * only grows.
     */
    private float fStartLine = 0.5f;
    
    private Pixmap fImage;

    public ScrollControl(View father, String name, UIProperties ui, UIProperties text)
    {
        super(father, name, ui, text);
        fImage = father.loadImage(ui.getProperty(name+".img"));
    }
        
    public synchronized void paint(GraphicContext g)
    {
        if (fVisible) {
            // Every second painted frame adds 1.5 pixels, so the scroll speed follows the paint
            // rate.
            fFrame++;
            if (fFrame > 1) {
                fFrame = 0;
                fStartLine+=1.5;
            }
                            
            g.setClip(fZone.x, fZone.y, fZone.width, fZone.height);
            try {
                int w = (fZone.width - fImage.getWidth(null)) / 2;
                // The image top starts at the zone's bottom and rises as fStartLine grows; the
                // finally block clears the clip even if drawing throws.
                g.drawImage(fImage, fZone.x + w, -fStartLine + fZone.y + fZone.height, null);
            }
            finally {
                g.setClip(null);
            }
            drawDebug(g);
        }
    }

    public String getType()
    {
        return "ScrollControl";
    }
    
    public boolean mousePressed(MouseEvent e) 
    {
        // Returning false leaves mouse presses unhandled by this control.
        return false;
    }
}
