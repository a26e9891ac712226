/*
 * Stand-in for the framework's gamelib.event TextListener.
 */
package com.ralretia.gamelib.event;

public interface TextListener {
	void textValueChanged(TextEvent e);
}
