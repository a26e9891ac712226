/*
 * Stand-in for the framework's ChatControlHandler: runs a view's chat controls ("chat" history, "chattext" free
 * text field): scrolls the history on chat.up/chat.down, and sends the typed text to everyone on chat.send or Enter.
 */
package com.ralretia.views;

import com.ralretia.client.ChatClient;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.TextFieldControl;

public class ChatControlHandler {

	private final View fView;
	private final ChatClient fChatClient;
	private boolean fLoseFocusOnEnter = true;
	private ChatControl fChat;
	private TextFieldControl fText;

	public ChatControlHandler(View view, ChatClient chatClient) {
		fView = view;
		fChatClient = chatClient;
	}

	public void setLoseFocusOnEnter(boolean loseFocus) {
		fLoseFocusOnEnter = loseFocus;
	}

	/** Finds the chat controls; call once the view's controls exist. */
	public void init() {
		fChat = (ChatControl)fView.getControlByName("chat");
		fText = (TextFieldControl)fView.getControlByName("chattext");
	}

	public void actionPerformed(Object source, String action, InputEvent event) {
		if (action.equals("chat.up") && fChat != null) {
			fChat.up();
		} else if (action.equals("chat.down") && fChat != null) {
			fChat.down();
		} else if (action.equals("chat.send")) {
			send();
		}
	}

	/** Enter in the free text field sends it. */
	public void actionPerformed(ActionEvent event) {
		if (fText != null && event.getSource() == fText) {
			send();
			if (fLoseFocusOnEnter)
				fView.resetFocus();
		}
	}

	private void send() {
		if (fText == null)
			return;
		String text = fText.getText();
		if (text != null && text.length() > 0) {
			fChatClient.chat(text, -1);
			fText.setText("");
		}
	}
}
