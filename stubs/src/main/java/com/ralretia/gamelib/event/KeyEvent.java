/*
 * Stand-in for the framework's gamelib.event KeyEvent: key codes are the java.awt VK_ codes (116 = F5).
 */
package com.ralretia.gamelib.event;

public class KeyEvent extends InputEvent {
	public static final int VK_ENTER = java.awt.event.KeyEvent.VK_ENTER;
	public static final int VK_ESCAPE = java.awt.event.KeyEvent.VK_ESCAPE;
	public static final int VK_TAB = java.awt.event.KeyEvent.VK_TAB;
	public static final int VK_BACK_SPACE = java.awt.event.KeyEvent.VK_BACK_SPACE;
	public static final int VK_DELETE = java.awt.event.KeyEvent.VK_DELETE;
	public static final int VK_LEFT = java.awt.event.KeyEvent.VK_LEFT;
	public static final int VK_RIGHT = java.awt.event.KeyEvent.VK_RIGHT;
	public static final int VK_UP = java.awt.event.KeyEvent.VK_UP;
	public static final int VK_DOWN = java.awt.event.KeyEvent.VK_DOWN;
	public static final int VK_HOME = java.awt.event.KeyEvent.VK_HOME;
	public static final int VK_END = java.awt.event.KeyEvent.VK_END;
	public static final char CHAR_UNDEFINED = java.awt.event.KeyEvent.CHAR_UNDEFINED;

	private final int fKeyCode;
	private final char fKeyChar;

	public KeyEvent(Object source, long when, int modifiersEx, int keyCode, char keyChar) {
		super(source, when, modifiersEx);
		fKeyCode = keyCode;
		fKeyChar = keyChar;
	}

	public int getKeyCode() {
		return fKeyCode;
	}

	public char getKeyChar() {
		return fKeyChar;
	}
}
