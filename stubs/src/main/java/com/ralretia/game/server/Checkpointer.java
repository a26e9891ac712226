/*
 * Stand-in for the framework's Checkpointer: saves a table's game so that it can be resumed.
 */
package com.ralretia.game.server;

public interface Checkpointer {

	void store(Checkpoint data);
}
