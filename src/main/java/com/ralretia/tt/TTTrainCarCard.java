package com.ralretia.tt;

import com.ralretia.game.AbstractCard;

/**
 * A train car card: one of the eight colours, a locomotive or a tunnel card.
 * Each card of a deck is one object, shared by every map (see TTCardUnicityManager); cards are compared by identity.
 */
public class TTTrainCarCard extends AbstractCard {

	/**
	 * LOCO shares the value 9 with TTRoute.GRAY. On a card it means a locomotive, never grey.
	 */
	public static final int		LOCO = 9;
	public static final int		TUNNEL = 10;

	/** The back of a card, for the cards one doesn't see. */
	public static final TTTrainCarCard BACKCARD = new TTTrainCarCard(0);

	private		int		fColor;

	public TTTrainCarCard(int color) {
		fColor = color;
	}

	public TTTrainCarCard(int color, int uniqueID) {
		fColor = color;
		fUniqueID = uniqueID;
	}

	/** A card of the given colour that is none of the map's cards. */
	public static TTTrainCarCard createCardByColor(int color) {
		return new TTTrainCarCard(color);
	}

	public int getColor() {
		return fColor;
	}

	public boolean isLoco() {
		return fColor == LOCO;
	}

	public boolean isTunnel() {
		return fColor == TUNNEL;
	}

	public int getImageID() {
		return fColor;
	}

	/** The colour's name: the route colours, then "loco" and "tunnel"; "back" for the back of a card. */
	public String getName() {
		// Checked before the colour table, where 9 would give "gray".
		if (fColor == LOCO) return "loco";
		if (fColor == TUNNEL) return "tunnel";
		// Colours 1 to 8 are named from the table. 0 (BACKCARD) and any other unknown value give
		// "back".
		if (fColor < 1 || fColor > TTRoute.fColorName.length) return "back";
		return TTRoute.fColorName[fColor - 1];
	}

	@Override
	public String toString() {
		return getName() + "#" + fUniqueID;
	}
}
