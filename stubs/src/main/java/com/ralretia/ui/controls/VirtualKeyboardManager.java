/*
 * Stand-in for the framework's ui.controls VirtualKeyboardManager: whether an on-screen keyboard is used
 * (tablets); a desktop has a real keyboard.
 */
package com.ralretia.ui.controls;

public class VirtualKeyboardManager {
	private static final VirtualKeyboardManager fInstance = new VirtualKeyboardManager();

	public static VirtualKeyboardManager getInstance() {
		return fInstance;
	}

	public boolean hasVirtualKeyboard() {
		return false;
	}
}
