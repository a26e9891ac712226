/*
 * Abstracts a paintable tunnel control with its bounds and a separate cards rectangle.
 */
package com.ralretia.tt.appcore;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;

public interface TunnelControl {
	
	public Rectangle getBounds();
	public void paint(GraphicContext context);
	public Rectangle getCardsRect();

}
