package com.ralretia.tt.appcore;

import com.ralretia.client.LobbyClient;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTPlayer;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.Popup;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.Vector;

/**
 * The other players of the game: where each one sits on the screen (getRectangle), and the menu a click on one
 * opens (kick, ignore, buddy), whose choice the view carries out through the lobby client.
 */
public abstract class AbstractOtherPlayersControl extends Control implements Popup.PopupContent {

	/* the menu's choices (the view's codes) */
	public static final int	KICK = 1;
	/**
	 * Each code goes with its menu item and the player, for the view to carry out.
	 */
	public static final int	IGNORE = 2;
	public static final int	ADD_BUDDY = 3;
	public static final int	UNIGNORE = 4;
	public static final int	REMOVE_BUDDY = 5;

	protected GameView		fGameView;
	protected Popup			fPopup;
	protected LobbyClient	fLobbyClient;

	public AbstractOtherPlayersControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		if (father instanceof GameView)
			fGameView = (GameView) father;
	}

	public TTGame getGame() {
		if (fGameView != null)
			return fGameView.getGame();
		return (TTGame) AnimationEngine.getInstance().getGame();
	}

	public void setLobbyClient(LobbyClient lobbyClient) {
		fLobbyClient = lobbyClient;
	}

	/** Where the player of this index is shown; null when he isn't (the local player). */
	public abstract Rectangle getRectangle(int player);

	/** The menu of the player of this index (an Integer). */
	public Vector<Popup.Item> getContent(Object ref) {
		Vector<Popup.Item> items = new Vector<Popup.Item>();
		TTGame game = getGame();
		if (game == null || !(ref instanceof Integer))
			return items;
		TTPlayer p = (TTPlayer) game.getPlayerByIndex((Integer) ref);
		// A player whose website id is 0 gets no menu at all, not even his name.
		if (p == null || p.getWebsiteID() == 0)
			return items;
		items.add(new Popup.Label(p.getName()));
		items.add(new Popup.Separator());
		// Only the table leader may kick, and never in a solo game.
		if (game.isTableLeader() && !game.isSoloGame())
			items.add(new Popup.Label(fStrings.getString("other.kick"), KICK, p));
		// Without a lobby client, the menu holds only the name and kick.
		if (fLobbyClient != null) {
			// Each pair offers the opposite of the present state, ignore or unignore, add or
			// remove buddy.
			if (fLobbyClient.ignoreExists(p.getWebsiteID()))
				items.add(new Popup.Label(fStrings.getString("other.unignore"), UNIGNORE, p));
			else
				items.add(new Popup.Label(fStrings.getString("other.ignore"), IGNORE, p));
			if (fLobbyClient.buddyExists(p.getWebsiteID()))
				items.add(new Popup.Label(fStrings.getString("other.removebuddy"), REMOVE_BUDDY, p));
			else
				items.add(new Popup.Label(fStrings.getString("other.addbuddy"), ADD_BUDDY, p));
		}
		return items;
	}

	public Vector<Popup.Item> getAction() {
		// This menu has no action items.
		return new Vector<Popup.Item>();
	}

	public void contentRelease() {
		// The popup has closed, so the reference to it is dropped.
		fPopup = null;
	}
}
