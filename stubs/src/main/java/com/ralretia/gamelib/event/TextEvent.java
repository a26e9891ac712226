/*
 * Stand-in for the framework's gamelib.event TextEvent: the text of a control changed.
 */
package com.ralretia.gamelib.event;

public class TextEvent {
	private final Object fSource;

	public TextEvent(Object source) {
		fSource = source;
	}

	public Object getSource() {
		return fSource;
	}
}
