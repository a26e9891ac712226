/*
 * Stand-in for the framework's GameClient: the connection a player plays through (a player's socket on the
 * server, a bot's in-process client, a local client). Clients that hold no connection or table (a player's view
 * in a test, say) keep the defaults: nothing to read, nothing to send, no table.
 */
package com.ralretia.game;

import com.ralretia.req.Request;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public interface GameClient extends Client {

	Player getPlayer();

	UserAgent getUserAgent();

	/** The player, as logs name him. */
	default String getPlayerString() {
		Player p = getPlayer();
		return p != null ? p.getName() + "(" + p.getWebsiteID() + ")" : "[not logged]";
	}

	/** The table the client plays at, read without synchronisation; null when none. */
	default Table getTableNoSync() {
		return null;
	}

	default FrameworkGameClient asFrameworkGameClient() {
		return this instanceof FrameworkGameClient ? (FrameworkGameClient) this : null;
	}

	/** When the player last acted, in ms. */
	default long getLastActivity() {
		return 0;
	}

	default void setLastActivity(long ms) {
	}

	/** Whether the player's last activity was a chat. */
	default boolean getLastActivityTypeIsChat() {
		return false;
	}

	default boolean isBot() {
		return false;
	}

	/** Whether the client created the table it waits at (and so may start it). */
	default boolean isTableLeader() {
		return false;
	}

	/**
	 * Takes the client out of its table.
	 * @param notify tell the table (its other players) about it
	 * @param disconnect also close the client's connection
	 */
	default void leave(boolean notify, boolean disconnect) {
	}

	default void writeRequest(Request r) {
		throw new UnsupportedOperationException(getPlayerString() + " cannot receive requests");
	}

	default int readRequest(SocketChannel channel) throws IOException {
		return -1;
	}

	default Request getNextReadRequest() {
		return null;
	}

	default Request getCurrentWriteRequest() {
		return null;
	}

	default boolean resetWriteRequest() {
		return true;
	}
}
