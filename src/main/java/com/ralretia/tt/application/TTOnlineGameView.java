/*
 * Online game screen that adds a chat panel and player commands on top of the solo game view. init
 * looks up the chat controls and builds a popup menu of predefined phrases, up to ten recent
 * free-text messages and a free-chat entry. It then shows the chat tab. The popup reads and writes
 * its selection through getContent, getSelected and setSelected, and the "chatmenu" action then
 * shows either the text field or the chosen phrase. Messages go out through the lobby's chat
 * client as a phrase number or as free text, and canSend is rechecked after each change to enable
 * or disable the send button.
 */
package com.ralretia.tt.application;

import com.ralretia.client.LobbyClient;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.TextEvent;
import com.ralretia.gamelib.event.TextListener;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.appcore.AbstractOtherPlayersControl;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.ui.controls.BackgroundControl;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.Popup;
import com.ralretia.ui.controls.StateButtonControl;
import com.ralretia.ui.controls.StaticTextControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.views.GraphicUtilities;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTOnlineGameView extends TTSoloGameView implements Popup.PopupContent, ActionListener, TextListener {
    private static Logger log = LoggerFactory.getLogger(TTOnlineGameView.class);

    /**
     * Click zones that open the chat popup: the small one while the free-text field is shown, the
     * big one while a predefined phrase is shown instead.
     */
    protected Rectangle fSmallChatZone;
    protected Rectangle fBigChatZone;
    protected Popup fChatMenu;
    protected Vector<Popup.Item> fChatList;
    /**
     * Index of the free-chat label in fChatList, which buildChatMenu always places last; for
     * example 7 with three phrases and two history entries.
     */
    protected int fFreeChatIdx;
    protected String fCurrentChat;
    /**
     * Popup selection as an index into fChatList; the chatmenu handler treats -1 as free chat.
     */
    protected int fCurrentChatIdx;
    /**
     * Index of the first history entry in fChatList, or 0 while no history has been listed; the
     * send and menu handlers use 0 to mean there is no history section.
     */
    protected int fChatHistoryIndex;

    /**
     * Recently sent free texts, oldest first; removeEldestEntry drops the oldest when an 11th
     * distinct text is added, so at most ten remain. Only the keys are used. Resending a text
     * already present does not move it, because the send path skips put for existing keys.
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

    private enum Mode {
        ACTIVITY, CHAT
    }

    public TTOnlineGameView(GameViewConfig viewConfig, TTGame game, LobbyClient lobbyClient) {
        super(viewConfig, game);

        this.fLobbyClient = lobbyClient;
    }

    @Override
    public void init() throws IOException {
        log.debug("TTOnlineGameView init");

        // The solo view's initialization runs before the chat controls are looked up by name.
        super.init();

        fFreeChat = ((TextFieldControl)getControlByName("chattext"));
        fChatZone = ((StaticTextControl) getControlByName("chatzone"));

        fSmallChatZone = GraphicUtilities.getRectangle(fUI, "smallchat.r");
        fBigChatZone = GraphicUtilities.getRectangle(fUI, "bigchat.r");

        // Initialize our chat menu
        fChatList = new Vector<>();
        // The view is its own popup content provider, so the popup lists fChatList and its
        // selection is stored in fCurrentChatIdx.
        fChatMenu = createPopup();
        fChatMenu.setAction("chatmenu");
        fChatMenu.setController(this, null);
        // fCurrentChatIdx and fFreeChatIdx both start at 0, so this first build also moves the
        // selection onto the free-chat entry.
        buildChatMenu();

        // Lurking players get a hidden, disabled field with no listeners; canSend also returns
        // false for them.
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

        AbstractOtherPlayersControl opponentsControl = ((AbstractOtherPlayersControl)getControlByName("other"));
        opponentsControl.setLobbyClient(fLobbyClient);

        // The chat tab is the panel shown first.
        switchTo(Mode.CHAT);

        fLobbyClient.unsubscribe();
    }

    @Override
    public int initializeMyPlayerColor() {
        return -1;
    }

    @Override
    public String getUIFile(double fontScaleRatio) {
        // Ratios of 1.5 and above load the large-font layout; 1.25, for example, loads "online".
        if (fontScaleRatio >= 1.5)
            return getUIFile("online_largefonts");
        else
            return getUIFile("online");
    }

    @Override
    public void actionPerformed(Object e, String action, InputEvent event) {
        // The solo view handles every action first; the chat and player actions below only add to
        // it.
        super.actionPerformed(e, action, event);
        if (action == null)
            return;

        if (e instanceof Control || e instanceof Popup.Item) {

            if (action.equals("chat.up")) {
                ChatControl chat =  (ChatControl) getControlByName("chat");
                chat.up();
            }
            else if (action.equals("chat.down")) {
                ChatControl chat =  (ChatControl) getControlByName("chat");
                chat.down();
            }
            else if (action.equals("chatmenu")) {
                log.debug("chatmenu: fCurrentChatIdx: {} fFreeChatIdx: {}", fCurrentChatIdx, fFreeChatIdx);
                // -1 means the popup left nothing selected, so free chat is used.
                if (fCurrentChatIdx == -1)
                    fCurrentChatIdx = fFreeChatIdx;

                // Free chat was picked while a phrase was showing, so the text field is brought
                // back.
                if (fCurrentChatIdx == fFreeChatIdx && !fFreeChat.isVisible()) {
                    fChatZone.setVisible(false);
                    fFreeChat.setVisible(true);
                    fFreeChat.setEnabled(true);
                    fChatZone.setVisible(false);
                }

                // A history entry was picked. Its full, untruncated text (the label's reference)
                // is copied into the field and the cursor is put at its end. The selection then
                // moves to free chat, so sending treats the text as free text.
                if (fChatHistoryIndex > 0 && fCurrentChatIdx >= fChatHistoryIndex && fCurrentChatIdx < fFreeChatIdx) {  // Switch to free mode
                    fChatZone.setVisible(false);
                    fFreeChat.setText((String)((Popup.Label) fChatList.get(fCurrentChatIdx)).getReference());
                    fFreeChat.setVisible(true);
                    fFreeChat.setEnabled(true);
                    fFreeChat.end();
                    fCurrentChatIdx = fFreeChatIdx;
                    Control sendControl = getControlByName("send");
                    sendControl.setEnabled(canSend());
                }
                // A predefined phrase was picked: the field is hidden and the phrase is shown in
                // the static chat zone. canSend then returns true because the field is hidden.
                if (fCurrentChatIdx != fFreeChatIdx) {
                    if (fFreeChat.isVisible()) {
                        fFreeChat.setVisible(false);
                        fFreeChat.setEnabled(false);
                    }
                    fChatZone.setVisible(true);
                    fChatZone.setText(((Popup.Label) fChatList.get(fCurrentChatIdx)).getItem());
                    Control sendControl = getControlByName("send");
                    sendControl.setEnabled(canSend());
                }
            }
            else if (action.equals("chat.send")) {
                if (canSend()) {
                    log.debug("fCurrentChatIdx: {}", fCurrentChatIdx);
                    // Predefined phrases lie below fChatHistoryIndex when history exists, or
                    // anywhere except the free entry when it doesn't. Example: with three phrases
                    // and no history, index 2 goes out as phrase 3.
                    if (fCurrentChatIdx >=0 &&
                            ((fChatHistoryIndex > 0 && fCurrentChatIdx < fChatHistoryIndex) || (fChatHistoryIndex == 0 && fCurrentChatIdx != fFreeChatIdx)))
                        // Chat predefined strings are numbered from 1 on server side
                        fLobbyClient.getChatClient().chat(fCurrentChatIdx + 1, -1);
                    else if (fCurrentChatIdx == fFreeChatIdx) {
                        // A new text is stored before sending and the menu is rebuilt so it
                        // appears as a history entry. The field is cleared afterwards, which makes
                        // canSend false until something is typed again.
                        String chat = fFreeChat.getText();
                        if (chat != null && !fChatHistory.containsKey(chat)) {
                            fChatHistory.put(chat, null);
                            buildChatMenu();
                        }
                        fLobbyClient.getChatClient().chat(chat, -1);
                        fFreeChat.setText("");
                    }
                }
            }
            else if (action.equals("activity_tab")) {
                switchTo(Mode.ACTIVITY);
            }
            else if (action.equals("chat_tab")) {
                switchTo(Mode.CHAT);
            }
            else if (action != null && action.equals("other")) {
                AbstractOtherPlayersControl others =  (AbstractOtherPlayersControl) getControlByName("other");
                if (others != null) {
                    if (e instanceof Popup.Label) {
                        Popup.Label label = (Popup.Label) e;
                        TTPlayer p = (TTPlayer) label.getReference();
                        if (p != null && p.getWebsiteID() != 0) {
                            switch(label.getCode()) {
                                case 1: // kick
                                    fLobbyClient.kick(p);
                                    break;
                                case 2: // ignore
                                    fLobbyClient.addIgnore(p.getWebsiteID(), p.getName());
                                    break;
                                case 3: // add buddy
                                    fLobbyClient.addBuddy(p.getWebsiteID(), p.getName());
                                    break;
                                case 4: // unignore
                                    fLobbyClient.removeIgnore(p.getWebsiteID());
                                    break;
                                case 5: // remove buddy
                                    fLobbyClient.removeBuddy(p.getWebsiteID());
                                    break;
                                default:
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Swap between activity log and chat view.
     *
     * The tab of the chosen mode is selected and the control group named
     * after it is shown, while the other modes' tabs and groups are
     * deselected and hidden.
     *
     * In addition, the background image is set accordingly.
     *
     * @param mode the mode to switch to.
     */
    private void switchTo(Mode mode) {
        for (Mode m : Mode.values()) {
            String modeName = m.name().toLowerCase();

            StateButtonControl tab = ((StateButtonControl) getControlByName(modeName + "_tab"));
            if (tab != null) {
                boolean activate = m == mode;
                tab.setState(activate);
                setGroupVisible(modeName, activate);
            }
        }

        // Only the activity mode has its own image; any other mode loads the chat background.
        Pixmap image = GameHelper.loadImage(mode == Mode.ACTIVITY ? "img/T2R-ingame-activitylog-on.png" : "img/T2R-ingame-chat.png");
        ((BackgroundControl)getControlByName("activity_back")).setBackground(image);
    }

    /**
     * An action from the free-text field is dispatched as the send button with the button's own
     * action name, so it runs the same path as a click. Send is rechecked afterwards because that
     * path may have emptied the field.
     */
    public void actionPerformed(ActionEvent e) {
        if (e != null ) {
            if (e.getSource() == fFreeChat) {
                ButtonControl sendControl = ((ButtonControl)getControlByName("send"));
                actionPerformed(sendControl, sendControl.action(), null);
                sendControl.setEnabled(canSend());
            }
        }

    }

    /**
     * Every edit rechecks whether sending is allowed; for example, deleting the last character
     * disables send.
     */
    public void textValueChanged(TextEvent e) {
        Control sendControl = getControlByName("send");
        sendControl.setEnabled(canSend());
    }

    /**
     * Clicks in the chat zone open the chat popup at the click's height. The small zone is used
     * while the field is visible and the big zone otherwise, and the popup is placed at the small
     * zone's x in both cases. Clicks the popup does not handle, and all clicks while a dialog is
     * shown, go to the solo view.
     */
    public void mousePressed(MouseEvent e) {
        if (!isDialogShown()) {
            Point p = e.getPoint();
            if (fFreeChat.isVisible() && fSmallChatZone.contains(p) && fChatMenu != null) {
                showPopup(fChatMenu, fSmallChatZone.x, p.y, 190, 1);
                if (!fChatMenu.mousePressed(e))
                    super.mousePressed(e);
            } else if (!fFreeChat.isVisible() && fBigChatZone.contains(p) && fChatMenu != null) {
                showPopup(fChatMenu, fSmallChatZone.x, p.y, 190, 1);
                if (!fChatMenu.mousePressed(e))
                    super.mousePressed(e);
            }
            else {
                super.mousePressed(e);
            }
        }
        else {
            super.mousePressed(e);
        }
    }

    /**
     * Lurkers can never send. With the field visible, send needs non-empty text; with it hidden a
     * phrase is selected, so send is allowed.
     */
    public boolean canSend() {
        if (fGame.isLurking()) {
            return false;
        }

        boolean result = false;
        if ((fFreeChat.isVisible()) && (fFreeChat.getText() != null) && (fFreeChat.getText().length() > 0))
            result = true;
        else if (!fFreeChat.isVisible())
            result = true;

        return result;
    }

    /**
     * An unconsumed key moves focus to the chat field unless a dialog is shown or the key is a
     * hotkey; the solo view receives the key in every unconsumed case.
     */
    public void keyPressed(KeyEvent e) {
        if (!e.isConsumed()) {
            /* Give the focus to the chat control unless a hotkey is pressed
             */
            if (!isDialogShown()) {
                if (!isHotKey(e))
                    hasFocus(getControlByName("chattext"));
            }

            super.keyPressed(e);
        }
    }

    /**
     * True only for the listed key codes, so those keys keep their game use instead of pulling
     * focus to the chat field.
     */
    private boolean isHotKey(KeyEvent e) {
        int newKeyCode = e.getKeyCode();
        // Checks for hotkeys: numpad 0-9, insert, left, space, right, up, down
        return newKeyCode == 96 || newKeyCode == 97 || newKeyCode == 98 ||
                newKeyCode == 99 || newKeyCode == 100 || newKeyCode == 101 ||
                newKeyCode == 102 || newKeyCode == 103 || newKeyCode == 104 ||
                newKeyCode == 105 || newKeyCode == 155 ||
                newKeyCode == 37 || newKeyCode == 32 || newKeyCode == 39 ||
                newKeyCode == 38 || newKeyCode == 40;
    }

    /**
     * The popup gets the same chat list whatever ref is passed.
     */
    public Vector<Popup.Item> getContent(Object ref) {
        return fChatList;
    }

    public Vector<Popup.Item> getAction() {
        return null;
    }

    /**
     * The popup's selection and the chatmenu handler share fCurrentChatIdx.
     */
    public int getSelected() {
        return fCurrentChatIdx;
    }

    public void setSelected(int selected) {
        fCurrentChatIdx = selected;
    }

    public void contentRelease() {
    }

    /**
     * Rebuilds fChatList as the phrases chat.1, chat.2 and so on until a key is missing, then a
     * separator, then the history entries and another separator if any exist, then the free-chat
     * label. With three phrases and two texts: 0-2 phrases, 3 separator, 4-5 history, 6 separator,
     * 7 free chat.
     */
    private void buildChatMenu() {

        fChatList.removeAllElements();

        int i = 0;
        String chatmsg = fStrings.getString("chat.1");
        while (chatmsg != null) {
            Popup.Label label = new Popup.Label(chatmsg);
            fChatList.add(label);
            i++;
            chatmsg = fStrings.getString("chat." + (i + 1));
        }

        fChatList.add(new Popup.Separator());
        ++i;

        if (fChatHistory.size() > 0) {
            // Left unchanged while the history is empty, so it stays 0 until the first free text
            // is sent.
            fChatHistoryIndex = i;
            for (String chat : fChatHistory.keySet()) {
                String orig = chat;
                // Labels longer than 20 characters are cut to 20 plus "..."; a 25-character text
                // shows its first 20. The full text is kept as the label's reference.
                if (chat.length() > 20)
                    chat = chat.substring(0, Math.min(chat.length(), 20)) + "...";
                Popup.Label item = new Popup.Label(chat, i, orig);
                fChatList.add(item);
                ++i;
            }

            fChatList.add(new Popup.Separator());
            ++i;
        }
        chatmsg = fStrings.getString("chat.freechat");
        fChatList.add(new Popup.Label(chatmsg));
        // Keeps free chat selected across rebuilds, since new history entries shift its index.
        if (fCurrentChatIdx == fFreeChatIdx)
            fCurrentChatIdx = i;
        fFreeChatIdx = i;
    }

}
