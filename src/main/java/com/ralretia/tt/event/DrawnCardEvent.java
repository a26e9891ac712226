package com.ralretia.tt.event;

import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTrainCarCard;

/**
 * A player drew a train car card (the back of the card when another player drew it from the deck).
 */
public class DrawnCardEvent extends TTGameEvent {

	private final TTPlayer fPlayer;
	private final TTTrainCarCard fCard;

	public DrawnCardEvent(TTPlayer player, TTTrainCarCard card) {
		fPlayer = player;
		fCard = card;
	}

	public TTPlayer getPlayer() {
		return fPlayer;
	}

	/**
	 * For a card another player drew from the deck, this is its back, not its face.
	 */
	public TTTrainCarCard getCard() {
		return fCard;
	}
}
