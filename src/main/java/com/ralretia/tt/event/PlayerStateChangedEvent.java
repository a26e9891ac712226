package com.ralretia.tt.event;

import com.ralretia.game.Player;

/**
 * The local player moved to another step of his turn, or his turn ended.
 */
public class PlayerStateChangedEvent extends TTGameEvent {

	/**
	 * Typed as the base Player, unlike the TTPlayer that the other events carry.
	 */
	private final Player fPlayer;
	private final PlayerState fState;

	public PlayerStateChangedEvent(Player player, PlayerState state) {
		fPlayer = player;
		fState = state;
	}

	public Player getPlayer() {
		return fPlayer;
	}

	public PlayerState getState() {
		return fState;
	}
}
