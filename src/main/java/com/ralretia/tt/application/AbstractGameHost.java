/*
 * Lets a client play without a network connection by implementing OnlineClient in the same
 * process. Requests coming in go through incoming or enqueue into fReceiptQueue, and the game side
 * takes them out with dequeue. Requests going out go through send or write, which turn each one
 * into a ProtobufRequest with a new id and pass it to the PlayerClient returned by getClient.
 * Connection-level calls such as ping, flush and disconnect do nothing. The ApplicationShutdown
 * given to setApplication is the only thing that can stop a blocked dequeue.
 */
package com.ralretia.tt.application;

import com.ralretia.client.ApplicationShutdown;
import com.ralretia.client.OnlineClient;
import com.ralretia.client.ShutdowningException;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.req.RequestFactory;
import com.ralretia.util.BlockingQueue;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGameHost implements OnlineClient {
	private static Logger log = LoggerFactory.getLogger(SoloGameHost.class);
	/**
	 * Shared between the producers (incoming, enqueue) and the consumers (both dequeue methods).
	 */
	protected BlockingQueue fReceiptQueue = new BlockingQueue();
	/**
	 * Id given to each request that is sent
	 */
	private int fRequestID;
	private boolean fDisconnected;
	private ApplicationShutdown application;
	
	public abstract PlayerClient getClient();
	
	/**
	 * Waits in 100 ms slices instead of blocking for good, so a shutdown is noticed within about
	 * 100 ms and raised as ShutdowningException. An interrupt ends the wait and returns null, so
	 * callers must handle a null request.
	 */
	public GameRequest dequeue() throws ShutdowningException {	
		log.debug("[{}] Gamehost.dequeue: {}", playerName(), fReceiptQueue.size());
		try {
			while (true) {
				try {
					return dequeue(100);
				} catch (BlockingQueue.TBTimedOutException e) {
					throwExceptionIfShutdowning();
				}
			}
		} catch (InterruptedException e) {
			log.info("Game host dequeue got interrupted", e);
			return null;
		}
	}

	/**
	 * Checks for shutdown before each wait, so a stopping application never blocks here. The loop
	 * above relies on an expired timeout arriving as TBTimedOutException.
	 */
	public GameRequest dequeue(long timeout) throws BlockingQueue.TBClosedQueueException,
	InterruptedException, ShutdowningException {
		throwExceptionIfShutdowning();
		return (GameRequest) fReceiptQueue.dequeue(timeout);
	}

	public List<GameRequest> dequeueAll() {
		throw new NotImplementedException();
	}

	public void enqueue(GameRequest r) throws BlockingQueue.TBClosedQueueException,
	BlockingQueue.TBLimitReachedException {
		log.debug("[{}] Gamehost.enqueue: {}", playerName(), r);
		fReceiptQueue.enqueue(r);
	}

	public void flush() {
		//Nothing is buffered, requests are dispatched as soon as they are sent
	}

	public synchronized void abort() {
	}

	public synchronized boolean isAborted() {
		return false;
	}

	/**
	 * Closing the receipt queue is the only state change here; isAborted, isShutdowned and
	 * isShutdown still report false afterwards.
	 */
	public synchronized void shutdown() {
		System.out.println("Closing receipt queue...");
		if (fReceiptQueue != null) {
			fReceiptQueue.close();
		}
		System.out.println("Bailing out...");
	}

	public synchronized boolean isShutdowned() {
		return false;
	}

	public synchronized boolean isShutdown() {
		return false;
	}

	/**
	 * Feeds the same queue that dequeue reads, making the request visible to the consumer.
	 */
	public synchronized void incoming(GameRequest r) throws IOException {
		log.debug("[{}] -->incoming: " + r);
		enqueue(r);
	}

	/**
	 * Waits on the request's own monitor until it reports written. The loop re-checks after each
	 * wakeup, and an interrupt returns early even if the request was never written.
	 */
	public void wait(GameRequest r) {
        synchronized (r) {
            while (!r.written()) {
                try {
                    r.wait();
                }
                catch (InterruptedException ie) {
                    //can be normal
                    return;
                }
            }
        }
		
	}

	public synchronized void ack() {
		
	}

	public synchronized void release() {
	}

    /**
     * Ids come from a post-increment, so the first request gets 0 and the next gets 1. Because the
     * method is synchronized, two threads cannot receive the same id. The original request is
     * released before dispatch. An IOException is only logged, so the caller never sees the
     * failure.
     */
    public synchronized void send(GameRequest r) {
        try {
            log.debug("[{}] GameHost.send(): {}", playerName(), r);
            ProtobufRequest rq = (ProtobufRequest)RequestFactory.makeRequest(r);
            rq.setId(fRequestID++);
            r.release();
            getClient().dispatch(rq);
        }
        catch (IOException ioe) {
            log.error("GameHost.send(): ARGGGHHH ", ioe);
        }
    }

    protected String playerName() {
		return getClient().getPlayer().getName();
	}
	
	public boolean isDisconnected() {
		return fDisconnected;
	}
	
	/**
	 * The flag is only ever set to true, and nothing in this class clears it.
	 */
	public void setDisconnected() {
		fDisconnected = true;
	}

	@Override
	public void write(GameRequest r) {
		send(r);		
	}

	@Override
	public RequestFactory getRequestFactory() {
		return null;
	}

	@Override
	public void setRequestFactory(RequestFactory factory) {
		
	}

	@Override
	public GameRequest makeRequest(GameRequest r) throws IOException {
		//Do nothing
		return r;
	}

	@Override
	public GameRequest interruptibleDequeue() throws InterruptedException {
		throw new NotImplementedException("implement me, please!");
	}

	@Override
	public GameRequest waitFor(int id) {
		throw new NotImplementedException("implement me, please!");
	}

	@Override
	public void ping() {
		//Do nothing
	}

	@Override
	public void releaseClients() throws InterruptedException {
		//Do nothing		
	}

	@Override
	public void disconnect() {
		//Do nothing		
	}

	@Override
	public String getServer() {
		// Return something not null
		return "fakeserver";
	}

	@Override
	public int getPort() {
		return 0;
	}

	public void setApplication(ApplicationShutdown application) {
		this.application = application;
	}

	/**
	 * With no application set, this never throws.
	 */
	protected void throwExceptionIfShutdowning() throws ShutdowningException {
		if (application!=null) {
			if (!application.shouldContinue()) {
				log.debug("Stopping : application shutting down");
				throw new ShutdowningException();
			}
		}
	}

}
