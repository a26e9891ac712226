/*
 * Stand-in for the framework's client OnlineClient: the connection a game and the lobby talk to the server through
 * (OnlineClientImpl over the network; a local host of the solo and pass-and-play games). Requests sent get the
 * next id; requests received wait in a queue until the game or the lobby takes them.
 */
package com.ralretia.client;

import com.ralretia.req.GameRequest;
import com.ralretia.req.RequestFactory;
import com.ralretia.util.BlockingQueue;

import java.io.IOException;

public interface OnlineClient {

	/** The next request received, waiting for it; null when the connection ended. */
	GameRequest dequeue() throws ShutdowningException;

	/** The next request received, waiting at most timeout ms (TBTimedOutException then). */
	GameRequest dequeue(long timeout) throws BlockingQueue.TBClosedQueueException, InterruptedException, ShutdowningException;

	/** The next request received, waiting until it comes or the thread is interrupted. */
	GameRequest interruptibleDequeue() throws InterruptedException;

	/** The answer to the request of this id, the requests received before it staying queued; null if none came. */
	GameRequest waitFor(int id);

	/** A request received: queued for whoever dequeues. */
	void incoming(GameRequest r) throws IOException;

	/** Sends the request, giving it the next id. */
	void send(GameRequest r);

	/** Same as send. */
	void write(GameRequest r);

	/** Waits until the request was written out. */
	void wait(GameRequest r);

	/** Waits until what was sent is written out. */
	void flush();

	/** The request of the class its type names. */
	GameRequest makeRequest(GameRequest r) throws IOException;

	RequestFactory getRequestFactory();

	void setRequestFactory(RequestFactory factory);

	/** Tells the server the client is still there. */
	void ping();

	/** Leaves the server: the connection closes. */
	void disconnect();

	boolean isDisconnected();

	void setDisconnected();

	/** Gives up the connection at once, without telling the server. */
	void abort();

	boolean isAborted();

	/** Disconnects and stops the threads waiting for requests for good. */
	void shutdown();

	boolean isShutdown();

	/** Wakes the threads waiting for requests: they get none. */
	void releaseClients() throws InterruptedException;

	/** The server's host name. */
	String getServer();

	int getPort();

	/** The application asked whether to go on while waiting: once it says no, waiting throws ShutdowningException. */
	void setApplication(ApplicationShutdown application);
}
