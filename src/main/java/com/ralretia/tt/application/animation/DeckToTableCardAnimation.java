/*
 * A card animation whose `prepare` and `end` do nothing, so it adds no sprites and starts no
 * animators.
 */
package com.ralretia.tt.application.animation;

import com.ralretia.tt.appcore.GameView;
import com.ralretia.views.GraphicDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeckToTableCardAnimation extends CardAnimation {
	private static final Logger log = LoggerFactory.getLogger(DeckToTableCardAnimation.class);

	public DeckToTableCardAnimation(GameView view) {
		super(view);
	}

	public void prepare(GraphicDevice g, int framnb) {
		
	}
	
	public void end(GraphicDevice g) {
		
	}

}
