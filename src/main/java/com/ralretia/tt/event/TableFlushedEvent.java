package com.ralretia.tt.event;

/**
 * The face-up cards were all replaced, because three locomotives showed or the deck had to refill them.
 */
public class TableFlushedEvent extends TTGameEvent {

	private final boolean fThreeLocos;

	/**
	 * False when the deck refilled the cards, rather than three locomotives showing.
	 */
	public TableFlushedEvent(boolean threeLocos) {
		fThreeLocos = threeLocos;
	}

	public boolean isThreeLocos() {
		return fThreeLocos;
	}
}
