/*
 * Stand-in for the framework's client OnlineClientImpl: the OnlineClient over a NetworkLayer to the game server.
 * Requests sent are numbered from 1; requests received wait in the receipt queue. Registers the game's protobuf
 * extensions (TTPB, TTPBRequest) in the registry envelopes are read with, as the server's TTClientController does.
 */
package com.ralretia.client;

import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ClientDisconnectRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.NetworkPingRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.req.RequestFactory;
import com.ralretia.util.BlockingQueue;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineClientImpl implements OnlineClient {

	private static final Logger log = LoggerFactory.getLogger(OnlineClientImpl.class);

	/** How long waitFor waits for an answer. */
	private static final long ANSWER_TIMEOUT = 60000;
	/** How often a waiting thread looks whether to go on. */
	private static final long POLL = 100;

	static {
		TTPB.registerAllExtensions(ProtobufRequest.getRegistry());
		TTPBRequest.registerAllExtensions(ProtobufRequest.getRegistry());
	}

	private final NetworkLayer fNetworkLayer;
	private final String fServer;
	private final int fPort;
	private final BlockingQueue fReceiptQueue = new BlockingQueue();
	/** Requests received, taken out of the queue while waiting for an answer, to be dequeued first. */
	private final LinkedList<GameRequest> fPutAside = new LinkedList<GameRequest>();
	private final AtomicInteger fRequestID = new AtomicInteger(1);
	private RequestFactory fRequestFactory = new RequestFactory();
	private volatile ApplicationShutdown fApplication;
	private volatile boolean fDisconnected;
	private volatile boolean fShutdown;

	public OnlineClientImpl(NetworkLayer networkLayer, String server, int port) {
		fNetworkLayer = networkLayer;
		fServer = server;
		fPort = port;
		networkLayer.start(this);
	}

	// ---- receiving

	public void incoming(GameRequest r) {
		if (r instanceof ClientDisconnectRequest) {
			log.info("The server disconnects the client");
			setDisconnected();
		}
		try {
			fReceiptQueue.enqueue(r);
		} catch (BlockingQueue.TBClosedQueueException | BlockingQueue.TBLimitReachedException e) {
			log.warn("Request dropped: {} ({})", r, e.getClass().getSimpleName());
		}
	}

	/** Puts a request back in front of the queue: the next dequeue returns it. */
	public void unread(GameRequest r) {
		synchronized (fPutAside) {
			fPutAside.addFirst(r);
		}
	}

	private GameRequest putAside() {
		synchronized (fPutAside) {
			return fPutAside.pollFirst();
		}
	}

	public GameRequest dequeue() throws ShutdowningException {
		while (true) {
			try {
				return dequeue(POLL);
			} catch (BlockingQueue.TBTimedOutException e) {
				// look again
			} catch (BlockingQueue.TBClosedQueueException e) {
				return null;
			} catch (InterruptedException e) {
				log.info("Dequeue interrupted");
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	public GameRequest dequeue(long timeout) throws BlockingQueue.TBClosedQueueException, InterruptedException, ShutdowningException {
		throwIfShutdowning();
		GameRequest r = putAside();
		if (r != null)
			return r;
		if (fDisconnected && fReceiptQueue.size() == 0)
			throw new BlockingQueue.TBClosedQueueException();
		return (GameRequest) fReceiptQueue.dequeue(timeout);
	}

	public GameRequest interruptibleDequeue() throws InterruptedException {
		GameRequest r = putAside();
		if (r != null)
			return r;
		try {
			return (GameRequest) fReceiptQueue.dequeue();
		} catch (BlockingQueue.TBClosedQueueException e) {
			return null;
		}
	}

	public GameRequest waitFor(int id) {
		synchronized (fPutAside) {
			for (Iterator<GameRequest> i = fPutAside.iterator(); i.hasNext();) {
				GameRequest r = i.next();
				if (r.id() == id) {
					i.remove();
					return r;
				}
			}
		}
		long end = System.currentTimeMillis() + ANSWER_TIMEOUT;
		LinkedList<GameRequest> before = new LinkedList<GameRequest>();
		try {
			while (System.currentTimeMillis() < end) {
				GameRequest r;
				try {
					r = (GameRequest) fReceiptQueue.dequeue(POLL);
				} catch (BlockingQueue.TBTimedOutException e) {
					if (fDisconnected || fShutdown || !shouldContinue())
						return null;
					continue;
				} catch (BlockingQueue.TBClosedQueueException e) {
					return null;
				}
				if (r.id() == id)
					return r;
				before.addLast(r);
			}
			log.info("No answer to request {} from {}", id, this);
			return null;
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			synchronized (fPutAside) {
				fPutAside.addAll(before);
			}
		}
	}

	public GameRequest makeRequest(GameRequest r) throws IOException {
		return (GameRequest) RequestFactory.makeRequest(r);
	}

	public RequestFactory getRequestFactory() {
		return fRequestFactory;
	}

	public void setRequestFactory(RequestFactory factory) {
		fRequestFactory = factory;
	}

	// ---- sending

	public void send(GameRequest r) {
		r.setId(fRequestID.getAndIncrement());
		try {
			fNetworkLayer.send(r);
		} catch (IOException ioe) {
			log.info("Not sent: {} ({})", r, ioe.getMessage());
			setDisconnected();
		}
	}

	public void write(GameRequest r) {
		send(r);
	}

	public void wait(GameRequest r) {
		synchronized (r) {
			while (!r.written() && !fNetworkLayer.isClosed()) {
				try {
					r.wait(POLL);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public void flush() {
		fNetworkLayer.flush();
	}

	public void ping() {
		if (!fDisconnected)
			send(new NetworkPingRequest(System.currentTimeMillis()));
	}

	// ---- the connection

	/** Tells the server and closes the connection; the requests received stay to be dequeued. */
	public void disconnect() {
		if (!fDisconnected && !fNetworkLayer.isClosed()) {
			send(new ClientDisconnectRequest());
			flush();
		}
		fNetworkLayer.close();
		setDisconnected();
	}

	public boolean isDisconnected() {
		return fDisconnected;
	}

	public void setDisconnected() {
		fDisconnected = true;
	}

	public void abort() {
		fNetworkLayer.abort();
		setDisconnected();
	}

	public boolean isAborted() {
		return fNetworkLayer.isAborted();
	}

	public void shutdown() {
		fShutdown = true;
		disconnect();
		fReceiptQueue.close();
	}

	public boolean isShutdown() {
		return fShutdown;
	}

	public void releaseClients() throws InterruptedException {
		fReceiptQueue.close();
	}

	public String getServer() {
		return fServer;
	}

	public int getPort() {
		return fPort;
	}

	public void setApplication(ApplicationShutdown application) {
		fApplication = application;
	}

	private boolean shouldContinue() {
		ApplicationShutdown application = fApplication;
		return application == null || application.shouldContinue();
	}

	private void throwIfShutdowning() throws ShutdowningException {
		if (!shouldContinue()) {
			log.debug("Stopping: the application shuts down");
			throw new ShutdowningException();
		}
	}

	@Override
	public String toString() {
		return "OnlineClient[" + fServer + ":" + fPort + (fDisconnected ? ", disconnected" : "") + "]";
	}
}
