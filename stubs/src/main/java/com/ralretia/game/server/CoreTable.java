/*
 * Stand-in for the framework's CoreTable: a table's rules engine. It holds the players in their seat order; the
 * room (AbstractTable) seats them, and sends what the engine broadcasts through its Broadcaster.
 */
package com.ralretia.game.server;

import com.ralretia.game.Broadcaster;
import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.states.Context;
import com.ralretia.req.GameRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class CoreTable {

	protected Broadcaster broadcaster;
	protected Checkpointer checkpointer;
	protected List<Player> fPlayers = new ArrayList<Player>();

	private Context fStateMachine;
	private final Random fRandom = new Random();

	/** The players, in seat order. */
	public List<Player> getPlayers() {
		return fPlayers;
	}

	/** The players' clients, in seat order. */
	public List<GameClient> getClients() {
		List<GameClient> clients = new ArrayList<GameClient>(fPlayers.size());
		for (Player p : fPlayers)
			if (p.getClient() != null)
				clients.add(p.getClient());
		return clients;
	}

	public Random getRandom() {
		return fRandom;
	}

	public void setStateMachine(Context stateMachine) {
		fStateMachine = stateMachine;
	}

	public Context getStateMachine() {
		return fStateMachine;
	}

	/** Before the table opens: its state machine waits for players. */
	public void preStart() {
		if (fStateMachine != null)
			fStateMachine.setState(fStateMachine.getWaitingPlayerState());
	}

	public void setBroadcaster(Broadcaster broadcaster) {
		this.broadcaster = broadcaster;
	}

	public void setCheckpointer(Checkpointer checkpointer) {
		this.checkpointer = checkpointer;
	}

	/** Plays a request of the game; 0 when done, -1 when the game ended. */
	public abstract int dispatch(GameRequest action);

	/** The game as the player sees it, for a client that comes (back) to the table. */
	public abstract GameRequest newGameStateRequest(Player player, int[] orderedIDs);
}
