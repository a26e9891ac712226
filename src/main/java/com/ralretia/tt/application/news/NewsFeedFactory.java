package com.ralretia.tt.application.news;

/**
 * This defines the behavior for an object that can fetch a feed from its url and return it as an opened NewsFeed.
 * 
 */
public interface NewsFeedFactory
{
	/**
	 * This method opens the feed and return the NewsFeed object.
	 * This method must be called in synchronous (blocking mode).
	 * This method is supposed to read the entire feed and construct
	 * the entire feed representation (NewsFeed/NewsEntry objects)
	 * so the returned NewsFeed has all feeds loaded and can be
	 * traversed though fast.
	 * @param url The url to fetch
	 * @return The feed
	 * @throws NewsFeedException is thrown if an error occurs while fetching
	 */
	public NewsFeed fetch(String url) throws NewsFeedException;
}
