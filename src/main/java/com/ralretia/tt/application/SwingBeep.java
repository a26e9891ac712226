package com.ralretia.tt.application;

import java.awt.Toolkit;

/**
 * The desktop's beep: the system's alert sound.
 */
public class SwingBeep extends Beep {

	/**
	 * Installs a new SwingBeep as the shared Beep instance, replacing any earlier one.
	 */
	public static void createInstance() {
		instance = new SwingBeep();
	}

	@Override
	public void beep() {
		Toolkit.getDefaultToolkit().beep();
	}
}
