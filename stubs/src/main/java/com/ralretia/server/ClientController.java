/*
 * Stand-in for the framework's ClientController: the clients of the server and the queue of what they sent. A pool
 * of threads processes the queue; two elements of the same class (QueueElement.sameClass: by default the same
 * client; a game may widen it, to the same table say) are processed one at a time, in their order.
 */
package com.ralretia.server;

import com.ralretia.game.Client;
import com.ralretia.game.GameClient;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.Request;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientController {

	private static final Logger log = LoggerFactory.getLogger(ClientController.class);

	/** A client's request waiting in the queue. */
	public class QueueElement {
		protected Client c;
		protected Request r;

		protected QueueElement() {
		}

		/** Whether this element must wait for o (or o for it). */
		public boolean sameClass(Object o) {
			return o instanceof QueueElement && ((QueueElement) o).c == c;
		}

		public String getName() {
			return String.valueOf(c);
		}
	}

	protected final ClientFactory fFactory;

	private final Map<Client, Client> fClients = new ConcurrentHashMap<Client, Client>();
	private final LinkedList<QueueElement> fPending = new LinkedList<QueueElement>();
	private final List<QueueElement> fRunning = new ArrayList<QueueElement>();
	private final List<Thread> fThreads = new ArrayList<Thread>();
	private volatile boolean fStopped;
	private long fProcessed;

	public ClientController(ClientFactory factory) {
		fFactory = factory;
	}

	/** Handles a request a client sent, on a pool thread. */
	public abstract void process(Client c, Request r);

	protected QueueElement createQueueElement() {
		return new QueueElement();
	}

	private int fNbThreads = 1;

	/**
	 * Settings before start(): the pool's threads.
	 * @param nbPriority threads kept for first requests (in the pool here), server the network layer (none in process)
	 */
	public void setup(int nbThreads, int nbPriority, Server server) {
		fNbThreads = nbThreads;
	}

	/** Starts the pool with the threads setup() gave. */
	public void start() {
		start(fNbThreads);
	}

	/** Starts the pool. */
	public synchronized void start(int nbThreads) {
		fStopped = false;
		for (int i = 0; i < Math.max(1, nbThreads); i++) {
			Thread t = new Thread(this::work, "client-controller-" + i);
			t.setDaemon(true);
			fThreads.add(t);
			t.start();
		}
	}

	public synchronized void shutdown() {
		fStopped = true;
		synchronized (fPending) {
			fPending.clear();
			fPending.notifyAll();
		}
		for (Thread t : fThreads)
			t.interrupt();
		fThreads.clear();
	}

	/** The client of a new connection. */
	public Client newClient(InetAddress address, int port, Object sock, Server server) {
		Client c = fFactory.create(address, port, sock, server);
		fClients.put(c, c);
		return c;
	}

	public void removeClient(Client c) {
		fClients.remove(c);
	}

	public void enqueue(Client c, Request r) {
		enqueue(c, r, false);
	}

	/** Queues a request of a client (first: ahead of the others). */
	public void enqueue(Client c, Request r, boolean first) {
		QueueElement e = createQueueElement();
		e.c = c;
		e.r = r;
		synchronized (fPending) {
			if (fStopped)
				return;
			if (first)
				fPending.addFirst(e);
			else
				fPending.addLast(e);
			fPending.notifyAll();
		}
	}

	private QueueElement next() throws InterruptedException {
		synchronized (fPending) {
			while (!fStopped) {
				int i = 0;
				for (Iterator<QueueElement> it = fPending.iterator(); it.hasNext(); i++) {
					QueueElement e = it.next();
					if (!blocked(e, i)) {
						it.remove();
						fRunning.add(e);
						return e;
					}
				}
				fPending.wait();
			}
			return null;
		}
	}

	private boolean blocked(QueueElement e, int index) {
		for (QueueElement r : fRunning)
			if (r.sameClass(e) || e.sameClass(r))
				return true;
		int i = 0;
		for (QueueElement p : fPending) {
			if (i++ >= index)
				break;
			if (p.sameClass(e) || e.sameClass(p))
				return true;
		}
		return false;
	}

	private void work() {
		while (!fStopped) {
			QueueElement e;
			try {
				e = next();
			} catch (InterruptedException ie) {
				return;
			}
			if (e == null)
				return;
			try {
				process(e.c, e.r);
			} catch (Throwable t) {
				log.error("Processing " + e.r + " of " + e.getName(), t);
			} finally {
				synchronized (fPending) {
					fRunning.remove(e);
					fProcessed++;
					fPending.notifyAll();
				}
			}
		}
	}

	/** Sends a message from the server to every client logged in. */
	public void broadcastMessage(String msg) {
		for (Client c : fClients.keySet())
			if (c instanceof GameClient && ((GameClient) c).getPlayer() != null && !((GameClient) c).isBot())
				c.writeRequest(new ChatRequest("Server", msg, -1));
	}

	public Collection<Client> getStaticClients() {
		return new ArrayList<Client>(fClients.keySet());
	}

	public Map<Client, Client> getClients() {
		return fClients;
	}

	public int nbClients() {
		return fClients.size();
	}

	public void getPoolStats(Hashtable<String, Integer> stats) {
		synchronized (fPending) {
			stats.put("pool.threads", fThreads.size());
			stats.put("pool.pending", fPending.size());
			stats.put("pool.running", fRunning.size());
			stats.put("pool.processed", (int) fProcessed);
		}
	}
}
