/*
 * Fetches a feed from a URL string and parses it with Rome into a RomeNewsFeed.
 */
package com.ralretia.application.news;

import com.ralretia.tt.application.news.NewsFeed;
import com.ralretia.tt.application.news.NewsFeedException;
import com.ralretia.tt.application.news.NewsFeedFactory;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.net.URL;

public class RomeNewsFeedFactory implements NewsFeedFactory {

	public NewsFeed fetch(String feed) throws NewsFeedException {
		try {
            URL url = new URL(feed);
            SyndFeedInput input = new SyndFeedInput();
            return new RomeNewsFeed(input.build(new XmlReader(url)));
		} catch (Exception e) {
			throw new NewsFeedException(e);
		}
	}
	
}
