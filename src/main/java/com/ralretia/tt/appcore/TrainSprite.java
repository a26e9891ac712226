/*
 * Wraps a Train as a map object placed at the train's coordinates scaled by a zoom factor, and
 * keeps an alpha value alongside it.
 */
package com.ralretia.tt.appcore;

import com.ralretia.tt.Train;

public class TrainSprite extends MapObject {
	
	private final Train train;
	private final int alpha;

	public TrainSprite(Train t, double zoomfactor) {
		this(t, zoomfactor, 255);
	}
	
	public TrainSprite(Train t, double zoomfactor, int alpha) {
		// Casting truncates toward zero, so a train at x 10.7 with zoom 2 lands at 21.
		super((int)(t.getX()*zoomfactor), (int)(t.getY()*zoomfactor));
		train = t;
		this.alpha = alpha;
	}
	
	public Train getTrain() {
		return train;
	}
	
	public int getIndex() {
		return train.getIndex();
	}
	
	public int getAlpha() {
		return alpha;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((train == null) ? 0 : train.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TrainSprite other = (TrainSprite) obj;
		// Equality compares Train references rather than calling Train.equals, so two sprites of
		// one train match despite different zoom or alpha.
		if (train == null) {
			if (other.train != null)
				return false;
		} else if (train != other.train)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "TrainSprite ["+train.getRoute()+", fX=" + fX + ", fY=" + fY + "]";
	}
}
