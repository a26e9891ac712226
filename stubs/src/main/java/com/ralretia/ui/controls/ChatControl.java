/*
 * Stand-in for the framework's ui.controls ChatControl: the chat lines of a table or lobby ("name: text");
 * numbered messages are the message file's "chat.<n>".
 */
package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class ChatControl extends HelpControl {

	public ChatControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public String getType() {
		return "ChatControl";
	}

	public void chat(String who, String message) {
		add(who == null || who.isEmpty() ? message : who + ": " + message);
	}

	public void chat(String who, int message) {
		String text = fStrings.getString("chat." + message);
		chat(who, text != null ? text : "#" + message);
	}

	/** an error message of the message file, formatted */
	public void chatError(String key, Object[] args) {
		String text = fStrings.getString(key);
		add(fView.format(text != null ? text : key, args));
	}
}
