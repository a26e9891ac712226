/*
 * Stand-in for the framework's gamelib.event ListSelectionEvent: the selection of a list changed.
 */
package com.ralretia.gamelib.event;

public class ListSelectionEvent {
	private final Object fSource;
	private final int fFirstIndex;
	private final int fLastIndex;
	private final boolean fAdjusting;

	public ListSelectionEvent(Object source, int firstIndex, int lastIndex, boolean adjusting) {
		fSource = source;
		fFirstIndex = firstIndex;
		fLastIndex = lastIndex;
		fAdjusting = adjusting;
	}

	public Object getSource() {
		return fSource;
	}
}
