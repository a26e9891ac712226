/*
 * Stand-in for the framework's gamelib.event AdjustmentEvent: a scroll bar's value changed.
 */
package com.ralretia.gamelib.event;

public class AdjustmentEvent {
	private final Object fSource;
	private final int fValue;

	public AdjustmentEvent(Object source, int value) {
		fSource = source;
		fValue = value;
	}

	public Object getSource() {
		return fSource;
	}

	public int getValue() {
		return fValue;
	}
}
