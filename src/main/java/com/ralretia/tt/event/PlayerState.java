package com.ralretia.tt.event;

/**
 * Where the local player is in his turn.
 */
public enum PlayerState {
	kUndefinitePlayerState,
	kStartOfTurnState,
	kDrawingCardState,
	kWaitingToDrawSecondCardState,
	kClaimingState,
	kQueryingTicketsState,
	kChooseTicketsState,
	kTicketsChosenState,
	kChooseColorState,
	/**
	 * Held for the whole time the turn belongs to another player.
	 */
	kNotMyTurnState
}
