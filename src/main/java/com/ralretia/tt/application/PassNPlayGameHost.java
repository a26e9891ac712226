/*
 * Holds back request delivery behind a pause flag and moves player-info changes ahead of other
 * requests once play has started. The constructor pauses the queue, so dequeue sleeps briefly and
 * reports a timeout until resumeQueue is called. The first GameState that dequeue returns marks
 * the game as begun. From then on, enqueue places each ClientPlayerInfoChangedRequest at the front
 * of the receipt queue.
 */
package com.ralretia.tt.application;

import com.ralretia.client.ShutdowningException;
import com.ralretia.req.ClientPlayerInfoChangedRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.tt.req.GameState;
import com.ralretia.util.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassNPlayGameHost extends AbstractGameHost {

	private static Logger log = LoggerFactory.getLogger(PassNPlayGameHost.class);

	/**
	 * Milliseconds that dequeue sleeps while paused, so a caller polling in a loop waits between
	 * timeouts instead of spinning.
	 */
	private static final long INACTIVE_LAPSE = 100;

	private PlayerClient fClient;
	private boolean paused;
	private boolean gameBegun = false;

	public PassNPlayGameHost() {
		pauseQueue();
	}

	public void setClient(PlayerClient cl) {
		fClient = cl;
	}

	@Override
	public PlayerClient getClient() {
		return fClient;
	}

	@Override
	public GameRequest dequeue(long timeout) throws BlockingQueue.TBClosedQueueException, InterruptedException, ShutdowningException {
		if (isQueuePaused()) {
			Thread.sleep(INACTIVE_LAPSE);
			throw new BlockingQueue.TBTimedOutException();
		}
		GameRequest req = super.dequeue(timeout);
		if (req instanceof GameState) {
			gameBegun = true;
		}
		return req;
	}

	@Override
	public void enqueue(GameRequest r) throws BlockingQueue.TBClosedQueueException, BlockingQueue.TBLimitReachedException {
		/*
		 * Once the game has begun, player info changes are put at the front of the receipt queue.
		 */
		log.debug("[{}] Gamehost.enqueue: ", playerName(), r);
		if (r instanceof ClientPlayerInfoChangedRequest && gameBegun) {
			fReceiptQueue.enqueueFirst(r);
		} else {
			super.enqueue(r);
		}
	}

	public void resumeQueue(){
		paused = false;
	}

	public void pauseQueue(){
		paused = true;
	}

	public boolean isQueuePaused(){
		return paused;
	}

}
