/*
 * Control that paints a list of sprites scaled by the view's ratio and ignores mouse presses.
 * setSprites replaces the list with an immutable copy, so later changes to the caller's list do
 * not reach painting, and resetSprites empties it.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.appcore.TunnelControl;
import com.ralretia.tt.application.animation.Sprite;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class AppTunnelControl extends Control implements TunnelControl {
    /**
     * Starts empty, so paint draws nothing before setSprites is called.
     */
    private List<Sprite> sprites = ImmutableList.of();
    
    public AppTunnelControl(View father, String name, UIProperties ui, UIProperties text) {
        super(father, name, ui, text);
        // Nothing to do
    }
    
    public Rectangle getCardsRect() {
        return getBounds();
    }

    public boolean mousePressed(MouseEvent e) {
        // Returning false reports the press as not handled.
        return false;
    }
    
    @Override
    public void paint(GraphicContext g) {
        for (Sprite s : sprites) {
            s.paint(g, fView.getScaleRatio());
        }
    }

    public void setSprites(List<Sprite> sprites) {
        this.sprites = ImmutableList.copyOf(sprites);
    }

    public void resetSprites() {
        sprites = ImmutableList.of();
    }
}
