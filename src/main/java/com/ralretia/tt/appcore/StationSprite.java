/*
 * Marks a city on the map at its location times a zoom factor, truncated to whole pixels, and
 * keeps the city for lookup.
 */
package com.ralretia.tt.appcore;

import com.ralretia.tt.TTCity;
import com.ralretia.util.HasCompare;

public class StationSprite extends MapObject implements HasCompare {

	private TTCity fCity;
	
	public StationSprite(TTCity city, double zoomfactor) {
		super((int)(city.getLocation().x  * zoomfactor ), (int)(city.getLocation().y * zoomfactor)  );
		fCity = city;
	}
	
	public TTCity getCity() {
		return fCity;
	}
	
}
