package com.ralretia.tt;

import com.ralretia.game.pb.TTPB;
import com.ralretia.gamelib.Point;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A city of the map, or a country that country tickets lead to. Its id is its index in the map.
 */
public class TTCity {

	private		final int		fID;
	private		final String	fName;
	private		final int		fX, fY;
	private		final boolean	fCountry;
	/**
	 * A Vector, so each add and enumeration is synchronized; routes() enumerates the live list.
	 */
	private		final Vector<TTRoute> fRoutes = new Vector<TTRoute>();

	public TTCity(int id, String name, int x, int y, boolean country) {
		fID = id;
		fName = name;
		fX = x;
		fY = y;
		fCountry = country;
	}

	public int getID() {
		return fID;
	}

	public String getName() {
		return fName;
	}

	public int getX() {
		return fX;
	}

	public int getY() {
		return fY;
	}

	/** The city's place on the board, in map pixels. */
	public Point getLocation() {
		// A new Point on every call, which the caller may change freely.
		return new Point(fX, fY);
	}

	public boolean isCountry() {
		return fCountry;
	}

	/**
	 * Package-private: only code of this package joins a route to its cities.
	 */
	void addRoute(TTRoute route) {
		fRoutes.add(route);
	}

	public int nbRoutes() {
		return fRoutes.size();
	}

	public Enumeration<TTRoute> routes() {
		return fRoutes.elements();
	}

	public TTPB.City toPB() {
		return TTPB.City.newBuilder().setId(fID).setName(fName).build();
	}

	@Override
	public String toString() {
		return fName;
	}
}
