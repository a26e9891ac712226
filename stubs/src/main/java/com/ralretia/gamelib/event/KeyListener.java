/*
 * Stand-in for the framework's gamelib.event KeyListener.
 */
package com.ralretia.gamelib.event;

public interface KeyListener {
	void keyPressed(KeyEvent e);

	void keyReleased(KeyEvent e);

	void keyTyped(KeyEvent e);
}
