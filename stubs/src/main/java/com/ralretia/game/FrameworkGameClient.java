/*
 * Stand-in for the framework's FrameworkGameClient: a game client as the server framework drives it (dispatch of
 * what it sends, its table, its connection's details).
 */
package com.ralretia.game;

import com.ralretia.req.GameRequest;
import com.ralretia.req.LegacyRequest;

import java.io.IOException;
import java.net.InetAddress;

public interface FrameworkGameClient extends GameClient {

	/** Handles a request the client sent (log-in, lobby, or its table's game). */
	void dispatch(GameRequest r);

	Table getTable();

	/** Seats the client at a table (null: none); the table calls it when the client joins or leaves. */
	void setTable(Table table);

	InetAddress getAddress();

	long getConnectionTime();

	/** Where the client is: connected, logged, at a table, lurking. */
	Object getState();

	BuddyList getBuddyList();

	boolean isLurking();

	/** Whether the client speaks the old applet protocol; this server knows none such. */
	boolean isLegacy();

	/** Queues a request of the old protocol (writing it may fail). */
	void writeRequest(LegacyRequest r) throws IOException;
}
