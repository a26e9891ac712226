/*
 * Stand-in for the framework's views DADTrackAction: what follows the pointer during a drag and drop
 * (a card's ghost); created by the source control's getTracker.
 */
package com.ralretia.views;

import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.MouseEvent;

public interface DADTrackAction {

	void release();

	void drag(MouseEvent e, Point start, Point offset, Point position);

	void display(GraphicDevice g, MouseEvent e, Point start, Point offset, Point position, int action, boolean canDrop);

	int getDx();

	int getDy();

	/** how far the dragged object is drawn from the pointer, so a finger does not hide it; none by default */
	default Point precisionOffset(MouseEvent e) {
		return new Point();
	}
}
