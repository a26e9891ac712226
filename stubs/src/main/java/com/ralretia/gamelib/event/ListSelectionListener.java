/*
 * Stand-in for the framework's gamelib.event ListSelectionListener.
 */
package com.ralretia.gamelib.event;

public interface ListSelectionListener {
	void valueChanged(ListSelectionEvent e);
}
