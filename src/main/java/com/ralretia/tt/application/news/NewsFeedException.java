package com.ralretia.tt.application.news;

/**
 * Exception generated if an exception occurred while reading from the NewsFeed.
 * 
 */
public class NewsFeedException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param cause The original exception
	 */
	public NewsFeedException(Throwable cause)
	{
		// The message is taken from the cause.
		super(cause);
	}
}
