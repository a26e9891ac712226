/*
 * Stand-in for the framework's gamelib.event MouseWheelEvent: a wheel turn at a point.
 */
package com.ralretia.gamelib.event;

public class MouseWheelEvent extends MouseEvent {
	private final int fWheelRotation;

	public MouseWheelEvent(Object source, long when, int modifiersEx, int x, int y, int wheelRotation, boolean touch) {
		super(source, when, modifiersEx, x, y, 0, 0, touch);
		fWheelRotation = wheelRotation;
	}

	public int getWheelRotation() {
		return fWheelRotation;
	}
}
