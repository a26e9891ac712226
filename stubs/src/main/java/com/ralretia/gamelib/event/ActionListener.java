/*
 * Stand-in for the framework's gamelib.event ActionListener.
 */
package com.ralretia.gamelib.event;

public interface ActionListener {
	void actionPerformed(ActionEvent e);
}
