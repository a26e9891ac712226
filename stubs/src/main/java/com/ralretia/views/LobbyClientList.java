/*
 * Stand-in for the framework's LobbyClientList: the lobby's connected clients as PBLobby.LobbyClient rows, each
 * marked buddy or ignored from the two contact lists (the view forwards their changes to this list's publisher).
 */
package com.ralretia.views;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.event.ListEvent;

import com.ralretia.game.BuddyList;
import com.ralretia.game.pb.PBGame;

public class LobbyClientList extends TransformedList<PBGame.Client, PBLobby.LobbyClient> {

	private final EventList<BuddyList.Buddy> fBuddies;
	private final EventList<BuddyList.Buddy> fIgnored;

	public LobbyClientList(EventList<PBGame.Client> clients, EventList<BuddyList.Buddy> buddies, EventList<BuddyList.Buddy> ignored) {
		super(clients);
		fBuddies = buddies;
		fIgnored = ignored;
		clients.addListEventListener(this);
	}

	@Override
	public PBLobby.LobbyClient get(int index) {
		PBGame.Client c = source.get(index);
		int id = c.getPlayer().getWWWId();
		return PBLobby.LobbyClient.newBuilder().setClient(c).setBuddy(contains(fBuddies, id)).setIgnored(contains(fIgnored, id)).build();
	}

	private static boolean contains(EventList<BuddyList.Buddy> list, int websiteID) {
		for (BuddyList.Buddy b : list) {
			if (b.getBuddyId() == websiteID)
				return true;
		}
		return false;
	}

	@Override
	protected boolean isWritable() {
		return false;
	}

	@Override
	public void listChanged(ListEvent<PBGame.Client> listChanges) {
		updates.forwardEvent(listChanges);
	}
}
