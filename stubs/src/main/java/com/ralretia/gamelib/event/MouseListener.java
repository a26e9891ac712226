/*
 * Stand-in for the framework's gamelib.event MouseListener: presses, releases, clicks, enter/exit, drags and moves.
 */
package com.ralretia.gamelib.event;

public interface MouseListener {
	void mouseClicked(MouseEvent e);

	void mousePressed(MouseEvent e);

	void mouseReleased(MouseEvent e);

	void mouseEntered(MouseEvent e);

	void mouseExited(MouseEvent e);

	void mouseDragged(MouseEvent e);

	void mouseMoved(MouseEvent e);
}
