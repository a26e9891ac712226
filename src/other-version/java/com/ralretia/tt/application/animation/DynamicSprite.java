/*
 * A sprite whose drawing is handed to a painter given at construction. paintSprite passes the
 * graphic context and scale on unchanged, so the sprite's look comes wholly from that code.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.gamelib.GraphicContext;

import java.awt.Point;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicSprite extends AbstractSprite {

	private final static Logger log = LoggerFactory.getLogger(DynamicSprite.class);
	
	/**
	 * Not checked for null; a null painter fails with NullPointerException on the first paint.
	 */
	private DynamicSpritePainter painter;
	
	public DynamicSprite(Point h, DynamicSpritePainter painter) {
		super(h);
		this.painter = painter;
	}
	
	@Override
	public void paintSprite(GraphicContext g, float scale) {
		painter.paint(g, scale);
	}
	
	/**
	 * Callback that draws the sprite's content at the given scale.
	 */
	public static interface DynamicSpritePainter {
		public void paint(GraphicContext g, float scale);
	}
}
