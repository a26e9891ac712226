/*
 * Stand-in for the framework's Request: what a client and the server send each other, written to a non-blocking
 * socket channel a piece at a time.
 */
package com.ralretia.req;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public interface Request {

	/** Whether it only keeps the connection alive. */
	boolean isPing();

	/**
	 * Whether it already is of its own class; false for a request just read off the wire, which
	 * RequestFactory.makeRequest turns into its class.
	 */
	boolean mustMake();

	/**
	 * Writes what is left of it to the channel without blocking: -2 once all is written, -1 when the peer closed,
	 * otherwise the bytes still to write (call again when the channel is writable).
	 */
	int writeToStream(SocketChannel ch) throws IOException;

	/** Gives up this object's hold on the bytes it was written from. */
	void release();
}
