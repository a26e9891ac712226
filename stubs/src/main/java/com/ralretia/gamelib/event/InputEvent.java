/*
 * Stand-in for the framework's gamelib.event InputEvent: the toolkit-free base of mouse and key events.
 */
package com.ralretia.gamelib.event;

public class InputEvent {
	public static final int SHIFT_DOWN_MASK = java.awt.event.InputEvent.SHIFT_DOWN_MASK;
	public static final int CTRL_DOWN_MASK = java.awt.event.InputEvent.CTRL_DOWN_MASK;
	public static final int META_DOWN_MASK = java.awt.event.InputEvent.META_DOWN_MASK;
	public static final int ALT_DOWN_MASK = java.awt.event.InputEvent.ALT_DOWN_MASK;
	public static final int BUTTON1_DOWN_MASK = java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
	public static final int BUTTON3_DOWN_MASK = java.awt.event.InputEvent.BUTTON3_DOWN_MASK;

	private final Object fSource;
	private final long fWhen;
	private final int fModifiersEx;
	private boolean fConsumed;

	public InputEvent(Object source, long when, int modifiersEx) {
		fSource = source;
		fWhen = when;
		fModifiersEx = modifiersEx;
	}

	public Object getSource() {
		return fSource;
	}

	public long getWhen() {
		return fWhen;
	}

	public int getModifiersEx() {
		return fModifiersEx;
	}

	/** the old-style modifiers: the same bits as getModifiersEx() here */
	public int getModifiers() {
		return fModifiersEx;
	}

	public boolean isControlDown() {
		return (fModifiersEx & CTRL_DOWN_MASK) != 0;
	}

	public void consume() {
		fConsumed = true;
	}

	public boolean isConsumed() {
		return fConsumed;
	}
}
