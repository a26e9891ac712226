/*
 * Stand-in for the framework's NIO server: one selector thread accepts the game's connections, reads their requests
 * (each complete one goes to the client controller's queue) and writes what the clients queued. A closed
 * connection becomes a ClientDisconnectRequest of its client, so that it leaves its table in order.
 */
package com.ralretia.server;

import com.ralretia.game.Client;
import com.ralretia.req.ClientDisconnectRequest;
import com.ralretia.req.Request;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NioServer extends Server {

	private static final Logger log = LoggerFactory.getLogger(NioServer.class);

	private int fPort;
	private String fHost;
	private ClientController fController;

	private Selector fSelector;
	private ServerSocketChannel fAcceptor;
	private Thread fThread;
	private volatile boolean fRunning;
	private int fMaxClients = Integer.MAX_VALUE;
	private final Set<SocketChannel> fToWrite = ConcurrentHashMap.newKeySet();
	private final Set<SocketChannel> fToClose = ConcurrentHashMap.newKeySet();
	private final Map<SocketChannel, Client> fClients = new ConcurrentHashMap<SocketChannel, Client>();

	public void launch(int initialCapacity, int maxThreads, int maxClients) throws IOException {
		fMaxClients = maxClients > 0 ? maxClients : Integer.MAX_VALUE;
		fSelector = Selector.open();
		fAcceptor = ServerSocketChannel.open();
		fAcceptor.bind(fHost == null || fHost.isEmpty() ? new InetSocketAddress(fPort) : new InetSocketAddress(fHost, fPort));
		fAcceptor.configureBlocking(false);
		fAcceptor.register(fSelector, SelectionKey.OP_ACCEPT);
		fController.start(maxThreads);
		fRunning = true;
		fThread = new Thread(this::run, "game-server-" + getPort());
		fThread.start();
		log.info("Game server listening on port {}", getPort());
	}

	/** The port listened on (the one bound when the setting asked for any). */
	public int getPort() {
		if (fAcceptor != null && fAcceptor.socket().getLocalPort() > 0)
			return fAcceptor.socket().getLocalPort();
		return fPort;
	}

	private void run() {
		while (fRunning) {
			try {
				fSelector.select(1000);
				for (SocketChannel ch : fToClose) {
					fToClose.remove(ch);
					close(ch);
				}
				for (SocketChannel ch : fToWrite) {
					fToWrite.remove(ch);
					SelectionKey key = ch.keyFor(fSelector);
					if (key != null && key.isValid())
						key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				}
				Iterator<SelectionKey> keys = fSelector.selectedKeys().iterator();
				while (keys.hasNext()) {
					SelectionKey key = keys.next();
					keys.remove();
					if (!key.isValid())
						continue;
					if (key.isAcceptable())
						accept();
					else {
						if (key.isReadable())
							read(key);
						if (key.isValid() && key.isWritable())
							write(key);
					}
				}
			} catch (IOException | RuntimeException e) {
				if (fRunning)
					log.error("Game server loop", e);
			}
		}
	}

	private void accept() throws IOException {
		SocketChannel ch = fAcceptor.accept();
		if (ch == null)
			return;
		if (fClients.size() >= fMaxClients) {
			log.warn("Too many clients, refusing {}", ch.getRemoteAddress());
			ch.close();
			return;
		}
		ch.configureBlocking(false);
		InetSocketAddress remote = (InetSocketAddress) ch.getRemoteAddress();
		Client c = fController.newClient(remote.getAddress(), remote.getPort(), ch, this);
		fClients.put(ch, c);
		ch.register(fSelector, SelectionKey.OP_READ, c);
		log.info("New connection from {}", remote);
	}

	private void read(SelectionKey key) {
		SocketChannel ch = (SocketChannel) key.channel();
		Client c = (Client) key.attachment();
		try {
			int code;
			while ((code = c.readRequest(ch)) == -2) {
				Request r = c.getNextReadRequest();
				if (r != null)
					fController.enqueue(c, r);
			}
			if (code == -1)
				close(ch);
		} catch (IOException | RuntimeException e) {
			log.info("Reading from {}: {}", c, e.toString());
			close(ch);
		}
	}

	private void write(SelectionKey key) {
		SocketChannel ch = (SocketChannel) key.channel();
		Client c = (Client) key.attachment();
		try {
			while (true) {
				Request r = c.getCurrentWriteRequest();
				if (r == null) {
					key.interestOps(SelectionKey.OP_READ);
					return;
				}
				int code = r.writeToStream(ch);
				if (code == -1) {
					close(ch);
					return;
				}
				if (code != -2)
					return;
				if (c.resetWriteRequest()) {
					key.interestOps(SelectionKey.OP_READ);
					if (c.getCurrentWriteRequest() == null)
						return;
					key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				}
			}
		} catch (IOException | RuntimeException e) {
			log.info("Writing to {}: {}", c, e.toString());
			close(ch);
		}
	}

	/** On the selector thread: closes the channel, and the client leaves in order through the queue. */
	private void close(SocketChannel ch) {
		Client c = fClients.remove(ch);
		SelectionKey key = ch.keyFor(fSelector);
		if (key != null)
			key.cancel();
		try {
			ch.close();
		} catch (IOException e) {
			log.debug("close", e);
		}
		if (c != null) {
			log.info("Connection of {} closed", c);
			fController.removeClient(c);
			fController.enqueue(c, new ClientDisconnectRequest());
		}
	}

	public void hasSomethingToWrite(Object sock) {
		if (!(sock instanceof SocketChannel) || fSelector == null)
			return;
		fToWrite.add((SocketChannel) sock);
		fSelector.wakeup();
	}

	public void closeClient(Client client) {
		for (Map.Entry<SocketChannel, Client> e : fClients.entrySet())
			if (e.getValue() == client) {
				fToClose.add(e.getKey());
				fSelector.wakeup();
				return;
			}
	}

	public boolean isReaderAlive() {
		return fThread != null && fThread.isAlive();
	}

	public boolean isWriterAlive() {
		return isReaderAlive();
	}

	public boolean isAccepterAlive() {
		return isReaderAlive() && fAcceptor.isOpen();
	}

	@Override
	public void shutdown() {
		fRunning = false;
		if (fSelector != null)
			fSelector.wakeup();
		try {
			if (fThread != null)
				fThread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (SocketChannel ch : fClients.keySet())
			try {
				ch.close();
			} catch (IOException e) {
				log.debug("close", e);
			}
		fClients.clear();
		try {
			if (fAcceptor != null)
				fAcceptor.close();
			if (fSelector != null)
				fSelector.close();
		} catch (IOException e) {
			log.debug("close", e);
		}
		fController.shutdown();
	}

	public void setPort(int port) {
		fPort = port;
	}

	public void setHost(String host) {
		fHost = host;
	}

	public ClientController getController() {
		return fController;
	}

	public void setController(ClientController controller) {
		fController = controller;
	}
}
