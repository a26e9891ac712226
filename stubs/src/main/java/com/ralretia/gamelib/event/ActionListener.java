/*
 * Stand-in for the framework's gamelib.event ActionListener: AWT-style action events, and the controls' actions
 * (source, action string, input event) that a view hands on to its listeners; those do nothing unless overridden.
 */
package com.ralretia.gamelib.event;

public interface ActionListener {
	void actionPerformed(ActionEvent e);

	default void actionPerformed(Object source, String action, InputEvent event) {
	}
}
