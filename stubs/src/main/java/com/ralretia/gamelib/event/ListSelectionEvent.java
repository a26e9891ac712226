/*
 * Stand-in for the framework's gamelib.event ListSelectionEvent: the selection of a list changed.
 */
package com.ralretia.gamelib.event;

public class ListSelectionEvent {
	private final Object fSource;

	public ListSelectionEvent(Object source) {
		fSource = source;
	}

	public Object getSource() {
		return fSource;
	}
}
