package com.ralretia.tt.application.news;

import com.ralretia.util.AsyncExecutor;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class hosts the logic to retrieve the news from a source.
 * 
 */
public class NewsFetcher
{
	private static final Logger log = LoggerFactory.getLogger(NewsFetcher.class);
	
	private final String feed;
	private final NewsFeedFactory factory;
	/**
	 * Null until the async fetch completes. It is then set either to the result or, on failure, to
	 * a DummyNewsFeed.
	 */
	private NewsFeed fetchedFeed;
	private Set<NewsListener> listeners = Sets.newHashSet();
	
	/**
	 * Instantiates and returns a new NewsFetcher.
	 * @param feed url to the feed
	 * @param factory The factory to use to open the feed
	 */
	public NewsFetcher(String feed, NewsFeedFactory factory)
	{
		this.factory = factory;
		this.feed = feed;
	}
	
	/**
	 * Starts the fetch asynchronously. Listeners are notified when
	 * the fetch succeeds.
	 */
	public void fetch()
	{
		AsyncExecutor.getInstance().execute("news", new AsyncExecutor.AsyncRunnable()
		{
			@Override
			public Object run(String feedId) throws Exception
			{
				return goryFetch();
			}
		}, new AsyncExecutor.AsyncHandler()
		{
			@Override
			public void handleResult(String feedId, Object result)
			{
				fetchedFeed = (NewsFeed)result;
				fire();
			}

			@Override
			public void handleException(String feedId, Throwable error)
			{
				log.error("Error", error);
				// Listeners are not notified on failure. Storing a placeholder feed keeps getNews
				// and getLastNews from throwing.
				fetchedFeed = new DummyNewsFeed();
			}
		});
	}
	
	private NewsFeed goryFetch() throws IllegalArgumentException, NewsFeedException, IOException
	{
		return factory.fetch(feed);
	}
	
	/**
	 * Returns all entries in the feed published since the given date.
	 * @param since The date
	 * @return The list of entries that were published after the given date
	 * @throws NullPointerException is thrown if fetch() did not finish
	 */
	public List<NewsEntry> getNews(long since)
	{
		Preconditions.checkNotNull(fetchedFeed);
		List<NewsEntry> missedNews = Lists.newArrayList();
		for (NewsEntry entry : fetchedFeed)
		{
			// Strictly after: an entry published exactly at since (milliseconds since the epoch)
			// is excluded.
			if (entry.getPublishedDate().getTime() > since)
			{
				missedNews.add(entry);
			}
		}
		return missedNews;
	}
	
	/**
	 * Returns the first news of the feed.
	 * @return The first entry (or null if no entry)
	 * @throws NullPointerException is thrown if fetch() did not finish
	 */
	public NewsEntry getLastNews()
	{
		Preconditions.checkNotNull(fetchedFeed);
		try
		{
			// The first entry is taken as the latest news. Null when the feed is empty.
			return Iterables.getFirst(fetchedFeed, null);
		}
		catch (NoSuchElementException nsee)
		{
			return null;
		}
	}
	
	public void register(NewsListener l)
	{
		listeners.add(l);
		// A listener registered after the fetch finished is notified at once. fire() notifies
		// every registered listener again, not only the new one.
		if (fetchedFeed != null)
			fire();
	}
	
	public void unregister(NewsListener l)
	{
		listeners.remove(l);
	}
	
	private void fire()
	{
		for (NewsListener l : listeners)
		{
			try
			{
				// Exceptions from one listener are swallowed so the remaining listeners are still
				// notified.
				l.newsFetched(this);
			}
			catch (Exception e) {}
		}
	}
}
