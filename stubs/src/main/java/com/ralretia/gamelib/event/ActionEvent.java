/*
 * Stand-in for the framework's gamelib.event ActionEvent: a control's action (e.g. Enter in a text field).
 */
package com.ralretia.gamelib.event;

public class ActionEvent {
	private final Object fSource;
	private final String fCommand;

	public ActionEvent(Object source, String command) {
		fSource = source;
		fCommand = command;
	}

	public Object getSource() {
		return fSource;
	}

	public String getActionCommand() {
		return fCommand;
	}
}
