/*
 * Stand-in for the framework's BlockingQueue: a bounded FIFO between threads; dequeue waits for an element,
 * enqueue on a full queue throws TBLimitReachedException, and a closed queue refuses new elements.
 */
package com.ralretia.util;

import java.util.ArrayDeque;

public class BlockingQueue {

	public static class TBLimitReachedException extends RuntimeException {
		public TBLimitReachedException() {
			super("queue limit reached");
		}
	}

	public static class TBClosedQueueException extends RuntimeException {
		public TBClosedQueueException() {
			super("queue closed");
		}
	}

	public static class TBTimedOutException extends RuntimeException {
		public TBTimedOutException() {
			super("queue wait timed out");
		}
	}

	private static final int LIMIT = 10000;

	private final ArrayDeque<Object> fElements = new ArrayDeque<>();
	private boolean fClosed;

	public synchronized void enqueue(Object o) {
		check();
		fElements.addLast(o);
		notifyAll();
	}

	public synchronized void enqueueFirst(Object o) {
		check();
		fElements.addFirst(o);
		notifyAll();
	}

	public Object dequeue() throws InterruptedException {
		return dequeue(0);
	}

	/**
	 * Waits at most ms for an element (0: no limit).
	 */
	public synchronized Object dequeue(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (fElements.isEmpty()) {
			if (fClosed)
				throw new TBClosedQueueException();
			if (ms <= 0) {
				wait();
			} else {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new TBTimedOutException();
				wait(left);
			}
		}
		return fElements.removeFirst();
	}

	public synchronized int size() {
		return fElements.size();
	}

	public synchronized void close() {
		fClosed = true;
		notifyAll();
	}

	private void check() {
		if (fClosed)
			throw new TBClosedQueueException();
		if (fElements.size() >= LIMIT)
			throw new TBLimitReachedException();
	}
}
