/*
 * Stand-in for the framework's Locks: the server-wide locks; the join lock is held while a table is created or
 * joined.
 */
package com.ralretia.game.server;

import java.util.concurrent.Semaphore;

public class Locks {

	private final Semaphore fJoinLock = new Semaphore(1, true);

	public Semaphore getJoinLock() {
		return fJoinLock;
	}
}
