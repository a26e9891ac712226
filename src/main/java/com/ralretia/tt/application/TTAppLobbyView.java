/*
 * Runs the game lobby screen: it keeps live lists of connected players, buddies, ignored players
 * and open and closed tables, and turns UI action strings into lobby-client requests to create,
 * join, observe or resume games, manage contacts and ring players. The lobby client pushes data in
 * through tableChanged and the contact listeners. These replace the contents of the base Glazed
 * Lists under their write locks. Sorted, filtered pipelines built in createControlImpl carry the
 * changes to the list controls. Selection listeners store the chosen table, player, buddy or
 * ignored player in fields, and the enable checks and action handlers read them. The constructor
 * registers listeners and subscribes, init looks up controls and restores create-game settings
 * from TTAppPreferences, and shutdown disposes the lists and clears fIsRunning so later table
 * callbacks are dropped.
 */
package com.ralretia.tt.application;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventAssembler;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.matchers.Matcher;
import com.ralretia.ui.controls.EventSelectionModel;

import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.Popup;
import com.ralretia.ui.controls.StateButtonControl;
import com.ralretia.ui.controls.StaticTextControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.views.View;
import com.ralretia.applet.filters.TableFilter;
import com.ralretia.application.ui.filterators.LobbyPlayerNameFilterator;
import com.ralretia.application.ui.filterators.TableAndPlayersNamesFilterator;
import com.ralretia.client.ChatClient;
import com.ralretia.client.ContactChangeListener;
import com.ralretia.client.LobbyClient;
import com.ralretia.client.TableChangeListener;
import com.ralretia.game.BuddyList;
import com.ralretia.game.ContactList;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.steam.SteamClient;
import com.ralretia.tt.TTAccessRights;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.lobby.BuddyClientsTableFormat;
import com.ralretia.tt.application.lobby.IgnoredClientsTableFormat;
import com.ralretia.tt.application.lobby.LobbyClientShowMatchEditor;
import com.ralretia.tt.application.lobby.LobbyClientsTableFormat;
import com.ralretia.tt.application.lobby.PlayerSeatsCellRenderer;
import com.ralretia.tt.application.lobby.PlayerStatusCellRenderer;
import com.ralretia.tt.application.lobby.TableOptionsCellRenderer;
import com.ralretia.tt.application.lobby.TableVariantCellRenderer;
import com.ralretia.tt.application.lobby.TablesTableFormat;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.KarmaUtils;
import com.ralretia.ui.TextfieldMatcherEditor;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.controls.TableComparatorChooser;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.ui.renderers.PlayerCellRenderer;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.ralretia.views.ChatControlHandler;
import com.ralretia.views.KarmaCellRenderer;
import com.ralretia.views.LobbyClientList;
import com.ralretia.views.PBLobby;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import java.awt.Toolkit;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.TextEvent;
import com.ralretia.gamelib.event.TextListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.ralretia.ui.controls.ListSelectionModel;
import javax.swing.SwingUtilities;
import com.ralretia.gamelib.event.ListSelectionEvent;
import com.ralretia.gamelib.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives table and client snapshots as a TableChangeListener, double-clicks on the table lists
 * as an ActionListener, and edits of the chat and game-name fields as a TextListener; string
 * actions from the view framework arrive in the three-argument actionPerformed.
 */
public class TTAppLobbyView extends AbstractCreateGameView implements TableChangeListener, ActionListener, TextListener
{
    /** Name of the tab group for the right panel tabs  */
    public static final String RIGHT_TABS = "right.tabs";
    /** Name of the tab group for the left panel tabs  */
    public static final String LEFT_TABS  = "left.tabs";

	private static Logger log = LoggerFactory.getLogger(TTAppLobbyView.class);

    /** Prefix of the controls used to select the min players number  */
    private static final String PLAYERS_MIN_PREFIX = "players.min.";
    /** Prefix of the controls used to select the max players number  */
    private static final String PLAYERS_MAX_PREFIX = "players.max.";

    /**
     * Minimum gap in milliseconds between two rings that beep reacts to; a ring arriving 750 ms or
     * less after the last accepted one is ignored.
     */
    private static final int MIN_TIME_BEEPS = 750;

    private static final boolean PRESSED = true;
    private static final boolean RELEASED = !PRESSED;

    /** Layer for inactive tabs  */
    public static final int INACTIVE_TAB_LAYER 	= 1;
    /** Layer for active tabs  */
    public static final int ACTIVE_TAB_LAYER	= 2;

    /** Rightmost level for the lurkmode selection */
    private static final int LURK_MODE_MAX = 3;
    
    /** Flag to activate a tab  */
    public static final boolean ACTIVATE   = true;
    /** Flag to deactivate a tab  */
    public static final boolean DEACTIVATE = !ACTIVATE;

    private final Object fTableLock = new Object();
    /**
     * Monitor shared by shutdown and tableChanged so the running flag is read and cleared under
     * the same lock, keeping table updates off lists that shutdown is disposing.
     */
    private final Object fShutdown = new Object();

    /**
     * Own karma, set only when setPlayerInfo receives the local player's data;
     * increaseMinimumKarma will not raise the table requirement above its category.
     */
    private int fMyKarma;
    private long fLastBeep;
    /**
     * Time in milliseconds of the last ring accepted by beep, used for the MIN_TIME_BEEPS rate
     * limit.
     */
    private long fLastRing;
    /**
     * Cached copy of the player shown in the info panel, written by setPlayerInfo and setFindInfo
     * each time player data arrives.
     */
    private int fPlayerRank;
    private int fPlayerScore;
    private int fPlayerNbGames;
    private String fPlayerName;
    private String fPlayerLang;
	private String fPlayerTZ;
    private String fPlayerDate1;
    private String fPlayerDate2;
    private String fPlayerKarma;
    private Color fPlayerKarmaColor;
    private String fPlayerKarmaStars;
    private float fPlayerFrequency;
    private String fLastPlayedGame;
    private String fNextScheduledGame;

    /**
     * Indexed by the player's language code in setPlayerInfo; a code outside 0..2 shows an empty
     * language instead of throwing.
     */
    private String[] fLanguages = {"lang.en","lang.fr","lang.de"};

    private TextFieldControl   fGamePassTextField;
    private TextFieldControl   fGameNameTextField;
    private TextFieldControl   fFreeChat;
    private StateButtonControl fGameRankCheckbox;
    private StateButtonControl fGamePrivateCheckbox;
    private StateButtonControl fGamePrivateLabel;
    private StateButtonControl fGameNotFirst;
    private StateButtonControl fGameLurkableCards;
    private StaticTextControl  fGameBotsChoice;
    private StaticTextControl  fGameMinKarmaChoice;
    private StaticTextControl  fGameLurkModeChoice;
    private ButtonControl 	   fJoinButton;
    private ButtonControl 	   fObserveButton;
    private ButtonControl 	   fBuddyObserveButton;
    private ButtonControl 	   fRingButton;
    private ButtonControl 	   fSendButton;
    private ButtonControl 	   fGoButton;
    private StaticTextControl  fInfoName;
    private StaticTextControl  fInfoRank;
    private StaticTextControl  fInfoScore;
    private StaticTextControl  fInfoNbGames;
    private StaticTextControl  fInfoKarma;
    private StaticTextControl  fInfoLang;
	private StaticTextControl  fInfoTZ;
    private StaticTextControl  fInfoPlaytime;
    private StaticTextControl  fChatZone;
    protected ChatControlHandler fChatHandler;
    protected boolean          fResurrected;

    /**
     * Row filters keyed by the reference of each popup check item; displayRow looks every checked
     * and unchecked item up here.
     */
    private Map<String,TableFilter> fRowFilters = new HashMap<String,TableFilter>();
    private FilterPopupContent fFilterContent;

    /**
     * Buddy and ignored contacts, rewritten as a whole by BuddyListListener and IgnoreListListener
     * whenever the lobby client reports a contact change.
     */
    private EventList<BuddyList.Buddy> fBuddies = new BasicEventList<BuddyList.Buddy>();
    private EventList<BuddyList.Buddy> fIgnored = new BasicEventList<BuddyList.Buddy>();

    /**
     * Raw client snapshot from the latest tableChanged call; fClients combines it with the buddy
     * and ignore lists for the lobby player list.
     */
    private EventList<PBGame.Client> fRemoteClientList = new BasicEventList<PBGame.Client>();
    /**
     * LobbyClientList built over the three lists; initializeContactsLists also pushes buddy and
     * ignore changes through its publisher so player rows follow contact changes.
     */
    private EventList<PBLobby.LobbyClient> fClients = new LobbyClientList(fRemoteClientList, fBuddies, fIgnored);
    /** The player selected in the left panel list  */
	private PBGame.Player fSelectedPlayer;
	/**
	 * Buddy and ignored selections are kept apart from fSelectedPlayer so that switching back to a
	 * contact tab can request the info of that tab's last selection.
	 */
	private BuddyList.Buddy fSelectedBuddy;
	private BuddyList.Buddy fSelectedIgnored;

	private EventListControl fPlayersList;
	private EventListControl fBuddyList;
	private EventListControl fIgnoreList;

    /**
     * Tables accepting players versus closed ones; the open flag of tableChanged decides which
     * list a snapshot replaces.
     */
    private EventList<PBGame.Table> fOpenedTablesList = new BasicEventList<PBGame.Table>();
    private EventList<PBGame.Table> fClosedTablesList = new BasicEventList<PBGame.Table>();
	private EventListControl fOpenedTablesControl;
	private EventListControl fClosedTablesControl;
    /** The table selected in the table list  */
	private PBGame.Table fSelectedTable;
    /** The invite button from the invitation panel  */
	private Control fInviteButton;

    /**
     * Local player's id, compared against WWW ids to find the user's own row, seat or hot-swapped
     * place.
     */
    private int myid;

    /**
     * Local player's record, null until setPlayerInfo receives it; while null, canJoin and
     * canCreate return false and the newbie table filter keeps every table.
     */
    private PBGame.Player fMe;
    private UserAgentImpl agent;

	/**
	 * The controller is bound and every listener is registered before subscribe, so the first
	 * table and contact updates from the lobby client already find a receiver.
	 */
	public TTAppLobbyView(int myid, LobbyClient lobbyClient, Thread guiThread, TTAppLobbyController lobbyController,
			ChatClient chatClient, CreateGameViewConfig config) {
        super(config);
        setLobbyClient(lobbyClient, guiThread);

        this.myid = myid;
        this.agent = config.userAgent;
        lobbyController.setView(this);

        fChatHandler = new ChatControlHandler(this, chatClient);
        fChatHandler.setLoseFocusOnEnter(false);
        getLobbyClient().addBuddyListChangeListener(new BuddyListListener());
        getLobbyClient().addIgnoreListChangeListener(new IgnoreListListener());
        getLobbyClient().addTableChangeListener(this);

		getLobbyClient().subscribe();
	}

    /**
     * Eventlist controls get their model from the control name: lobby.list gets the player
     * pipeline, buddies.list and ignored.list the contact pipeline (the boolean picks the buddy
     * format), and the two table lists the table pipeline; an unknown eventlist name returns a
     * control with no model, and other control types go to the superclass.
     */
    @Override
    public Control createControlImpl(String type, String name, UIProperties props, UIProperties properties) {
        if (type.equalsIgnoreCase("eventlist")) {
        	// build the list control and its model according to the control name
        	EventListControl ctrl = new EventListControl(this, name, props, properties);
    		if (name.equals("lobby.list")) {
    			buildClientList(ctrl, fClients);
    		} else if (name.equals("buddies.list") || name.equals("ignored.list")) {
    			buildContactList(ctrl, name.equals("buddies.list") ? fBuddies : fIgnored, name.equals("buddies.list") ? true : false);
    		} else if (name.equals("opened.tables.list")) {
    			buildTableList(ctrl, fOpenedTablesList);
    		} else if (name.equals("closed.tables.list")) {
    			buildTableList(ctrl, fClosedTablesList);
    		}
            return ctrl;
        }
        return super.createControlImpl(type, name, props, properties);
    }
    
    /**
     * Runs after super.init has created the controls, so every getControlByName cast here assumes
     * the named control exists with that type. Settings are restored in dependent order: privacy,
     * bots, min then max players (each may adjust the other), then lurk mode, and finally the play
     * button state once the game name is set.
     */
    @Override
    public synchronized void init()
        throws IOException
    {
        Log.logDebug("TTAppLobbyView init");

		super.init();

		fPlayersList = (EventListControl) getControlByName("lobby.list");

		fOpenedTablesControl = (EventListControl) getControlByName("opened.tables.list");
		fOpenedTablesControl.addActionListener(this);
		fClosedTablesControl = (EventListControl) getControlByName("closed.tables.list");
		fClosedTablesControl.addActionListener(this);

		fBuddyList = (EventListControl) getControlByName("buddies.list");
		fIgnoreList = (EventListControl) getControlByName("ignored.list");

		fGamePassTextField = (TextFieldControl)getControlByName("createpass");
		fGameRankCheckbox = (StateButtonControl)getControlByName("create.ranked");
		fGamePrivateCheckbox = (StateButtonControl)getControlByName("create.private");
		fGamePrivateLabel = (StateButtonControl)getControlByName("create.private.label");
		fGameBotsChoice = (StaticTextControl)getControlByName("create.bots");
		fGameNameTextField = (TextFieldControl)getControlByName("createname");
		fGameNameTextField.addTextListener(this);
		fGameMinKarmaChoice = (StaticTextControl)getControlByName("create.minkarma");
		fGameLurkModeChoice = (StaticTextControl)getControlByName("create.lurkmode");
		fGameNotFirst = (StateButtonControl)getControlByName("create.notfirst");
		// Both option boxes start unchecked and are then overwritten by the stored preferences
		// further down.
		fGameNotFirst.setState(false);
		fGameLurkableCards = (StateButtonControl)getControlByName("create.nocards");
		fGameLurkableCards.setState(false);
		
		fSendButton = (ButtonControl)getControlByName("send");

		fJoinButton = (ButtonControl)getControlByName("join");
		fObserveButton = (ButtonControl)getControlByName("observe");
		fRingButton = (ButtonControl)getControlByName("ring");

		fInfoName = (StaticTextControl)getControlByName("infoname");
		fInfoRank = (StaticTextControl)getControlByName("inforank");
		fInfoScore = (StaticTextControl)getControlByName("infoscore");
		fInfoNbGames = (StaticTextControl)getControlByName("infonbgames");
		fInfoKarma = (StaticTextControl)getControlByName("infokarma");
		fInfoLang = (StaticTextControl)getControlByName("infolang");
		fInfoTZ = (StaticTextControl)getControlByName("infotz");
		fInfoPlaytime = (StaticTextControl)getControlByName("infoplaytime");

		fChatZone = (StaticTextControl)getControlByName("chatzone");

		// Must follow the lookup of fRingButton above, since disableContactButtons hides that
		// button.
		disableContactButtons();

		fFreeChat = (TextFieldControl)getControlByName("chattext");
		fFreeChat.addActionListener(this);
		fFreeChat.addTextListener(this);
        // Chat field gets the initial keyboard focus.
        hasFocus(fFreeChat);

		fJoinButton.setEnabled(false);
		fObserveButton.setEnabled(false);
		fRingButton.setEnabled(false);

		// Provisional karma label for category 0, replaced below by the stored minimum karma
		// category.
		fGameMinKarmaChoice.setText(KarmaUtils.getKarmaString(0));

		fGoButton = (ButtonControl)getControlByName("go");

		fInviteButton = getControlByName("invite");
		// The invitation button starts hidden; setInvitedPlayer later ties its visibility to
		// canInvite.
		fInviteButton.setVisible(false);

		fChatHandler.init();

		fFreeChat.setEnabled(true);
		fFreeChat.setVisible(true);

		TTAppPreferences preferences = TTAppPreferences.getInstance();

        fGamePassTextField.setText(preferences.getLastPrivateGamePassword());

        String login = preferences.getLogin();

        // Fills the game name, which fires the text listener registered above;
        // enablePlayButtonIfPossible tolerates this because fGoButton is already assigned by now.
        setDefaultGameName(login);

        fGameRankCheckbox.setState(preferences.getRanked());
        fGameLurkableCards.setState(preferences.getLurkableCards());
        fGameNotFirst.setState(preferences.getDoNotPlayFirst());

		setPrivateGame(preferences.getPrivateGame());

		fGameMinKarmaChoice.setText(KarmaUtils.getKarmaString(preferences.getMinimumKarmaCategory()));

		updateBotsChoiceControl(preferences.getBotsCount());

		// Min is applied before max so that setMaxPlayersLimit has the final word when the stored
		// values disagree.
		setMinPlayersLimit(preferences.getMinimumPlayers());

		setMaxPlayersLimit(preferences.getMaximumPlayers());

		displayLurkMode(preferences.getLurkMode());

		enablePlayButtonIfPossible();

		// Opens the join panel on the left and the lobby player list on the right by raising their
		// groups to the active layer.
		activateTab("join.tab", ACTIVATE);
		activateTab("lobby.tab", ACTIVATE);

		// Relies on fClients' pipeline already having been built during control creation, since it
		// forwards events to its publisher.
		initializeContactsLists();

		// No table is selected yet, so the table info panel starts empty and hidden.
		clearTableInfo();
	}

    /** Set the defatul name of new tables to the logged player name
     * @param login the logged player login name
     */
	public void setDefaultGameName(String login) {
		// A remembered table name wins; otherwise the localized "default.game.name" format or the
		// built-in "%s's game" gets the login, so login "user1" gives "user1's game".
		String name = TTAppPreferences.getInstance().getLastTableName();
		if (name == null || name.length() == 0) {
		    String format = getStrings().getProperty("default.game.name");
		    name = String.format(format == null ? "%s's game" : format, login);
		}
		fGameNameTextField.setText(name);
	}

	private void initializeContactsLists() {
		// Each contact list gets a listener that relays its change events through fClients'
		// publisher, so listeners on the combined player list are notified when buddies or ignored
		// players change even though fClients' own base clients did not.
		fBuddies.addListEventListener(new ListEventListener<BuddyList.Buddy>() {
			private ListEventAssembler<BuddyList.Buddy> updates =
				new ListEventAssembler<BuddyList.Buddy>(fBuddies, fClients.getPublisher());

			public void listChanged(ListEvent<BuddyList.Buddy> listChanges) {
				updates.forwardEvent(listChanges);
			}
		});

		fIgnored.addListEventListener(new ListEventListener<BuddyList.Buddy>() {
			private ListEventAssembler<BuddyList.Buddy> updates =
				new ListEventAssembler<BuddyList.Buddy>(fIgnored, fClients.getPublisher());

			public void listChanged(ListEvent<BuddyList.Buddy> listChanges) {
				updates.forwardEvent(listChanges);
			}
		});
	}

	/**
	 * Releases the list pipelines at shutdown; afterwards the lists must not receive further
	 * updates, which tableChanged ensures by checking fIsRunning.
	 */
	private void shutdownContactsLists() {
		fRemoteClientList.dispose();
		fClients.dispose();
		fBuddies.dispose();
		fIgnored.dispose();
	}

	/**
	 * Mirrors the lobby client's buddy list into fBuddies under its write lock. replaceAll with
	 * updates enabled matches old and new entries through the comparator, which returns 0 only for
	 * equal buddy ids.
	 */
	public class BuddyListListener implements ContactChangeListener {
		public void contactChanged(ContactList list) {
			fBuddies.getReadWriteLock().writeLock().lock();
			try {
				GlazedLists.replaceAll(fBuddies, Collections.<BuddyList.Buddy>list(list.elements()), true, new Comparator<BuddyList.Buddy>() {
					public int compare(BuddyList.Buddy o1, BuddyList.Buddy o2) {
						return o1.getBuddyId() == o2.getBuddyId() ? 0 : 1;
					}
				});
			} finally {
	    		fBuddies.getReadWriteLock().writeLock().unlock();
			}
		}
	}

	public class IgnoreListListener implements ContactChangeListener {
		public void contactChanged(ContactList list) {
			fIgnored.getReadWriteLock().writeLock().lock();
			try {
				GlazedLists.replaceAll(fIgnored, Collections.<BuddyList.Buddy>list(list.elements()), true, new Comparator<BuddyList.Buddy>() {
					public int compare(BuddyList.Buddy o1, BuddyList.Buddy o2) {
						return o1.getBuddyId() == o2.getBuddyId() ? 0 : 1;
					}
				});
			} finally {
	    		fIgnored.getReadWriteLock().writeLock().unlock();
			}
		}
	}

	/**
	 * Reloads the info panel when the lobby list selection changes. The condition is true whenever
	 * either the new or the stored selection is null, and otherwise only when the ids differ: with
	 * player 5 stored, selecting client 5 again does nothing, while selecting client 7 clears the
	 * panel and requests player 7.
	 */
	public class ClientListSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			PBLobby.LobbyClient selectedPlayer = null;
			if (e.getSource() instanceof EventSelectionModel) {
				@SuppressWarnings("unchecked")
				EventSelectionModel<PBLobby.LobbyClient> selectionModel = (EventSelectionModel<PBLobby.LobbyClient>) e.getSource();
	        	if (selectionModel.getSelected().size() > 0) {
					Object selectedObject = selectionModel.getSelected().get(0);
					if (selectedObject instanceof PBLobby.LobbyClient) {
						selectedPlayer = (PBLobby.LobbyClient) selectedObject;
					}
	        	}
			}
			// We reload the player infos in two case:
			// - we remove the selection (selectedPlayer == null) but it was not before
			// - we select a player (selectedPlayer != null) and it changes
			boolean update = ( ((selectedPlayer == null) || (fSelectedPlayer == null))
							    || (selectedPlayer != null)
							       && (fSelectedPlayer != null)
							       && (selectedPlayer.getClient().getId() != fSelectedPlayer.getWWWId()));
			if (update) {
		        clearPlayerInfo();
				if (selectedPlayer != null) {
					selectPlayer(selectedPlayer.getClient().getPlayer());
				}
			}
		}

	}

	/**
	 * Same reload rule as the lobby list, applied to the buddy or ignored tab chosen by the
	 * constructor flag. It stores the new selection in fSelectedBuddy or fSelectedIgnored and asks
	 * for the contact's info by id. It leaves fSelectedPlayer unchanged, so the info that arrives
	 * fills the panel.
	 */
	public class ContactListSelectionListener implements ListSelectionListener {
		private final boolean buddyList;

		public ContactListSelectionListener(boolean buddy) {
			buddyList = buddy;
		}

		public void valueChanged(ListSelectionEvent e) {
			BuddyList.Buddy selectedBuddy = null;
			if (e.getSource() instanceof EventSelectionModel) {
				@SuppressWarnings("unchecked")
				EventSelectionModel<BuddyList.Buddy> selectionModel = (EventSelectionModel<BuddyList.Buddy>) e.getSource();
	        	if (selectionModel.getSelected().size() > 0) {
					Object selectedObject = selectionModel.getSelected().get(0);
					if (selectedObject instanceof BuddyList.Buddy) {
						selectedBuddy = (BuddyList.Buddy) selectedObject;
					}
	        	}
			}
			// We reload the player infos in two case:
			// - we remove the selection (selectedPlayer == null) but it was not before
			// - we select a player (selectedPlayer != null) and it changes
			BuddyList.Buddy previous = (buddyList ? fSelectedBuddy : fSelectedIgnored);
			boolean update = ( ((previous == null) || (selectedBuddy == null))
							    || (previous != null)
							       && (selectedBuddy != null)
							       && (previous.getBuddyId() != selectedBuddy.getBuddyId()));
			if (update) {
		        clearPlayerInfo();
				if (buddyList) {
					fSelectedBuddy = selectedBuddy;
				} else {
					fSelectedIgnored = selectedBuddy;
				}
				if (selectedBuddy != null) {
					findPlayer(selectedBuddy.getBuddyId());
				}
			}
		}

	}

	/**
	 * Contact buttons are disabled on every selection change and come back only when
	 * updateContactButtons runs for the player info that arrives later.
	 */
	private synchronized void setSelectedPlayer(PBGame.Player player) {
		disableContactButtons();
		fSelectedPlayer = player;
	}

	/**
	 * Visibility of the invitation panel and button follows canInvite, which returns false, so
	 * both stay hidden.
	 */
	private void setInvitedPlayer(PBGame.Player player) {
		final boolean canInvite = canInvite();
		setGroupVisible("invitation_panel", canInvite);
		fInviteButton.setVisible(canInvite);
	}

	private boolean canInvite() {
		return false;
	}

	/**
	 * Only sends a request and returns nothing; the info panel is filled separately when
	 * setPlayerInfo receives the player's data.
	 */
	private void findPlayer(int id) {
		getLobbyClient().askForPlayerInfo(id);
	}

	private void shutdownTablesLists() {
		fOpenedTablesList.dispose();
		fClosedTablesList.dispose();
	}

	/**
	 * Update the table list.
	 * @param tables new table list
	 */
	private void updateTableList(final List<PBGame.Table> tables, EventList<PBGame.Table> tablesList) {
		tablesList.getReadWriteLock().writeLock().lock();
		try {
			List<PBGame.Table> filteredTables = Lists.newArrayList(Iterables.filter(tables, new Predicate<PBGame.Table>() {
				public boolean apply(PBGame.Table input) {
					return MapSettings.valueOf(input.getGameData()) != null;
				}
			}));
    		GlazedLists.replaceAll(tablesList, filteredTables, true);
		} catch (IndexOutOfBoundsException ie) {
			log.error("exception",ie);
			return;
		} catch (Exception e) {
			log.error("exception",e);
			return;
		} finally {
    		tablesList.getReadWriteLock().writeLock().unlock();
		}
	}

    /** Build the table list. Called by the UI creation mechanism. Leave the list in an
     *   empty state but ready to be filled by essential table and game description
     * received from the middleware.
     */
    private void buildTableList(EventListControl ctl, EventList<PBGame.Table> list)
    {
		list.getReadWriteLock().writeLock().lock();
		try {
			SortedList<PBGame.Table> sortedList = new SortedList<PBGame.Table>(list, new Comparator<PBGame.Table>() {
				public int compare(PBGame.Table o1, PBGame.Table o2) {
					String name1 = o1.getName();
					String name2 = o2.getName();
					// Newbies game is always listed first
					if (name1.equalsIgnoreCase("newbies_game")) {
						return -1;
					}
					if (name2.equalsIgnoreCase("newbies_game")) {
						return 1;
					}
					return String.CASE_INSENSITIVE_ORDER.compare(name1, name2);
				}
			});
			FilterList<PBGame.Table> newbiesFilteredList =
				new FilterList<PBGame.Table>(sortedList, new Matcher<PBGame.Table>() {
					public boolean matches(PBGame.Table item) {
			    		boolean keep = true;
			    		if (fMe != null) {
				    		// Once the local player is known, non-newbie tables always stay and
				    		// newbie tables stay only for players with 20 games or fewer; at 21
				    		// games they are hidden.
				    		keep = !item.getForNewbies() || fMe.getNbGames() <= 20 && item.getForNewbies();
			    		}
						return keep;
					}
				});
			FilterList<PBGame.Table> filteredList =
				new FilterList<PBGame.Table>(newbiesFilteredList, new TextfieldMatcherEditor<PBGame.Table>(
						(TextFieldControl) getControlByName("table_name_search"),
						new TableAndPlayersNamesFilterator()));

			// Single selection, so TablesListSelectionListener always deals with at most one
			// table.
			ListSelectionModel selmodel = new EventSelectionModel<PBGame.Table>(filteredList);
			selmodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			selmodel.addListSelectionListener(new TablesListSelectionListener());

			TablesTableFormat format = new TablesTableFormat(fStrings);
			ctl.setModel(new EventListModel<PBGame.Table>(filteredList, format), selmodel);

			// Model columns 1 to 3 are drawn by custom renderers for variant, seats and options;
			// column 0 uses the control's default drawing.
			ctl.setModelColumnRenderer(1,new TableVariantCellRenderer(ctl));
			ctl.setModelColumnRenderer(2,new PlayerSeatsCellRenderer(ctl));
			ctl.setModelColumnRenderer(3,new TableOptionsCellRenderer(ctl));

			// Header clicks re-sort through the SortedList; columnClicked then asks for an initial
			// sort on model column 1.
			TableComparatorChooser<PBGame.Table> chooser =
				TableComparatorChooser.install(ctl, sortedList, TableComparatorChooser.SINGLE_COLUMN, format);

			chooser.columnClicked(1, 1, false, false);

			ctl.setVisible(true);
		} finally {
    		list.getReadWriteLock().writeLock().unlock();
		}
    }

    /**
     * Shows the translated mode and hides the arrow that would leave the 0..LURK_MODE_MAX range:
     * at 0 "previous" is hidden, at 3 "next" is hidden.
     */
    private void displayLurkMode(int lurkMode) {
    	String text = lurkModeToString(lurkMode);
		fGameLurkModeChoice.setText(text);
		getControlByName("previous.lurkmode").setVisible(lurkMode != 0);
		getControlByName("next.lurkmode").setVisible(lurkMode != LURK_MODE_MAX);
	}

    /** From a value of the lurk mode selector, compute the equivalent translated text
     * @param lurkMode selector value (0 ... LURK_MODE_MAX)
     * @return string
     */
	private String lurkModeToString(int lurkMode) {
		// Two-step lookup: the mode picks a key from the UI properties, and that key is then
		// translated, so mode 2 reads "create.lurkmode.default.2" from fUI before looking up the
		// text.
		String indexToKey = String.format("create.lurkmode.default.%d", lurkMode);
    	String key = fUI.getString(indexToKey);
    	String text = fStrings.getString(key);
		return text;
	}

    /** Switch private / public game flag
     * @param privateGame new status
     */
	private void setPrivateGame(boolean privateGame) {
		// The password field is enabled and shown only for private games, so a public game never
		// exposes the password field.
		fGamePrivateCheckbox.setState(privateGame);
		fGamePrivateLabel.setState(privateGame);
		fGamePassTextField.setEnabled(privateGame);
		fGamePassTextField.setVisible(privateGame);
	}

	private void updateBotsChoiceControl(int max) {
		// No bots shows "-", any other count shows the number, so 2 gives "2".
		String text = (max == 0) ? "-" : String.format("%d", max);
		getGameBotsChoice().setText(text);
	}
	
	protected StaticTextControl getGameBotsChoice() {
		// Looks the control up on first use, so it also works when the bots count is updated
		// before init has assigned the field.
		if (fGameBotsChoice == null) {
			fGameBotsChoice = (StaticTextControl)getControlByName("create.bots");
		}
		return fGameBotsChoice;
	}

	/**
	 * For another player, each add button is enabled only when the player is not already in that
	 * list and each remove button only when they are; observe also needs the buddy to be at a
	 * known table. For the local player every contact button is disabled.
	 */
	private void updateContactButtons(int clientId) {
		if (clientId != myid) {
			boolean isBuddy = isBuddy(clientId);
			boolean isIgnored = isIgnore(clientId);

			setControlEnable("buddy.add", !isBuddy);
			setControlEnable("ignored.add", !isIgnored);
			setControlEnable("buddy.remove", isBuddy);

			setControlEnable("buddy.observe", isBuddy && canObserveBuddy(clientId));
			setControlEnable("ignored.remove", isIgnored);

			fRingButton.setVisible(canRing());
			fRingButton.setEnabled(canRing());
		} else {
			disableContactButtons();
		}
	}

	/**
	 * Also hides the ring button; updateContactButtons brings it back when canRing allows it.
	 */
	private void disableContactButtons() {
		setControlEnable("buddy.add", false);
		setControlEnable("ignored.add", false);
		setControlEnable("buddy.remove", false);
		setControlEnable("buddy.observe", false);
		setControlEnable("ignored.remove", false);

		fRingButton.setVisible(false);
	}

	/**
	 * A missing control is logged, not thrown, so a layout without one of the contact buttons
	 * still works.
	 */
	private void setControlEnable(String name, boolean enable) {
		Control control = getControlByName(name);
		if (control != null) {
			control.setEnabled(enable);
		} else {
			log.error("Control not found {}", name);
		}
	}

    public void contentRelease() {
	}

    public String getUIFile(double fontScaleRatio) {
        // Ratios of 1.5 and above load the large-font layout: 1.5 gives "lobby_largefonts", 1.25
        // gives "lobby".
        return getUIFile(fontScaleRatio >= 1.5 ? "lobby_largefonts" : "lobby");
    }

    public String getMessageFile() {
        return getMessageFile("lobby");
    }

    /**
     * The superclass sees each action first; if it consumes the event nothing more happens.
     * Otherwise the action string picks a branch, and unmatched actions go to the superclass again
     * in the final else.
     */
    @Override
    public void actionPerformed(Object source, String action, InputEvent event)
    {
    	System.out.println("got acp: " + action);

        if (action == null) return;

		super.actionPerformed(source, action, event);
		if (event != null && event.isConsumed()) {
			return;
		}

        // Creating a table stores its name, and for private games its password, in the
        // preferences. A public game always gets an empty password. Then the game is created and
        // the superclass is told to go online.
        if (action.equals("go") && (canGo()))
        {
            String tablename =  fGameNameTextField.getText();

            TTAppPreferences.getInstance().setLastTableName(tablename);

			String password =  fGamePassTextField.getText();
			if (!fGamePrivateCheckbox.getState()) {
				password="";
			} else {
                TTAppPreferences.getInstance().setLastPrivateGamePassword(password);
			}

			MapSettings map = getSelectedGame();
            int botsinvited = TTAppPreferences.getInstance().getBotsCount();

			createOnlineGame(map, tablename, password, botsinvited);

            super.actionPerformed(source, "go_online", event);
        } else if (action.equals("join") && (canJoin()))
        {
        	int result = -1;
    		PBGame.Table tdesc = fSelectedTable;
		    Integer id = tdesc.getId();
            if (id != null && tdesc != null) {
				// a resumed game is rejoined by resurrecting it
				if (tdesc.getPrivate() && tdesc.getName().equals("Resumed Game")) {
					try {
						getLobbyClient().resurrectNow(PBGame.PlayerPreferences.getDefaultInstance());
						return;
					} catch (Exception e) {
						log.error("Resurrect error {}", e);
					}
				}
                boolean resurrect = false;
                // A seat marked hot-swapped with the local player's id means the player is coming
                // back to their own game, so no password is asked and fResurrected records it.
                for (int j = 0; j < tdesc.getPlayersCount(); j++) {
                    if (tdesc.getPlayers(j).getHotSwapped() &&
                       tdesc.getPlayers(j).getWWWId() == myid ) {
                        resurrect = true;
                        fResurrected = true;
                        break;
                    }
                }
				// Private tables the player is not returning to open the password dialog instead;
				// the join is finished by the "dialog.joinprivategame.ok" action.
				if (tdesc.getPrivate() && !resurrect) {
                    askPasswordForPrivateGame();
					return;
				} else {
					try {
						String pass= "";
						getLobbyClient().selectTable(id, pass, PBGame.PlayerPreferences.getDefaultInstance());
						result = 1;
					} catch (Exception e) {
						result = -1;
					}
				}
			}

			Log.logDebug("result: " + result);

			if (result <= 0) {
				Log.logDebug("result: " + result);
				internalAlert(-result,null);
			} else {
	            super.actionPerformed(source, action, event);
			}
		} else if (action.equals("dialog.joinprivategame.ok")) {
            // Hides the dialog, remembers the typed password for next time and sends the join for
            // the still-selected table.
            String password = finishAskPasswordForPrivateGame();
            TTAppPreferences.getInstance().setLastPrivateGamePassword(password);
            {
            	Integer id = fSelectedTable.getId();
            	getLobbyClient().selectTable(id, password, PBGame.PlayerPreferences.getDefaultInstance());
            }
        } else if (action.equals("buddy.observe"))
        {
            // Looks up the table the selected buddy is at and observes it only if it allows
            // lurkers; any exception, including a null buddy selection, shows alert code 1.
            try {
                Integer id = getObserveBuddy(fSelectedBuddy.getBuddyId());
        		PBGame.Table tdesc = getTable(id);
        		if (id != null && tdesc != null) {
        			if (tdesc.getLurkable()) {
        				getLobbyClient().observeTable(id);
        			}
        		}
            }
            catch (Exception e) {
                internalAlert(1,null);
            }
        } else if (action.equals("observe") && (canObserve()))
        {
            try {
            	Integer id = fSelectedTable.getId();
				getLobbyClient().observeTable(id);
            }
            catch (Exception e) {
                internalAlert(1,null);
            }
			finally {
				// Wakes any thread waiting on this view's monitor after an observe attempt,
				// whether or not it succeeded.
				synchronized (this) {
					notifyAll();
				}
			}
		} else if (action.equals("resume"))
        {
            // Goes online first, then looks in the closed tables for one not accepting players
            // where the local player's seat is hot-swapped. It rejoins that table with an empty
            // password if found, and otherwise asks the server to resurrect the game.
            super.actionPerformed(source, "go_online", event); // the game he sits at again
            boolean hotswap=false;
            Integer id=null;

        	for (PBGame.Table tdescloc : fClosedTablesList) {
        		id = tdescloc.getId();
        		if (!tdescloc.getAcceptPlayers()) {
        			for (int j=0;j<tdescloc.getPlayersCount();j++) {
        				if (tdescloc.getPlayers(j).getHotSwapped() &&  tdescloc.getPlayers(j).getWWWId()==myid) { hotswap = true; break; }
        			}
        		}
        		// Stops at the first matching table, so id holds that table's id when hotswap is
        		// true.
        		if (hotswap) break;
        	}
            if (hotswap) {
            	try {
            		getLobbyClient().selectTable(id, "", PBGame.PlayerPreferences.getDefaultInstance());
            	}
            	catch (Exception e) {
            		log.error("selectTable failed.", e);
            		internalAlert(1,null);
            	}
            } else {
            	try {
            		getLobbyClient().resurrectNow(PBGame.PlayerPreferences.getDefaultInstance());
            	}
            	catch (Exception e) {
            		log.error("resurrect failed.", e);
					internalAlert(1,null);

            	}
            }
		} else if (action.startsWith("chat."))
        {
            fChatHandler.actionPerformed(source, action, event);
		} else if (action.equals("create.private") && (canCreate()))
        {
        	// The source is assumed to be the checkbox itself, and its new state drives the
        	// password field.
        	Log.logDebug("createPrivate : " + fGamePrivateCheckbox.getState());
            StateButtonControl checkbox = (StateButtonControl) source;
        	
            boolean privateGame = checkbox.getState();
            setPrivateGame(privateGame);
		} else if (action.startsWith(PLAYERS_MIN_PREFIX))
        {
            // The player count is the suffix of the action name, so "players.min.3" sets the
            // minimum to 3; a non-numeric suffix throws NumberFormatException.
            Integer min = Integer.valueOf(action.substring(PLAYERS_MIN_PREFIX.length()));

            setMinPlayersLimit(min);

		} else if (action.startsWith(PLAYERS_MAX_PREFIX))
        {
            Integer max = Integer.valueOf(action.substring(PLAYERS_MAX_PREFIX.length()));

            setMaxPlayersLimit(max);

		} else if (action.endsWith(".tab")) {
			// Any action ending in ".tab" is treated as a tab click, so its source must be a
			// ButtonControl.
			tabPressed((ButtonControl) source);
		} else if (action.equals("create.more.minkarma")) {
            increaseMinimumKarma();
        } else if (action.equals("create.less.minkarma")) {
            decreaseMinimumKarma();
        } else if (action.equals("create.more.bots")) {
            increaseNbBots();
        } else if (action.equals("create.less.bots")) {
        	decreaseNbBots();
        } else if (action.equals("next.lurkmode")) {
			nextLurkMode();
		} else if (action.equals("previous.lurkmode")) {
			previousLurkMode();
		} else if (action.equals("buddy.add")) {
			addToContacts(fSelectedPlayer);
		} else if (action.equals("buddy.remove")) {
			removeFromContacts(fSelectedBuddy);
		} else if (action.equals("ignored.add")) {
			addToIgnoredContacts(fSelectedPlayer);
		} else if (action.equals("ignored.remove")) {
			removeFromIgnoredContacts(fSelectedIgnored);
		} else if (action.equals("ring")) {
	        // canRing checks again that a player is selected and the lobby tab is active before
	        // the ring request is sent.
	        if (canRing()) {
	            getLobbyClient().ring(fSelectedPlayer.getWWWId());
	        }
		} else if (source == fGameNotFirst) {
			TTAppPreferences.getInstance().setDoNotPlayFirst(fGameNotFirst.getState());
		} else if (source == fGameLurkableCards) {
			TTAppPreferences.getInstance().setLurkableCards(fGameLurkableCards.getState());
		} else if (source == fGameRankCheckbox) {
			TTAppPreferences.getInstance().setRanked(fGameRankCheckbox.getState());
		} else {
			super.actionPerformed(source, action, event);
		}
    }

    /** Request the middleware to add the given player to the contact list
     * @param selectedPlayer The player to be added to the contact list
     */
	private void addToContacts(PBGame.Player selectedPlayer) {
		getLobbyClient().unsubscribe();
		int playerID = selectedPlayer.getWWWId();
		setControlEnable("buddy.add", false);
		getLobbyClient().addBuddy(playerID, selectedPlayer.getName());
		getLobbyClient().subscribe();
	}

    /** Request the middleware to add the given player to the ognore list
     * @param selectedPlayer The player to be added to the ignore list
     */
	private void addToIgnoredContacts(PBGame.Player selectedPlayer) {
		getLobbyClient().unsubscribe();
		setControlEnable("ignored.add", false);
		int playerID = selectedPlayer.getWWWId();
		getLobbyClient().addIgnore(playerID, selectedPlayer.getName());
		getLobbyClient().subscribe();
	}

    /** Request the middleware to remove the given player from the contact list
     * @param selectedPlayer The player to be removed from the contact list
     */
	private void removeFromContacts(BuddyList.Buddy selectedPlayer) {
		getLobbyClient().unsubscribe();
		setControlEnable("buddy.remove", false);
		int playerID = selectedPlayer.getBuddyId();
		getLobbyClient().removeBuddy(playerID);
		getLobbyClient().subscribe();
	}

    /** Request the middleware to remove the given player from the ignore list
     * @param selectedPlayer The player to be removed from the ignore list
     */
	private void removeFromIgnoredContacts(BuddyList.Buddy selectedPlayer) {
		getLobbyClient().unsubscribe();
		setControlEnable("ignored.remove", false);
		int playerID = selectedPlayer.getBuddyId();
		getLobbyClient().removeIgnore(playerID);
		getLobbyClient().subscribe();
	}

	/**
	 * The stored mode is the source of truth; at LURK_MODE_MAX nothing changes, otherwise the
	 * display updates before the new value is saved.
	 */
	private void nextLurkMode() {
		TTAppPreferences preferences = TTAppPreferences.getInstance();
		int lurkmode = preferences.getLurkMode();
		if (lurkmode < LURK_MODE_MAX) {
			lurkmode++;
			displayLurkMode(lurkmode);
			preferences.setLurkMode(lurkmode);
		}
	}

	/**
	 * Mirror of nextLurkMode with a floor of 0.
	 */
	private void previousLurkMode() {
		TTAppPreferences preferences = TTAppPreferences.getInstance();
		int lurkmode = preferences.getLurkMode();
		if (lurkmode > 0) {
			lurkmode--;
			displayLurkMode(lurkmode);
			preferences.setLurkMode(lurkmode);
		}
	}

    /** Set the min players limit, update controls to match
     * @param min the new min players limit
     */
	private void setMinPlayersLimit(int min) {
		if (getSelectedGame().getMaxPlayers() < min) {
			pushMessage("toomuchplayer");
			min = getSelectedGame().getMaxPlayers();
		}

		TTAppPreferences preferences = TTAppPreferences.getInstance();
		preferences.setMinimumPlayers(min);

		updatePlayersCountControls(min, PLAYERS_MIN_PREFIX);

		int max = preferences.getMaximumPlayers();
		if (max < min) {
		    preferences.setMaximumPlayers(min);
		    updatePlayersCountControls(min, PLAYERS_MAX_PREFIX);
		}
	}

    /** Set the max players limit, update controls to match
     * @param max the new max players limit
     */
	private void setMaxPlayersLimit(int max) {
		if (getSelectedGame().getMaxPlayers() < max) {
			pushMessage("toomuchplayer");
			max = getSelectedGame().getMaxPlayers();
		}

		TTAppPreferences preferences = TTAppPreferences.getInstance();
		preferences.setMaximumPlayers(max);

		updatePlayersCountControls(max, PLAYERS_MAX_PREFIX);

		int min = preferences.getMinimumPlayers();
		if (max < min) {
		    preferences.setMinimumPlayers(max);
            updatePlayersCountControls(max, PLAYERS_MIN_PREFIX);
        }
	}

    /** Update the players count controls to the new limit, and check the controls with a index <=limit
     * @param limit the new limit
     * @param namePrefix control names prefix
     */
	private void updatePlayersCountControls(int limit, String namePrefix)
    {
		// Controls prefix1 to prefix5 must exist as state buttons, and groups with the same names
		// must exist. With limit 3, entries 1 to 3 are shown and checked and 4 and 5 are hidden
		// and unchecked.
		for (int i = 1; i <= 5; i++) {
			String group = String.format("%s%d", namePrefix, i);
			setGroupVisible(group, i <= limit);
		}

		for (int i = 1; i <= 5; i++) {
			StateButtonControl button = (StateButtonControl) getControlByName(String.format("%s%d", namePrefix, i));
			button.setState(i <= limit);
		}

		// The seat label is built from the stored preferences, not from limit, so callers must
		// save their new value before calling this, as both setters do.
		TTAppPreferences preferences = TTAppPreferences.getInstance();
		StaticTextControl label = (StaticTextControl) getControlByName("players.seats.label");
	
		int min = preferences.getMinimumPlayers();
		int max = preferences.getMaximumPlayers();
		String seats = tableSeatsToString(min, max);
		label.setText(seats);
	}

    /** From a min and max limits, return the translated text imformin on player numbers
     * @param min min limit
     * @param max max limit
     * @return equivalent string
     */
	private String tableSeatsToString(int min, int max) {
		// Equal limits use the single-count format and different ones the range format; both
		// formats receive min and max, so 2 and 4 fill "players.seats.limits" with 2 and 4.
		String format = fStrings.getString(min == max ? "players.seats.count" : "players.seats.limits");
		String seats = String.format(format, min, max);
		return seats;
	}

	/**
	 * After a new game is chosen, the stored player and bot limits are cut down to what that game
	 * allows.
	 */
	@Override
    protected void selectGame(int game)
    {
    	super.selectGame(game);
    	
    	enforceMaxPlayers();
    	updateMaxBots(getMaxBotsCount());
	}

    /** If the currently selected game has a lower max players limit, reset this limit
     */
	private void enforceMaxPlayers() {
    	// Only lowers the max; for a 3-player game with a stored max of 5, setMaxPlayersLimit(3)
    	// also pulls the min down if needed.
    	int maxPlayers = getSelectedGame().getMaxPlayers();

    	TTAppPreferences preferences = TTAppPreferences.getInstance();
		if (preferences.getMaximumPlayers() > maxPlayers)
		{
			setMaxPlayersLimit(maxPlayers);
		}		
	}

	private void updateMaxBots(int maxBots) {
		TTAppPreferences preferences = TTAppPreferences.getInstance();
		if (preferences.getBotsCount() > maxBots) {
			setBotsCount(maxBots);
		}	
	}

	/**
	 * Saves the count and refreshes its label together so they cannot disagree.
	 */
	private void setBotsCount(int botsCount) {
		TTAppPreferences.getInstance().setBotsCount(botsCount);
		updateBotsChoiceControl(botsCount);
	}

	/**
	 * Bots fill the seats other than the creator's, so a 4-player game allows at most 3 bots.
	 */
	private void increaseNbBots() {
		int count = TTAppPreferences.getInstance().getBotsCount();
		if (getMaxBotsCount() > count) {
			count++;
			setBotsCount(count);
		}
	}

	private void decreaseNbBots() {
		int count = TTAppPreferences.getInstance().getBotsCount();
		if (0 < count) {
			count--;
			setBotsCount(count);
		}
	}

	private int getMaxBotsCount() {
		return getSelectedGame().getMaxPlayers() - 1;
	}

	/**
	 * A negative own karma blocks any raise, and the requirement never goes above the player's own
	 * karma category: with own category 2 and a requirement of 2, nothing changes.
	 */
	private void increaseMinimumKarma() {
		int minimumKarma = TTAppPreferences.getInstance().getMinimumKarmaCategory();
		if (fMyKarma >= 0 && KarmaUtils.findKarmaCategory(fMyKarma) > minimumKarma) {
			minimumKarma++;
			setMinimumKarmaCategory(minimumKarma);
		}
	}

	private void setMinimumKarmaCategory(int minimumKarmaCategory) {
		TTAppPreferences.getInstance().setMinimumKarmaCategory(minimumKarmaCategory);
		fGameMinKarmaChoice.setText(KarmaUtils.getKarmaString(minimumKarmaCategory));
	}

	/**
	 * The requirement never drops below category 0.
	 */
	private void decreaseMinimumKarma() {
		int minimumKarmaCategory = TTAppPreferences.getInstance().getMinimumKarmaCategory();
		if (minimumKarmaCategory > 0) {
			minimumKarmaCategory--;
			setMinimumKarmaCategory(minimumKarmaCategory);
		}
	}

	/**
	 * Clicking the already active tab does nothing. For each tab group the button belongs to, all
	 * tabs of that side are lowered first; a right-side tab also refreshes the info panel for its
	 * own last selection, or clears it. Finally the button's own group is raised to the active
	 * layer.
	 */
	public void tabPressed(ButtonControl tab) {
		if (tab.getLayer() == ACTIVE_TAB_LAYER) {
			return;
		}
		Vector<String> groups = tab.getGroups();
		for (String group : groups) {
			if (group.equals(LEFT_TABS)) {
				deactivateTabs(LEFT_TABS);
			} else if (group.equals(RIGHT_TABS)) {
				deactivateTabs(RIGHT_TABS);
				if ("lobby.tab".equals(tab.getName())) {
					selectPlayer(fSelectedPlayer);
				} else if ("buddies.tab".equals(tab.getName()) && fSelectedBuddy != null) {
					findPlayer(fSelectedBuddy.getBuddyId());
				} else if ("ignored.tab".equals(tab.getName()) && fSelectedIgnored != null) {
					findPlayer(fSelectedIgnored.getBuddyId());
				} else {
					clearPlayerInfo();
				}
			}
		}
		String group = tab.getGroup();
		activateTab(group, ACTIVATE);
	}

	/**
	 * Every control in the tab group names the group of its own tab, and that group is lowered to
	 * the inactive layer.
	 */
	private void deactivateTabs(String tabsGroup) {
		List<Control> tabs = getGroup(tabsGroup);
		for (Control tab : tabs) {
			String group = tab.getGroup();
			activateTab(group, DEACTIVATE);
		}
	}

	/**
	 * Activation only switches layers; which groups are drawn on top is left to the layer system.
	 */
	public void activateTab(String tab, boolean show) {
		if (show) {
			log.debug("activating tab {}", tab);
		}

		String group = tab;
		setGroupLayer(group, show ? ACTIVE_TAB_LAYER : INACTIVE_TAB_LAYER);
	}

	/**
	 * Controls already on the target layer are skipped, so only controls whose layer actually
	 * changes are passed to changeLayer.
	 */
	private void setGroupLayer(String group, int layer) {
		List<Control> controls = getGroup(group);
		for (Control control : controls) {
			if (layer != control.getLayer()) {
				changeLayer(control, layer);
			}
		}
	}

	/**
	 * Holds fShutdown while the lists are disposed and fIsRunning is cleared, so a tableChanged
	 * call cannot read the flag during that time.
	 */
	@Override
	public void shutdown() {
		synchronized (fShutdown) {
			shutdownContactsLists();
			shutdownTablesLists();
			fIsRunning = false;
			super.shutdown();
		}
	}

	@Override
    public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
    }

	/**
	 * Once the view has stopped, updates are ignored. Otherwise the tables replace the open or
	 * closed list as the flag says, and the clients replace the player snapshot; the method
	 * returns true in both cases.
	 */
	public boolean tableChanged(int nbTables, final boolean open, final List<PBGame.Table> tables, List<PBGame.Client> clients) {
		synchronized (fShutdown) {
			if (!fIsRunning) {
				return true;
			}
		}

		updateTableList(tables, open ? fOpenedTablesList : fClosedTablesList);
		updateClientList(clients);
		return true;
	}

	/**
	 * Reads the single selected table, or null when the selection is cleared, and refreshes the
	 * info panel and the join and observe buttons.
	 */
	public class TablesListSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			PBGame.Table selectedTable = null;
			if (e.getSource() instanceof EventSelectionModel) {
				@SuppressWarnings("unchecked")
				EventSelectionModel<PBGame.Table> selectionModel = (EventSelectionModel<PBGame.Table>) e.getSource();
	        	if (selectionModel.getSelected().size() > 0) {
					Object selectedObject = selectionModel.getSelected().get(0);
					if (selectedObject instanceof PBGame.Table) {
						selectedTable = (PBGame.Table) selectedObject;
					}
	        	}
			}
			// Reload the selected table information
			setSelectedTable(selectedTable);
			updateJoinObserveButtons();
		}
	}

	private void setSelectedTable(PBGame.Table selectedTable) {
		fSelectedTable = selectedTable;
		setTableInfo(selectedTable);
	}

	/**
	 * A null table clears the panel. Otherwise player names fill slots 0 to 4 with blanks after
	 * the last seated player. Seat 0 always shows as taken, the other seated players as taken, and
	 * seats from the player count up to the table maximum get the free-seat icons. A table with 2
	 * players and 4 seats shows seats 0 and 1 taken and seats 2 and 3 free.
	 */
	public synchronized void setTableInfo(PBGame.Table table) {
		if (table == null) {
			clearTableInfo();
			return;
		}

        // table name
        setControlText((TextControl) getControlByName("table.info.name"), table.getForNewbies() ? fStrings.getString("newbies_game") : table.getName());

        // taken players logins
		int index;
		for (index = 0; index < table.getPlayersCount(); index++) {
			PBGame.Player player = table.getPlayers(index);
			String name = player.getName();
			setTablePlayerLabelControl(index, name);
		}
		for (; index < 5; index++) {
			String name = null;
			setTablePlayerLabelControl(index, name);
		}

		// seats icons
		showTakenSeatIcon(0, true);
		for (index = 1; index < table.getPlayersCount() ; index++) {
			showTakenSeatIcon(index, true);
			showMinSeatIcon(index, false);
			showMaxSeatIcon(index, false);
		}
		for (; index < table.getMaxPlayers(); index++) {
			showTakenSeatIcon(index, false);
			showMinSeatIcon(index, false);
			showMaxSeatIcon(index, true);
		}

		// players count
		TTPB.TTGameData gameData = table.getGameData().getExtension(TTPB.TTGameData.ttGameData);
		int min = gameData.getMinPlayer();
		int max = gameData.getMaxPlayer();
		String seats = tableSeatsToString(min, max);
		setControlText((TextControl) getControlByName("table.info.players.count"), seats);

		// map variant
		String map = gameData.getMap();
		// Shows only the variant group whose name matches the table's map and hides every other
		// variant.
		for (MapSettings mapSettings : MapSettings.values()) {
			String variant = mapSettings.getName();
			String info = String.format("table.info.variant.%s", variant);
			setGroupVisible(info, map.equals(variant));
		}

		// rated
		setGroupVisible("table.info.rated", table.getRated());

		// privacy
		setGroupVisible("table.info.private", table.getPrivate());
		setGroupVisible("table.info.public", !table.getPrivate());

		// table karma requirement
		String karmaRequirement = KarmaUtils.getKarmaString(KarmaUtils.findKarmaCategory(table.getMinKarma()));
        setControlText((TextControl) getControlByName("table.info.karma_required"), karmaRequirement);

		// lurkable
		String lurkable = fStrings.getString(table.getLurkable() ? "lurking" : "notlurkable");
        setControlText((TextControl) getControlByName("table.info.lurkable"), lurkable);
	}


	/**
	 * Seat icons are looked up by index in the control name; seats without such a control would
	 * throw NullPointerException.
	 */
	private void showTakenSeatIcon(int index, boolean show) {
		Control seat = getControlByName(String.format("table.info.seat.%d.taken.icon", index));
		seat.setVisible(show);
		
	}

	private void showMaxSeatIcon(int index, boolean show) {
		Control seat = getControlByName(String.format("table.info.seat.%d.min.icon", index));
		seat.setVisible(show);
	}

	private void showMinSeatIcon(int index, boolean show) {
		Control seat = getControlByName(String.format("table.info.seat.%d.max.icon", index));
		seat.setVisible(show);
	}

	/**
	 * Blanks every text field of the table panel and hides the "table.info" group; setTableInfo
	 * only changes the visibility of its sub-groups.
	 */
	private void clearTableInfo() {
        setControlText((TextControl) getControlByName("table.info.name"), null);

		for (int index = 0; index < 5; index++) {
			String name = null;
			setTablePlayerLabelControl(index, name);
		}

        setControlText((TextControl) getControlByName("table.info.players.count"), null);

		setGroupVisible("table.info", false);

        setControlText((TextControl) getControlByName("table.info.karma_required"), null);

        setControlText((TextControl) getControlByName("table.info.lurkable"), null);
	}


	private void setTablePlayerLabelControl(int index, String name) {
		String controlName = String.format("table.info.player.%d", index);
		setControlText((TextControl) getControlByName(controlName), name);
	}


	/**
	 * For the local player it also stores own karma and the player record that the join and create
	 * checks need. The rest caches the player's details and writes the info panel, then updates
	 * the contact buttons for that id, and offers to resume when the player has a resumable game.
	 */
	public synchronized void setPlayerInfo(ClientPlayerInfoRequest req) {
		Log.logDebug("req:"+req);
		PBGame.Player player = req.getPlayer();
		if (req.getPlayer().getWWWId()==myid) {
			fMyKarma = player.getKarma();
			setMyInfo(req.getPlayer(), req.getPlayerAchievements());
			Log.logDebug("my karma:"+fMyKarma);
		}

        fPlayerName = player.getName();
        fPlayerRank = player.getRank();
        fPlayerScore = (int) player.getRankScore();
        fPlayerNbGames = player.getNbGames();

		fPlayerTZ = player.getTz();
		// Language codes outside the fLanguages range show as an empty string instead of throwing.
		if (player.getLanguage() >= 0 && player.getLanguage() < fLanguages.length) {
			fPlayerLang = fStrings.getString(fLanguages[player.getLanguage()]);
		} else {
			fPlayerLang = "";
		}

        fPlayerDate1 = req.getPlayingHour1();
        fPlayerDate2 = req.getPlayingHour2();
		int Kcat = KarmaUtils.findKarmaCategory(player.getKarma());
		fPlayerKarma = Integer.toString(player.getKarma());
        fPlayerKarmaStars = KarmaUtils.getKarmaString(Kcat);
        fPlayerKarmaColor = KarmaUtils.getKarmaColor(player.getKarma());

        setControlText(fInfoName, fPlayerName);

        // Score,Rank informations
        if (fPlayerScore > 0 && fPlayerNbGames > 0) {
        	if (fPlayerRank>0) {
        		setControlText(fInfoRank,fStrings.getString("info.rank")+" "+
        				fPlayerRank+" ("+
        				(fPlayerNbGames >= 20 ? fStrings.getString("info.established") : fStrings.getString("info.provisional"))+
        				")");
        	} else {
        		setControlText(fInfoRank,fStrings.getString("info.rank")+" "+fStrings.getString("info.inactive"));
        	}
            setControlText(fInfoScore,fStrings.getString("info.score")+" "+fPlayerScore);
            setControlText(fInfoNbGames,fStrings.getString("info.nbgames")+" "+fPlayerNbGames);
        } else if (fPlayerNbGames == -1 )
        	{ setControlText(fInfoRank,fStrings.getString("info.guest")); setControlText(fInfoScore,null); setControlText(fInfoNbGames,null); }
        else {
            setControlText(fInfoRank,fStrings.getString("info.neverplayed"));
            setControlText(fInfoScore,null);
            setControlText(fInfoNbGames,null);
        }

		// karma
        if (fPlayerKarma != null && fPlayerKarmaColor != null && fPlayerKarmaStars != null) {
            setControlText(fInfoKarma,fStrings.getString("info.karma")+" "+fPlayerKarma+ " " + fPlayerKarmaStars);
        }

        setControlText(fInfoLang,fStrings.getString("info.lang")+" "+fPlayerLang);
		setControlText(fInfoTZ,fStrings.getString("info.tz")+" "+fPlayerTZ);

        // The playing-time line is shown only when both hours are known and is cleared otherwise.
        if (fPlayerDate1 != null && fPlayerDate2 != null) {
        	setControlText(fInfoPlaytime, fStrings.getString("info.playtime")+" "+fPlayerDate1+" "+fStrings.getString("info.and")+" "+fPlayerDate2);
        } else { setControlText(fInfoPlaytime,null); }

		updateContactButtons(player.getWWWId());


		// A resumable game opens a yes/no dialog; on yes the game is resurrected, the next
		// workflow state is set to GO_ONLINE and threads waiting on this view are woken.
		if (player.getResumable())
        {
			fDialogManager.yesno(fStrings.getString("yesno.resumable_title"), fStrings.getString("yesno.resumable"), new View.ConfirmationDialogCallback()
			{
				public void call(boolean result)
				{
					if (result)
					{
						getLobbyClient().resurrectNow(PBGame.PlayerPreferences.getDefaultInstance());
						fMenuItem = ApplicationWorkflow.State.GO_ONLINE;
						TTAppLobbyView.this.notifyAll();
					}
				}
			});
        }
    }

	/**
	 * Only the player record is kept; it feeds canJoin, canCreate and the newbie table filter.
	 */
	void setMyInfo(PBGame.Player player,
			List<PBGame.PlayerAchievement> playerAchievements) {

	    fMe = player;
	}

    /** Update a control text if that control exists. No operation if the control doesn't exist.
     * @param control control to be updated
     * @param text new text for the control
     */
	private void setControlText(TextControl control, String text) {
        if (control != null) { control.setText(text); }
	}

	/**
	 * Stores the activity details of the looked-up player in fields; nothing on screen is updated
	 * here.
	 */
	public synchronized void setFindInfo(ClientFindInfoRequest req) {
    	fPlayerFrequency = req.getFrequency();
    	fLastPlayedGame = req.getLastPlayedGame();
        fNextScheduledGame = req.getNextScheduledGame();
	}

	/**
	 * Replaces the raw client snapshot under its write lock; fClients and its pipeline receive the
	 * change events from it.
	 */
	private void updateClientList(List<PBGame.Client> clients) {
    	fRemoteClientList.getReadWriteLock().writeLock().lock();
		try {
    		GlazedLists.replaceAll(fRemoteClientList, clients, true);
		} finally {
    		fRemoteClientList.getReadWriteLock().writeLock().unlock();
		}
	}

    /** Build a contact list (buddies or ignored players). Called by the UI creation mechanism.
     * Leave the list in an empty state but ready to be filled by the contacts
     * received from the middleware.
     */
	private void buildContactList(EventListControl ctrl, EventList<BuddyList.Buddy> list, boolean buddy) {
		try {
			list.getReadWriteLock().writeLock().lock();

			SortedList<BuddyList.Buddy> sortedList = new SortedList<BuddyList.Buddy>(list, null);
			FilterList<BuddyList.Buddy> filteredList = new FilterList<BuddyList.Buddy>(sortedList,
					new TextfieldMatcherEditor<BuddyList.Buddy>((TextFieldControl) getControlByName("player_name_search"),
							new TextFilterator<BuddyList.Buddy>() {
								public void getFilterStrings(List<String> baseList, BuddyList.Buddy element) {
									baseList.add(element.getLogin());
								}
							}));
			
			ListSelectionModel selmodel = new EventSelectionModel<BuddyList.Buddy>(filteredList);
			selmodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			selmodel.addListSelectionListener(new ContactListSelectionListener(buddy));	

			String headersFormat = String.format("%s.header.%%d", ctrl.getName());
			AdvancedTableFormat<BuddyList.Buddy> format;
			if (buddy) {
				format = createBuddyClientsTableFormat(ctrl, headersFormat);
			} else {
				format = createIgnoredClientsTableFormat(ctrl, headersFormat);
			}
			ctrl.setModel(new EventListModel<BuddyList.Buddy>(filteredList, format), selmodel);

			TableComparatorChooser<BuddyList.Buddy> chooser =
				TableComparatorChooser.install(ctrl, sortedList, TableComparatorChooser.SINGLE_COLUMN, format);
			chooser.columnClicked(0, 1, false, false);

			ctrl.setVisible(true);
		} finally {
    		list.getReadWriteLock().writeLock().unlock();
		}
	}

	/** same as buildContactList but for the client list
     *
     */
	void buildClientList(EventListControl ctl, EventList<PBLobby.LobbyClient> list)
    {
		// Pipeline for the lobby player list, built under the write lock: a sort that puts the
		// local player's row first and treats all others as equal, a show filter, then the player
		// name search filter.
		list.getReadWriteLock().writeLock().lock();
		try {
			SortedList<PBLobby.LobbyClient> sortedList = new SortedList<PBLobby.LobbyClient>(list,
			    new Comparator<PBLobby.LobbyClient>() {
			        public int compare(PBLobby.LobbyClient o1, PBLobby.LobbyClient o2) {
			            if (o1.getClient().getPlayer().getWWWId() == myid) {
			                return -1;
			            }
			            if (o2.getClient().getPlayer().getWWWId() == myid) {
			                return 1;
			            }
			            return 0;
			        }
			    });
			@SuppressWarnings("unchecked")
			LobbyClientShowMatchEditor clientShowMatchEditor = new LobbyClientShowMatchEditor();
			// Only "lobby.list" reaches this method from createControlImpl, so the show editor is
			// set to 0 there; 1 and 2 are chosen for the buddy and ignored list names.
			String name = ctl.getName();
			if (name.equals("buddies.list")) {
				clientShowMatchEditor.changed(1);
			} else if (name.equals("ignored.list")) {
				clientShowMatchEditor.changed(2);
			} else {
				clientShowMatchEditor.changed(0);
			}
			FilterList<PBLobby.LobbyClient> showFilteredList =
				new FilterList<PBLobby.LobbyClient>(sortedList, clientShowMatchEditor);

			FilterList<PBLobby.LobbyClient> filteredList =
				new FilterList<PBLobby.LobbyClient>(showFilteredList, new TextfieldMatcherEditor<PBLobby.LobbyClient>(
						(TextFieldControl) getControlByName("player_name_search"),
						new LobbyPlayerNameFilterator()));

			ListSelectionModel selmodel = new EventSelectionModel<PBLobby.LobbyClient>(filteredList);
			selmodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			selmodel.addListSelectionListener(new ClientListSelectionListener());

			String headersFormat = String.format("%s.header.%%d", ctl.getName());
			AdvancedTableFormat<PBLobby.LobbyClient> format = createLobbyClientsTableFormat(ctl, headersFormat);
			ctl.setModel(new EventListModel<PBLobby.LobbyClient>(filteredList, format), selmodel);

			TableComparatorChooser.install(ctl, sortedList, TableComparatorChooser.SINGLE_COLUMN, format);

			ctl.setVisible(true);
		} finally {
    		list.getReadWriteLock().writeLock().unlock();
		}
    }

	/**
	 * Model column 0 draws the player and column 1 the karma; other columns use the control's
	 * default drawing.
	 */
	private AdvancedTableFormat<PBLobby.LobbyClient> createLobbyClientsTableFormat(EventListControl ctl, String headersFormat) {
		AdvancedTableFormat<PBLobby.LobbyClient> format = new LobbyClientsTableFormat(fStrings, headersFormat);
		ctl.setModelColumnRenderer(0, new PlayerCellRenderer(ctl));
		ctl.setModelColumnRenderer(1, new KarmaCellRenderer(ctl));
		return format;
	}

	private AdvancedTableFormat<BuddyList.Buddy> createIgnoredClientsTableFormat(EventListControl ctl, String headersFormat) {

		AdvancedTableFormat<BuddyList.Buddy> format = new IgnoredClientsTableFormat(fStrings, headersFormat);

		return format;
	}

	/**
	 * The buddy format gets this view, and model column 1 draws the buddy's status.
	 */
	private AdvancedTableFormat<BuddyList.Buddy> createBuddyClientsTableFormat(EventListControl ctl, String headersFormat) {

		AdvancedTableFormat<BuddyList.Buddy> format = new BuddyClientsTableFormat(this, headersFormat);

		ctl.setModelColumnRenderer(1, new PlayerStatusCellRenderer(ctl));

		return format;
	}

	private boolean isBuddy(int id) {
		return getLobbyClient().buddyExists(id);
	}

	private boolean isIgnore(int id) {
		return getLobbyClient().ignoreExists(id);
	}

    private synchronized boolean canObserveBuddy(int playerID)
    {
		return getObserveBuddy(playerID) != null;
    }

	/**
	 * A buddy whose status value is 3 has its "other" field used as a table id, which is returned
	 * only if that table is in one of the two table lists; every other case gives null.
	 */
	private synchronized Integer getObserveBuddy(int playerID) {
		BuddyList.Buddy found = getLobbyClient().getBuddyClient().findByUserID(playerID);
		if (found != null) {
			if (found.getStatus().getStatus() == 3) {
				Integer id = new Integer(found.getStatus().getOther());
				PBGame.Table tdesc = getTable(id);
				if (tdesc != null) {
					return id;
				}
			}
		}
		return null;
	}

	/**
	 * Replaces "%" plus a digit with that array element's toString. A digit beyond the array drops
	 * the marker, "%" plus a non-digit is kept as is, and a trailing "%" is kept. With {"X"}, "%0
	 * rang" gives "X rang" and "%5" gives an empty string; null input gives "".
	 */
	public String format(String in, Object[] array) {
        if (in != null)
        {
            StringBuffer buf = new StringBuffer();

            for (int i = 0; i < in.length(); i++) {
                char c = in.charAt(i);
                if (c == '%')
                {
                    if (i < in.length()-1)
                    {
                        i++;
                        char d = in.charAt(i);
                        if (Character.isDigit(d))
                        {
                            int digit = d - '0';
                            if (array.length > digit)
                            {
                                buf.append(array[digit].toString());
                            }
                        }
                        else
                        {
                            buf.append(c).append(d);
                        }
                    }
                    else
                    {
                        buf.append(c);
                    }
                }
                else
                {
                    buf.append(c);
                }
            }

            return buf.toString();
        }
        else
        {
            return "";
        }
    }

	/**
	 * Rings closer than MIN_TIME_BEEPS are ignored: one accepted at 1000 ms makes a ring at 1500
	 * ms a no-op. An accepted ring beeps on the Swing thread unless music is muted. It then finds
	 * the ringing client by id and posts the "help.9" text with that player's name in the chat.
	 */
	public synchronized void beep(int pid) {
		long tm = System.currentTimeMillis();
		if (tm - fLastRing > MIN_TIME_BEEPS) {
			fLastRing = tm;

			if (!AbstractSoundEngine.getInstance().getMusicMute()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Toolkit.getDefaultToolkit().beep();
					}
				});
			}

			if (fClients != null) {
				for (Iterator<PBGame.Client> iterator = fRemoteClientList.iterator(); iterator.hasNext();) {
					PBGame.Client c = iterator.next();
					if (c.getId() == pid) {

						Log.logDebug("found beeper: "+c.getPlayer().getName());

						ChatControl chat = (ChatControl)getControlByName("chat");

		                if (chat != null) {
		                	chat.chat(":::", format(fStrings.getString("help.9"), new Object[] {c.getPlayer().getName()}));
		                }

						break;
					}
				}
			}
		}

	}

	/**
	 * True when the chat field is hidden, or shown with some text; only a visible, empty field
	 * blocks sending.
	 */
	public boolean canSend() {
	    boolean result = false;
	    if (fFreeChat.isVisible() && fFreeChat.getText() != null && fFreeChat.getText().length()>0) {
	    	result = true;
	    } else if (!fFreeChat.isVisible()) {
	    	result = true;
	    }
	    return result;
	}

    /**
     * Observing needs a selected table that no longer accepts players and allows lurkers.
     */
    private synchronized boolean canObserve()
    {
		return fSelectedTable != null && !fSelectedTable.getAcceptPlayers() && fSelectedTable.getLurkable();
    }

    /**
     * Ringing needs a selected player and the lobby list on the active layer, that is the lobby
     * tab in front.
     */
    private synchronized boolean canRing() {
		return fSelectedPlayer != null && (getControlByName("lobby.list").getLayer() == ACTIVE_TAB_LAYER);
	}

    /**
     * A banned local player can never join. A table accepting players can be joined, a closed one
     * only by a player whose seat there is hot-swapped. In both cases the player must also have
     * access rights to the table's map.
     */
    private synchronized boolean canJoin() {

    	if (fMe != null && fMe.getBanned()) return false;

    	boolean res = false;
        if (fSelectedTable != null)
        {
			if (!fSelectedTable.getAcceptPlayers()) {
				for (int j = 0; j < fSelectedTable.getPlayersCount(); j++) {
                    if (fSelectedTable.getPlayers(j).getHotSwapped() && fSelectedTable.getPlayers(j).getWWWId() == myid) {
                        { res = true; break; }
                    }
                }
			} else {
				res = true;
			}

			res = res && canJoin(fSelectedTable.getGameData().getExtension(TTPB.TTGameData.ttGameData));
        }

        return res;
    }

	/**
	 * The map name is turned into a MapSettings index; an unknown map (-1) or an unknown local
	 * player returns false without checking access rights.
	 */
	boolean canJoin(TTPB.TTGameData data) {
		int mapnb = mapFromGameData(data);
		if (fMe != null && mapnb >= 0) {
			return TTAccessRights.isAllowed(fMe, agent, MapSettings.values()[mapnb].getName());
		}
		return false;
	}
	
	/**
	 * Creating needs a known, unbanned local player who is allowed at least one map.
	 */
	private boolean canCreate() {
		return fMe != null && !fMe.getBanned() && TTAccessRights.anyAllowed(fMe);
	}
	
	/**
	 * The game name must be visible and non-empty; a hidden or unassigned field means no game can
	 * be started.
	 */
	private boolean canGo() {
		boolean res = false;
		if (fGameNameTextField != null && fGameNameTextField.isVisible()) {
			res = (fGameNameTextField.getText() != null && fGameNameTextField.getText().length() != 0);
		}
		return res;
    }

    /**
     * The chat handler sees every event first. A double-click on an open table runs the "join"
     * action and on a closed table the "observe" action, each only when its check passes; the null
     * event skips the superclass consumed check.
     */
    public void actionPerformed(ActionEvent actionEvent) {
    	fChatHandler.actionPerformed(actionEvent);
        if (actionEvent.getSource() == fOpenedTablesControl) {
            if (canJoin()) {
                actionPerformed(fJoinButton, "join", null);
            }
        } else if (actionEvent.getSource() == fClosedTablesControl) {
            if (canObserve()) {
                actionPerformed(fObserveButton, "observe", null);
            }
        }
    }

    public void textValueChanged(TextEvent ev)
    {
    	// Fires for both the chat field and the game name field; the send button follows the chat
    	// text, and the play button is always re-checked.
    	if (fFreeChat.getText().length() > 0) {
    		fSendButton.setEnabled(true);
    	}
    	else {
            fSendButton.setEnabled(false);
        }

        enablePlayButtonIfPossible();
    }

    /**
     * Join takes priority over observe, so at most one of the two buttons is enabled.
     */
    private void updateJoinObserveButtons() {
    	if (canJoin()) {
    		fJoinButton.setEnabled(true);
    		fObserveButton.setEnabled(false);
    	} else if (canObserve()) {
    		fJoinButton.setEnabled(false);
    		fObserveButton.setEnabled(true);
    	} else {
    		fJoinButton.setEnabled(false);
    		fObserveButton.setEnabled(false);
    	}
	}

	/**
	 * The name is set to an empty string and the other lines to null; each text control is updated
	 * only if it exists.
	 */
	private void clearPlayerInfo() {
        // player controls
		setControlText(fInfoName, "");
		setControlText(fInfoRank, null);
        setControlText(fInfoScore, null);
		setControlText(fInfoNbGames, null);
        setControlText(fInfoKarma, null);
		setControlText(fInfoLang, null);
		setControlText(fInfoTZ, null);
		setControlText(fInfoPlaytime, null);
	}


    public void muted(String name) {
        ChatControl chat = (ChatControl)getControlByName("chat");

        if (chat != null) {
            // A non-null name posts the "help.701" text with that name; null posts "help.702".
            chat.chat(":::", format(fStrings.getString("help."+(name != null ? "701" : "702")),
                    new Object[] {name} ));
        }
    }


    /**
     * Popup content holding a fixed vector of items and the selected index; it offers no extra
     * actions.
     */
    public static class FilterPopupContent implements Popup.PopupContent
    {
        private int fSelected;
        private Vector fFilterList;

        public FilterPopupContent(Vector content)
        {
            fFilterList = content;
        }

        public void contentRelease() {		}

        public Vector getContent(Object ref)
        {
            return fFilterList;
        }

        public int getSelected()
        {
            return fSelected;
        }

        public void setSelected(int selected)
        {
            fSelected = selected;
        }

        public Vector getAction()
        {
            return null;
        }
    }

    /**
     * A table is shown only if a checked filter keeps it and no unchecked filter keeps it; the
     * first unchecked match returns false at once. Every check item's reference must have an entry
     * in fRowFilters, and with no checked match the row is hidden.
     */
    public boolean displayRow(PBGame.Table tdesc) {
        boolean outcome = false;

        Vector content = fFilterContent.getContent(null);
        int allowed = content.size();
        for (int i=0;i<allowed;i++) {
            if (content.get(i) instanceof Popup.CheckItem) {
                Popup.CheckItem item = (Popup.CheckItem) content.get(i);
                boolean result = fRowFilters.get(item.getReference()).keep(tdesc);

                if (result && item.getState()) outcome = true;
                else
                if (result && !item.getState()) return false;
            }
        }

        return outcome;
    }

    /**
     * Returns the position of the game data's map in MapSettings.values(), or -1 when no map name
     * matches.
     */
    private int mapFromGameData(TTPB.TTGameData gd) {
        for (int i = 0; i < MapSettings.values().length; i++) {
            if (MapSettings.values()[i].getName().equals(gd.getMap())) return i;
        }
        return -1;
    }

    public Vector getAction() {
        return null;
    }

   @Override
    void enablePlayButtonIfPossible()
    {
        // fGoButton is assigned partway through init while text listeners are registered earlier,
        // so the null check covers text events that arrive before then.
        if (fGoButton != null) {
        	if (canGo()) {
        		Log.logDebug("GO ENABLED");
        		fGoButton.setEnabled(true);
        	}
        	else
        	{
        		Log.logDebug("GO DISABLED");
        		fGoButton.setEnabled(false);
        	}
        }

    }

    @Override
    protected void onPurchaseButtonPressed(String purchase, InputEvent event) {
        // the lobby has no purchase button
    }

	/**
	 * Open tables are searched before closed ones; null means the id is in neither list.
	 */
	public PBGame.Table getTable(Integer tableID) {

		for(PBGame.Table table : fOpenedTablesList) {
			if(table.getId() == tableID) {
				return table;
			}
		}

		for(PBGame.Table table : fClosedTablesList) {
			if(table.getId() == tableID) {
				return table;
			}
		}

		return null;
    }

	/**
	 * Pre-fills the last private password, raises the dialog group to layer 8 so it draws above
	 * the lobby, shows it and focuses the field. Nothing happens if the dialog's field is missing.
	 */
	public void askPasswordForPrivateGame()
	{
		TextFieldControl textfield = (TextFieldControl) getControlByName("dialog.joinprivategame.password");
		if (textfield != null)
		{
		    String lastUsedPassword = TTAppPreferences.getInstance().getLastPrivateGamePassword();
		    textfield.setText(lastUsedPassword == null ? "" : lastUsedPassword);

			changeGroupLayer("dialog.joinprivategame", 8);
			setGroupVisible("dialog.joinprivategame", true);
            hasFocus(textfield);
		}
	}


	/**
	 * Undoes askPasswordForPrivateGame by hiding the dialog and lowering it back to layer 1, then
	 * returns the typed password.
	 */
	public String finishAskPasswordForPrivateGame() {
		setGroupVisible("dialog.joinprivategame", false);
		changeGroupLayer("dialog.joinprivategame", 1);
		TextFieldControl control = (TextFieldControl) getControlByName("dialog.joinprivategame.password");
		String name = control.getText();
		return name;
	}

	/**
	 * Stores the selection (which also disables the contact buttons), clears the panel and
	 * requests the player's info; a null player only clears.
	 */
	public void selectPlayer(PBGame.Player selectedPlayer) {
		setSelectedPlayer(selectedPlayer);
        clearPlayerInfo();
        setInvitedPlayer(selectedPlayer);
        if (selectedPlayer != null) {
            findPlayer(selectedPlayer.getWWWId());
        }
	}
}
