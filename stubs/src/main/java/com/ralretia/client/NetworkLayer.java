/*
 * Stand-in for the framework's client NetworkLayer: a blocking socket to the game server with a reader thread and
 * a writer thread, as TextClient has. The reader reads one frame after the other (GameRequest.readFromStream),
 * makes each the request its type names and hands it to the client; the writer writes what is sent, in order.
 */
package com.ralretia.client;

import com.ralretia.req.GameRequest;
import com.ralretia.req.RequestFactory;
import com.ralretia.util.BlockingQueue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkLayer {

	private static final Logger log = LoggerFactory.getLogger(NetworkLayer.class);

	private final Socket fSocket;
	private final InputStream fIn;
	private final OutputStream fOut;
	private final BlockingQueue fWritingQueue = new BlockingQueue();
	private OnlineClient fReceiver;
	private Thread fReader;
	private Thread fWriter;
	private int fPending;
	private volatile boolean fAborted;
	private volatile boolean fClosed;

	public NetworkLayer(Socket socket) throws IOException {
		fSocket = socket;
		fIn = new BufferedInputStream(socket.getInputStream());
		fOut = new BufferedOutputStream(socket.getOutputStream());
	}

	/** Starts reading and writing; what is read goes to the receiver. */
	synchronized void start(OnlineClient receiver) {
		if (fReader != null)
			return;
		fReceiver = receiver;
		String name = fSocket.getInetAddress().getHostName() + ":" + fSocket.getPort();
		fReader = new Thread(this::read, "reader " + name);
		fWriter = new Thread(this::write, "writer " + name);
		fReader.setDaemon(true);
		fWriter.setDaemon(true);
		fReader.start();
		fWriter.start();
	}

	/** Queues the request to be written. */
	void send(GameRequest r) throws IOException {
		if (fClosed)
			throw new IOException("Connection closed");
		synchronized (this) {
			fPending++;
		}
		try {
			fWritingQueue.enqueue(r);
		} catch (BlockingQueue.TBClosedQueueException | BlockingQueue.TBLimitReachedException e) {
			written();
			throw new IOException("Cannot send " + r + ": " + e);
		}
	}

	/** Waits until what was sent is written (or the connection closed). */
	synchronized void flush() {
		while (fPending > 0 && !fClosed) {
			try {
				wait(100);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private synchronized void written() {
		fPending--;
		notifyAll();
	}

	private void read() {
		try {
			while (!fClosed) {
				GameRequest r = new GameRequest();
				try {
					if (r.readFromStream(fIn) == -1) {
						log.debug("The server closed the connection");
						break;
					}
				} catch (SocketTimeoutException ste) {
					// nothing came for a while: the server need not talk when nothing happens
					continue;
				}
				GameRequest made;
				try {
					made = (GameRequest) RequestFactory.makeRequest(r);
				} catch (IOException ioe) {
					log.warn("Request ignored: {}", ioe.getMessage());
					continue;
				}
				log.debug("<- {}", made);
				fReceiver.incoming(made);
			}
		} catch (IOException ioe) {
			if (!fClosed)
				log.info("Connection lost: {}", ioe.toString());
		} catch (RuntimeException e) {
			log.error("Reading from the server", e);
		}
		fAborted = true;
		close();
		fReceiver.setDisconnected();
	}

	private void write() {
		while (true) {
			GameRequest r;
			try {
				r = (GameRequest) fWritingQueue.dequeue();
			} catch (InterruptedException | BlockingQueue.TBClosedQueueException e) {
				break;
			}
			try {
				log.debug("-> {}", r);
				r.writeToStream(fOut);
			} catch (IOException ioe) {
				if (!fClosed)
					log.info("Cannot write to the server: {}", ioe.toString());
				fAborted = true;
				close();
			} finally {
				written();
			}
		}
		synchronized (this) {
			fPending = 0;
			notifyAll();
		}
	}

	/** Whether the connection ended without being closed by the client (refused, lost, or aborted). */
	public boolean isAborted() {
		return fAborted;
	}

	/** Ends the connection at once. */
	void abort() {
		fAborted = true;
		close();
	}

	boolean isClosed() {
		return fClosed;
	}

	/** Closes the socket; the threads end. */
	void close() {
		synchronized (this) {
			if (fClosed)
				return;
			fClosed = true;
			notifyAll();
		}
		fWritingQueue.close();
		try {
			fSocket.close();
		} catch (IOException ioe) {
			log.debug("Closing the socket", ioe);
		}
	}
}
