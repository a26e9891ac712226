/*
 * Extends the solo game view for online play with a chat panel, two tabs and opponent actions sent
 * through the lobby client. The chat menu lists the canned messages from the chat.N strings, then
 * up to ten recent free-text messages, then a free-chat entry. The view is the popup's content, so
 * the popup reads and writes the selected index kept here. Choosing an entry shows either the
 * free-text field or the canned text in a static zone, and chat.send sends a message number or the
 * typed text. Handlers rely on the controls that init fetches.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.ButtonControl;
import com.ralretia.applet.ChatControl;
import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.Popup;
import com.ralretia.applet.Popup.Item;
import com.ralretia.applet.Popup.Label;
import com.ralretia.applet.Popup.PopupContent;
import com.ralretia.applet.Popup.Separator;
import com.ralretia.applet.StateButtonControl;
import com.ralretia.applet.StaticTextControl;
import com.ralretia.client.LobbyClient;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.applet.AbstractOtherPlayersControl;
import com.ralretia.tt.applet.TTGame;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.Log;
import com.google.common.eventbus.EventBus;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class TTOnlineGameView extends TTSoloGameView implements PopupContent, ActionListener, TextListener {

	private enum Mode {
		ACTIVITY, CHAT
	};

	/**
	 * Click zones for the chat menu: the small one applies while the free-text field shows, the
	 * big one while it is hidden.
	 */
	protected Rectangle fSmallChatZone;
	protected Rectangle fBigChatZone;

	protected Popup	fChatMenu;
	protected Vector<Item>	fChatList;

	/**
	 * Indexes into fChatList: fFreeChatIdx is the last entry, fCurrentChatIdx the selected one;
	 * both start at 0, so the first menu build selects free chat.
	 */
	protected int fFreeChatIdx;
	protected String fCurrentChat;
	protected int fCurrentChatIdx;

	/**
	 * First index of the history block in fChatList; it stays 0 until some history exists, and the
	 * send logic reads 0 as no history.
	 */
	protected int fChatHistoryIndex;
	/**
	 * Insertion-ordered set of sent free-text messages: adding an eleventh drops the oldest, and
	 * re-sending a stored text keeps its old position.
	 */
	private LinkedHashMap<String, Void> fChatHistory = new LinkedHashMap<String, Void>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > 10;
		}
	};

	private StaticTextControl fChatZone;
	private TextFieldControl fFreeChat;

	private LobbyClient fLobbyClient;

	private Mode mode = Mode.CHAT;


	public TTOnlineGameView(EventBus bus, LobbyClient lobbyClient, TTGame game, Thread gameThread, Dimension size, Dimension nominal, ImageLibrary library) {
		super(bus, game, gameThread, null, size, nominal, library);
		fLobbyClient = lobbyClient;
	}

	@Override
	public int initializeMyPlayerColor() {
		return -1;
	}

	@Override
	public void init() throws IOException {
		Log.logDebug("TTOnlineGameView init");
		// The parent init runs first because the controls and UI rectangles below are looked up
		// from what it sets up; fChatList must exist before buildChatMenu fills it.
		super.init();
		fFreeChat = (TextFieldControl) getControlByName("chattext");
		fChatZone = (StaticTextControl) getControlByName("chatzone");
		fSmallChatZone = GraphicUtilities.getRectangle(fUI, "smallchat.r");
		fBigChatZone = GraphicUtilities.getRectangle(fUI, "bigchat.r");
		fChatList = new Vector<Item>();
		fChatMenu = createPopup();
		fChatMenu.setAction("chatmenu");
		fChatMenu.setController(this, null);
		buildChatMenu();

		// Lurkers get no free-text field, and canSend is false for them.
		if (!fGame.isLurking()) {
			fFreeChat.setEnabled(true);
			fFreeChat.setVisible(true);
			fFreeChat.addActionListener(this);
			fFreeChat.addTextListener(this);
			fCurrentChatIdx = fFreeChatIdx;
		} else {
			fFreeChat.setEnabled(false);
			fFreeChat.setVisible(false);
		}

		AbstractOtherPlayersControl opponentsControl = (AbstractOtherPlayersControl) getControlByName("other");
		opponentsControl.setLobbyClient(fLobbyClient);

		switchTo(Mode.CHAT);
		fLobbyClient.unsubscribe();
	}

	@Override
	public String getUIFile() {
		return getUIFile("online");
	}

	@Override
	public void actionPerformed(Object e, String action, InputEvent event) {
		super.actionPerformed(e, action, event);
		if (action != null && (e instanceof Control || e instanceof Item)) {
			if (action.equals("chat.up")) {
				ChatControl chat = (ChatControl) getControlByName("chat");
				chat.up();
			} else if (action.equals("chat.down")) {
				ChatControl chat = (ChatControl) getControlByName("chat");
				chat.down();
			} else if (action.equals("chatmenu")) {
				Log.logDebug("chatmenu: fCurrentChatIdx: " + fCurrentChatIdx + " fFreeChatIdx: " + fFreeChatIdx);
				
				// A selection of -1 falls back to the free-chat entry.
				if (fCurrentChatIdx == -1)
				{
					fCurrentChatIdx = fFreeChatIdx;
				}
				
				if ((fCurrentChatIdx == fFreeChatIdx) && (fFreeChat.isVisible() == false)) {
					fChatZone.setVisible(false);
					fFreeChat.setVisible(true);
					fFreeChat.setEnabled(true);
					fChatZone.setVisible(false);
				}
				// History labels hold the full text as reference, while the label shown may be cut
				// to 20 characters.
				if ((fChatHistoryIndex > 0) && (fCurrentChatIdx >= fChatHistoryIndex) && (fCurrentChatIdx < fFreeChatIdx)) {
					// The user picked a message from the chat history: put it back in the free chat field
					fChatZone.setVisible(false);
					fFreeChat.setText((String) ((Label) fChatList.get(fCurrentChatIdx)).getReference());
					fFreeChat.setVisible(true);
					fFreeChat.setEnabled(true);
					fFreeChat.end();
					fCurrentChatIdx = fFreeChatIdx;

					Control c = getControlByName("send");
					c.setEnabled(canSend());
				}
				// A canned message is selected: the static zone replaces the text field and shows
				// it, and send is enabled because canSend allows it whenever the field is hidden.
				if (fCurrentChatIdx != fFreeChatIdx) {
					if (fFreeChat.isVisible()) {
						fFreeChat.setVisible(false);
						fFreeChat.setEnabled(false);
					}
					fChatZone.setVisible(true);
					fChatZone.setText(((Label) fChatList.get(fCurrentChatIdx)).getItem());
					Control c = getControlByName("send");
					c.setEnabled(canSend());
				}
			} else if (action.equals("chat.send") && canSend()) {
				Log.logDebug("fCurrentChatIdx: " + fCurrentChatIdx);
				// Canned messages are sent by number, index plus one, matching the chat.N keys, so
				// index 0 goes as message 1; once history exists, only indexes before its block
				// count as canned.
				if ((fCurrentChatIdx >= 0) && 
						(((fChatHistoryIndex > 0) && (fCurrentChatIdx < fChatHistoryIndex)) ||
								((fChatHistoryIndex == 0) && (fCurrentChatIdx != fFreeChatIdx)))) {
					fLobbyClient.getChatClient().chat(fCurrentChatIdx + 1, -1);
				} else if (fCurrentChatIdx == fFreeChatIdx) {
					String chat = fFreeChat.getText();
					// Only new texts enter the history, and the menu is rebuilt at once so they
					// show up.
					if (chat != null && !fChatHistory.containsKey(chat)) {
						fChatHistory.put(chat, null);
						buildChatMenu();
					}
					fLobbyClient.getChatClient().chat(chat, -1);
					fFreeChat.setText("");
				}
			} else if (action.equals("activity_tab")) {
				switchTo(Mode.ACTIVITY);
			} else if (action.equals("chat_tab")) {
				switchTo(Mode.CHAT);
			} else if (action != null && action.equals("other") && e instanceof Label) {
				AbstractOtherPlayersControl others = (AbstractOtherPlayersControl) getControlByName("other");
				if (others != null && e instanceof Label) {
					Label l = (Label) e;
					TTPlayer p = (TTPlayer) l.getReference();
					if (p != null && p.getWebsiteID() != 0) {
						// Only players with a non-zero website ID get these lobby actions.
						switch (l.getCode()) {
							case 1: // Kick
								fLobbyClient.kick(p);
								break;
							case 2: // Ignore
								fLobbyClient.addIgnore(p.getWebsiteID(), p.getName());
								break;
							case 3: // Buddy
								fLobbyClient.addBuddy(p.getWebsiteID(), p.getName());
								break;
							case 4: // Unignore
								fLobbyClient.removeIgnore(p.getWebsiteID());
								break;
							case 5: // Unbuddy
								fLobbyClient.removeBuddy(p.getWebsiteID());
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * Each mode's tab is found as its lowercase name plus _tab and pressed only for the chosen
	 * mode; that mode's group goes to layer 2, the other to layer 1, and a mode with no tab is
	 * skipped.
	 */
	private void switchTo(Mode mode) {
		this.mode = mode;
		for (Mode m : Mode.values()) {
			StateButtonControl tab = (StateButtonControl) getControlByName(m.name().toLowerCase() + "_tab");
			if (tab != null) {
				tab.setState(m == mode);
				for (Control c : getGroup(m.name().toLowerCase())) {
					changeLayer(c, m == mode ? 2 : 1);
				}
			}
		}
	}

	/**
	 * Enter in the free-text field fires the send button's action, then the button is re-enabled
	 * or disabled from the now-cleared field.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event == null) {
			return;
		}

		if (event.getSource() == fFreeChat) {
			ButtonControl c = (ButtonControl) getControlByName("send");
			actionPerformed(c, c.action(), null);
			c.setEnabled(canSend());
		}
	}

	public void textValueChanged(TextEvent e) {

		Control c = getControlByName("send");
		c.setEnabled(canSend());
	}

	/**
	 * A click in the chat zone opens the chat menu at the click height, and reaches the parent
	 * view only if the menu does not take it.
	 */
	public void mousePressed(MouseEvent e) {
		if (!isDialogShown()) {
			Point p = e.getPoint();
			if (fFreeChat.isVisible() && fSmallChatZone.contains(p) && fChatMenu != null) {
				showPopup(fChatMenu, fSmallChatZone.x, p.y, 190, 1);
				if (!fChatMenu.mousePressed(e)) {
					super.mousePressed(e);
				}
			} else if (!fFreeChat.isVisible() && fBigChatZone.contains(p) && fChatMenu != null) {
				showPopup(fChatMenu, fSmallChatZone.x, p.y, 190, 1);
				if (!fChatMenu.mousePressed(e)) {
					super.mousePressed(e);
				}
			} else {
				super.mousePressed(e);
			}
		} else {
			super.mousePressed(e);
		}
	}

	/**
	 * With the text field visible, sending needs non-empty text; with it hidden a canned message
	 * is shown and can always be sent.
	 */
	public boolean canSend() {
		if (fGame.isLurking()) {
			return false;
		}
		boolean result = false;
		if (fFreeChat.isVisible() && (fFreeChat.getText() != null) && (fFreeChat.getText().length() > 0)) {
			result = true;
		} else if (!fFreeChat.isVisible()) {
			result = true;
		}
		return result;
	}

	/**
	 * Keys that are not hot keys move focus to the chat field so typing goes into chat; every
	 * unconsumed key still reaches the parent.
	 */
	public void keyPressed(KeyEvent e) {
		if (!e.isConsumed()) {
			if (!isDialogShown()) {
				if (!isHotKey(e)) {
					Control c = getControlByName("chattext");
					hasFocus(c);
				}
			}
			super.keyPressed(e);
		}
	}

	private boolean isHotKey(KeyEvent e) {
		int newKeyCode = e.getKeyCode();
		return (
				(newKeyCode == KeyEvent.VK_NUMPAD0) ||
				(newKeyCode == KeyEvent.VK_NUMPAD1) || 
				(newKeyCode == KeyEvent.VK_NUMPAD2) || 
				(newKeyCode == KeyEvent.VK_NUMPAD3) || 
				(newKeyCode == KeyEvent.VK_NUMPAD4) ||
				(newKeyCode == KeyEvent.VK_NUMPAD5) ||
				(newKeyCode == KeyEvent.VK_NUMPAD6) ||
				(newKeyCode == KeyEvent.VK_NUMPAD7) || 
				(newKeyCode == KeyEvent.VK_NUMPAD8) || 
				(newKeyCode == KeyEvent.VK_NUMPAD9) ||
				(newKeyCode == KeyEvent.VK_INSERT) ||
				(newKeyCode == KeyEvent.VK_LEFT) ||
				(newKeyCode == KeyEvent.VK_SPACE) ||
				(newKeyCode == KeyEvent.VK_RIGHT) ||
				(newKeyCode == KeyEvent.VK_UP) ||
				(newKeyCode == KeyEvent.VK_DOWN));
	}

	// PopUpMenu

	/* (non-Javadoc)
	 * @see com.ralretia.applet.Popup.PopupContent#getContent(java.lang.Object)
	 */
	public Vector<Item> getContent(Object ref) {
		return fChatList;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.applet.Popup.PopupContent#getAction()
	 */
	public Vector<?> getAction() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ralretia.applet.Popup.PopupContent#getSelected()
	 */
	public int getSelected() {
		return fCurrentChatIdx;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.applet.Popup.PopupContent#setSelected(int)
	 */
	public void setSelected(int index) {
		fCurrentChatIdx = index;
	}

	/* (non-Javadoc)
	 * @see com.ralretia.applet.Popup.PopupContent#contentRelease()
	 */
	public void contentRelease() {
	}


	/**
	 * Canned messages are read until the first missing chat.N key. For example, with chat.1 to
	 * chat.3 and two history entries: labels at 0 to 2, separator at 3, history at 4 and 5
	 * (fChatHistoryIndex 4), separator at 6 and free chat at 7. With no history the free entry
	 * sits at 4.
	 */
	private void buildChatMenu() {
		fChatList.removeAllElements();
		int i=0;
		String chatmsg = fStrings.getString("chat.1");
		while (chatmsg != null) {
			Label label = new Label(chatmsg);
			fChatList.add(label);
			i++;
			chatmsg = fStrings.getString(("chat." + (i + 1)));
		}

		fChatList.add(new Separator());
		i++;

		if (fChatHistory.size() > 0) {
			fChatHistoryIndex = i;
			for (String chat : fChatHistory.keySet()) {
				String orig = chat;
				// Long history texts show their first 20 characters plus an ellipsis, and the full
				// text is kept as reference.
				if (chat.length() > 20) {
					chat = chat.substring(0, Math.min(chat.length(), 20)) + "...";
				}
				Label item = new Label(chat, i, orig);
				fChatList.add(item);
				i++;
			}
			fChatList.add(new Separator());
			i++;
		}

		chatmsg = fStrings.getString("chat.freechat");
		fChatList.add(new Label(chatmsg));
		// If free chat was selected, the selection follows the free entry to its new index.
		if (fCurrentChatIdx == fFreeChatIdx) {
			fCurrentChatIdx = i;
		}
		fFreeChatIdx = i;
	}
}
