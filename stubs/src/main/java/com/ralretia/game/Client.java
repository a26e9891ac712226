/*
 * Stand-in for the framework's Client: one connection's request queues. Requests read off the socket wait in the
 * read queue; requests written to the client wait in the write queue until the network thread has sent them.
 * readRequest and Request.writeToStream answer -2 when a request is complete and -1 when the peer has closed.
 */
package com.ralretia.game;

import com.ralretia.req.Request;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public interface Client {

	/** Queues a request to send (the client then owns it). */
	void writeRequest(Request r);

	/** Reads on from the channel: -2 when a request is complete (see getNextReadRequest), -1 when closed. */
	int readRequest(SocketChannel channel) throws IOException;

	/** The oldest request read and not yet taken, or null. */
	Request getNextReadRequest();

	/** The request being sent, or null when there is none. */
	Request getCurrentWriteRequest();

	/** Drops the request just sent; true when nothing is left to send. */
	boolean resetWriteRequest();
}
