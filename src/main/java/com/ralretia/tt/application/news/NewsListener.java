package com.ralretia.tt.application.news;

/**
 * A listener to news load.
 * 
 */
public interface NewsListener
{
	/**
	 * Called when news have been fetched.
	 * @param evt The fetcher
	 */
	public void newsFetched(NewsFetcher evt);
}
