/*
 * Stand-in for the framework's Server: the network side of a program (the game server's listener, a bot client's
 * selector): it writes what clients queue, and closes clients.
 */
package com.ralretia.server;

import com.ralretia.game.Client;

import java.io.IOException;

public abstract class Server {

	/** Closes the client's connection. */
	public abstract void closeClient(Client client);

	/** A client queued a request on that socket. */
	public abstract void hasSomethingToWrite(Object sock);

	/** Starts serving. */
	public abstract void launch(int initialCapacity, int maxThreads, int maxClients) throws IOException;

	public abstract boolean isReaderAlive();

	public abstract boolean isWriterAlive();

	public abstract boolean isAccepterAlive();

	/** Stops serving. */
	public void shutdown() {
	}
}
