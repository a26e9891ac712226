package com.ralretia.tt.application.news;

import com.google.common.collect.Iterators;

import java.util.Iterator;

/**
 * Implementation of a feed that never contains any entry.
 * 
 */
public class DummyNewsFeed implements NewsFeed
{
	public void fetch()	throws NewsFeedException
	{
		/* does nothing, does not throw */
	}

	@Override
	public Iterator<NewsEntry> iterator()
	{
		// Returns a new empty iterator on every call, so callers can loop over the feed without a
		// null check.
		return Iterators.<NewsEntry>forArray();
	}

}
