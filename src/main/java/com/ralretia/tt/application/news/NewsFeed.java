package com.ralretia.tt.application.news;

import java.util.Iterator;

/**
 * This represents a news feed. A news feed gives access to a list of all available entries.
 * 
 */
public interface NewsFeed extends Iterable<NewsEntry>
{
	/**
	 * NewsFetcher treats the first element of this iteration as the latest news.
	 */
	public Iterator<NewsEntry> iterator();
}
