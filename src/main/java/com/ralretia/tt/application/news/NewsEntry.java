package com.ralretia.tt.application.news;

import java.util.Date;

/**
 * This represent an entry in a news feed among the list of entries in it.
 * 
 */
public interface NewsEntry
{
	/**
	 * Returns the feed that contains this entry.
	 * @return The feed
	 */
	public NewsFeed getSource();

	/**
	 * Returns the author's name.
	 * @return The name (or null or empty String if none)
	 */
	public String getAuthor();
	
	/**
	 * Returns the update date of this entry.
	 * @return This date
	 */
	public Date getUpdatedDate();
	
	/**
	 * Returns the publication date of this entry.
	 * @return This date
	 */
	public Date getPublishedDate();
	
	/**
	 * Returns the link to click on for more details about the news. 
	 * @return The url (or null if none)
	 */
	public String getLink();
	
	/**
	 * Returns this entry title/subject.
	 * @return title/subject
	 */
	public String getTitle();
	
	/**
	 * Returns this entry URI.
	 * @return this URI
	 */
	public String getUri();
}
