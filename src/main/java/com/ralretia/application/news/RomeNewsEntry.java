/*
 * Adapts one Rome SyndEntry to the NewsEntry interface: every getter returns the matching entry
 * field unchanged, and getSource returns the NewsFeed the entry was created for.
 */
package com.ralretia.application.news;

import com.ralretia.tt.application.news.NewsEntry;
import com.ralretia.tt.application.news.NewsFeed;
import com.sun.syndication.feed.synd.SyndEntry;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RomeNewsEntry implements NewsEntry {

    private static final Logger              log        = LoggerFactory.getLogger(RomeNewsEntry.class);

	private final SyndEntry entry;
	private final NewsFeed feed;
	
	/**
	 * Package-private, so entries are made by RomeNewsFeed's iterator, which passes itself as the
	 * feed.
	 */
	RomeNewsEntry(NewsFeed feed, SyndEntry entry) {
		this.feed = feed;
		this.entry = entry;
	}
	
	public String getUri() {
		return entry.getUri();
	}

	public String getTitle() {
		return entry.getTitle();
	}

	public String getLink() {
		return entry.getLink();
	}


	public Date getPublishedDate() {
		return entry.getPublishedDate();
	}

	public Date getUpdatedDate() {
		return entry.getUpdatedDate();
	}

	public String getAuthor() {
		return entry.getAuthor();
	}

    public NewsFeed getSource() {
        return feed;
    }

}
