/*
 * Extends a card bucket with the data that layout needs: card size, spacing and pile offset, set
 * by init or copied from another AppCardsBucket. It also carries the opening state used while a
 * card is being added. An empty opening bucket reports a growing fraction of one card's width. The
 * copy constructor does not copy the opening state.
 */
package com.ralretia.tt.application;

import com.ralretia.tt.applet.CardsBucket;

import java.awt.Point;

public class AppCardsBucket extends CardsBucket {
	private int cardWidth;
	private int cardHeight;
	private int spacing;
	private Point offset;
	private boolean redSeaBucket;
	private float redSeaPercent;
	private double redSeaFraction;
	
	public AppCardsBucket() {
		super();
	}
	
	public AppCardsBucket(CardsBucket bucket) {
		super(bucket);
		
		if (bucket instanceof AppCardsBucket)
		{
			AppCardsBucket ab = (AppCardsBucket) bucket;
			this.cardWidth = ab.cardWidth;
			this.cardHeight = ab.cardHeight;
			this.spacing = ab.spacing;
			// The same Point is shared with the source bucket.
			this.offset = ab.offset;
		}
	}
	
	public void init(int spacing, int cardWidth, int cardHeight, Point offset) {
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		this.offset = new Point(offset);
		this.spacing = spacing;
	}

	@Override
	public int getWidth(float scale) {
		if (redSeaBucket && size() == 0)
		{
			return (int) (redSeaPercent * ((cardWidth * scale ) + spacing));
		}
		return (size() > 0)?(Math.min(size(), 3) -1) * Math.abs(offset.x) + (int) (cardWidth * scale) + spacing : 0;
	}

	public int getHeight(float scale) {
		return (int) (scale * cardHeight);
	}

	public boolean isRedSeaBucket() {
		return redSeaBucket;
	}

	public void setRedSeaBucket(boolean redSeaBucket) {
		this.redSeaBucket = redSeaBucket;
	}

	public float getRedSeaPercent() {
		return redSeaPercent;
	}

	public void setRedSeaPercent(float redSeaPercent) {
		this.redSeaPercent = redSeaPercent;
	}

	public double getRedSeaFraction() {
		return redSeaFraction;
	}

	public void setRedSeaFraction(double redSeaFraction) {
		this.redSeaFraction = redSeaFraction;
	}
}
