/*
 * Paints a list of sprites at the view's scale ratio and lets callers replace the list or empty
 * it. setSprites stores an immutable copy, so later changes to the caller's list do not affect
 * painting. resetSprites leaves nothing to draw. Mouse presses are not consumed.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.tt.applet.TunnelControl;
import com.ralretia.tt.application.animation.Sprite;
import com.ralretia.util.UIProperties;
import com.google.common.collect.ImmutableList;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

public class AppTunnelControl extends Control implements TunnelControl {

	private List<Sprite> sprites = ImmutableList.of();

	public AppTunnelControl(View father, String name, UIProperties ui,
			UIProperties text) {
		super(father, name, ui, text);
	}

	public Rectangle getCardsRect() {
		return getBounds();
	}

	public boolean mousePressed(MouseEvent e) {
		return false;
	}

	@Override
	public void paint(GraphicContext g)
	{
		for (Sprite s : sprites)
		{
			s.paint(g, fView.getScaleRatio());
		}
	}

	@Override
	public void setSprites(List<Sprite> sprites) {
		// ImmutableList.copyOf rejects null elements with an exception.
		this.sprites = ImmutableList.copyOf(sprites);
	}

	@Override
	public void resetSprites() {
		sprites = ImmutableList.of();
	}

}
