/*
 * A card animation whose prepare and end both do nothing, so it builds no sprites and starts no
 * animation of its own.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.tt.applet.AbstractGameView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeckToTableCardAnimation extends CardAnimation {

	private final static Logger log = LoggerFactory.getLogger(DeckToTableCardAnimation.class);
	
	public DeckToTableCardAnimation(AbstractGameView view) {
		super(view);
	}

	@Override
	public void prepare(GraphicDevice device, int frameNumber) {
		
	}

	@Override
	public void end(GraphicDevice device) {		
	}
}
