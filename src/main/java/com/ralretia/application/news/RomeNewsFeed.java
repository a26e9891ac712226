/*
 * Wraps a parsed Rome SyndFeed as a NewsFeed whose iterator lazily turns each SyndEntry into a
 * RomeNewsEntry pointing back at this feed.
 */
package com.ralretia.application.news;

import com.ralretia.tt.application.news.NewsEntry;
import com.ralretia.tt.application.news.NewsFeed;
import com.google.common.base.Function;
import com.google.common.collect.Iterators;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;

import java.util.Iterator;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RomeNewsFeed implements NewsFeed {

    private static final Logger              log      = LoggerFactory.getLogger(RomeNewsFeed.class);

	private SyndFeed feed;
	
	public RomeNewsFeed(SyndFeed feed) {
		this.feed = feed;
		
	}
	
	@SuppressWarnings("unchecked")
	public Iterator<NewsEntry> iterator() {
		// Rome's getEntries() returns a raw List, hence the unchecked cast.
		Iterator<SyndEntry> delegate = (Iterator<SyndEntry>) feed.getEntries().iterator();
		// Iterators.transform is lazy: a new RomeNewsEntry is built on each next(), so two
		// iterations over the feed yield distinct wrapper objects.
		Iterator<NewsEntry> result = Iterators.transform(delegate, new Function<SyndEntry, NewsEntry>() {

			public NewsEntry apply(@Nullable SyndEntry input) {
				NewsEntry van = new RomeNewsEntry(RomeNewsFeed.this, input);
				return van;
			}
		});
		return result;
	}

}
