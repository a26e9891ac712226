package com.ralretia.tt;

import com.ralretia.game.AbstractCard;

/**
 * A destination ticket: two cities and the points it gains when they are joined, or loses when they aren't.
 * A country ticket leads from its first city to one of several destinations, each with its own points.
 * Its id is its index among the map's tickets.
 */
public class TTTicketCard extends AbstractCard {

	/** The back of a ticket, for the tickets one doesn't see. */
	public static final TTTicketCard BACKCARD = new TTTicketCard(-1, null, null, 0, false);

	private		final int		fID;
	private		final TTCity	fCity1, fCity2;
	private		final int		fPoints;
	private		final boolean	fLong;
	private		final TTCity[]	fDestinations;
	private		final int[]		fDestinationPoints;

	public TTTicketCard(int id, TTCity city1, TTCity city2, int points, boolean isLong) {
		// No destinations, so this is an ordinary two-city ticket.
		this(id, city1, city2, points, isLong, new TTCity[0], new int[0]);
	}

	public TTTicketCard(int id, TTCity city1, TTCity city2, int points, boolean isLong, TTCity[] destinations, int[] destinationPoints) {
		fID = id;
		fCity1 = city1;
		fCity2 = city2;
		fPoints = points;
		fLong = isLong;
		fDestinations = destinations;
		fDestinationPoints = destinationPoints;
	}

	public int getID() {
		return fID;
	}

	public TTCity getCity1() {
		return fCity1;
	}

	public TTCity getCity2() {
		return fCity2;
	}

	public String getKey1() {
		return fCity1 == null ? "" : fCity1.getName();
	}

	public String getKey2() {
		return fCity2 == null ? "" : fCity2.getName();
	}

	public int getPoints() {
		return fPoints;
	}

	public boolean isLong() {
		return fLong;
	}

	public boolean hasMultiDest() {
		return fDestinations.length > 0;
	}

	public int getDestinationsNb() {
		return fDestinations.length;
	}

	public TTCity getCity(int index) {
		return fDestinations[index];
	}

	/** The points for joining these two cities with this ticket, 0 when it doesn't lead there. */
	public int getPoints(TTCity from, TTCity to) {
		// Either order of from and to scores.
		if (!hasMultiDest())
			return ((from == fCity1 && to == fCity2) || (from == fCity2 && to == fCity1)) ? fPoints : 0;
		for (int i = 0; i < fDestinations.length; i++)
			if ((from == fCity1 && to == fDestinations[i]) || (to == fCity1 && from == fDestinations[i]))
				return fDestinationPoints[i];
		return 0;
	}

	public int getMinPoints() {
		int min = fPoints;
		for (int i = 0; i < fDestinationPoints.length; i++)
			min = (i == 0) ? fDestinationPoints[0] : Math.min(min, fDestinationPoints[i]);
		return min;
	}

	public int getMaxPoints() {
		int max = fPoints;
		for (int i = 0; i < fDestinationPoints.length; i++)
			max = (i == 0) ? fDestinationPoints[0] : Math.max(max, fDestinationPoints[i]);
		return max;
	}

	/** The destination worth the most points. */
	public TTCity getMaxCity() {
		if (!hasMultiDest())
			return fCity2;
		// On a tie the earliest destination wins, since only strictly higher points move best.
		int best = 0;
		for (int i = 1; i < fDestinationPoints.length; i++)
			if (fDestinationPoints[i] > fDestinationPoints[best])
				best = i;
		return fDestinations[best];
	}

	@Override
	public String toString() {
		// A country ticket shows "*" for its end and its best points.
		return getKey1() + "-" + (hasMultiDest() ? "*" : getKey2()) + "(" + getMaxPoints() + ")";
	}
}
