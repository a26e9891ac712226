package com.ralretia.tt;

import com.ralretia.game.pb.TTPB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A route between two cities: its length in cars, its colour (1 to 8, or 9 for a grey route that takes any colour),
 * and whether it is a tunnel, a ferry needing locomotives, or crosses mountains. Its id is its index in the map.
 */
public class TTRoute {

	/** The names of the colours 1 to 9, as the maps write them. */
	public static String[] fColorName = { "purple", "white", "blue", "yellow", "orange", "black", "red", "green", "gray" };

	public static final int		GRAY = 9;

	private		int			fID = -1;
	private		TTCity		fCity1, fCity2;
	private		int			fPoints;
	private		int			fColor;
	private		boolean		fTunnel;
	private		int			fFerry;
	/**
	 * Empty rather than null, so nbrMountainX and getMountainXTrains also work on a route made by
	 * the no-argument constructor.
	 */
	private		List<Integer> fMountains = Collections.emptyList();
	private		TTRoute		fDouble;
	private		final List<Train> fTrains = new ArrayList<Train>();

	public TTRoute() {
	}

	public TTRoute(int id, TTCity city1, TTCity city2, int points, int color, boolean tunnel, int ferry, List<Integer> mountains) {
		fID = id;
		fCity1 = city1;
		fCity2 = city2;
		fPoints = points;
		fColor = color;
		fTunnel = tunnel;
		fFerry = ferry;
		fMountains = mountains;
		// Building a route links it to both its cities, so each city learns its routes from this
		// constructor alone.
		city1.addRoute(this);
		city2.addRoute(this);
	}

	/** The colour number of a colour's name, 0 when unknown. */
	public static int colorOf(String name) {
		// Colour numbers start at 1, so index i gives i + 1, and the match ignores case: "Blue"
		// gives 3, "gray" gives 9 (GRAY).
		for (int i = 0; i < fColorName.length; i++)
			if (fColorName[i].equalsIgnoreCase(name))
				return i + 1;
		return 0;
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

	public boolean endsAt(TTCity city) {
		return fCity1 == city || fCity2 == city;
	}

	/** The other end of the route. */
	public TTCity getOther(TTCity city) {
		// city must be one of the two ends; for any other city this returns fCity1.
		return fCity1 == city ? fCity2 : fCity1;
	}

	public int getColor() {
		return fColor;
	}

	/** The route's length in cars. */
	public int getPoints() {
		return fPoints;
	}

	public boolean isDouble() {
		return fDouble != null;
	}

	public TTRoute getDouble() {
		return fDouble;
	}

	public void setDouble(TTRoute other) {
		fDouble = other;
	}

	public boolean isTunnel() {
		return fTunnel;
	}

	public boolean isFerry() {
		return fFerry > 0;
	}

	/** The locomotives a ferry needs. */
	public int getNbFerryLocos() {
		return fFerry;
	}

	/** The cars that cross a mountain: each costs a car more. */
	public int nbrMountainX() {
		return fMountains.size();
	}

	public void addTrain(Train train) {
		fTrains.add(train);
	}

	public List<Train> getSubTrains() {
		return fTrains;
	}

	public List<Train> getMountainXTrains() {
		List<Train> result = new ArrayList<Train>();
		// The mountain indexes are positions in fTrains. Indexes past the cars added so far are
		// skipped, so the list can be shorter than nbrMountainX.
		for (Integer index : fMountains)
			if (index >= 0 && index < fTrains.size())
				result.add(fTrains.get(index));
		return result;
	}

	public TTPB.Route toPB() {
		return TTPB.Route.newBuilder().setId(fID).build();
	}

	@Override
	public String toString() {
		// A colour outside 1 to 9 prints as its number.
		return fCity1 + "-" + fCity2 + "(" + fPoints + "," + (fColor >= 1 && fColor <= fColorName.length ? fColorName[fColor - 1] : fColor)
			+ (fTunnel ? ",tunnel" : "") + (fFerry > 0 ? ",ferry" + fFerry : "") + ")";
	}
}
