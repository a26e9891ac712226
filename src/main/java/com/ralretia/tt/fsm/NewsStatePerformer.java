/*
 * Opens the link of the latest news entry through the view manager and always returns BACK. The
 * last-read time is saved only after showURL returns without an exception; a bad URL or an I/O
 * error is logged and the time is left unchanged.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.TTAppPreferences;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.tt.application.news.NewsEntry;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsStatePerformer extends StatePerformer {

	private static Logger log = LoggerFactory.getLogger(NewsStatePerformer.class);
	
	public NewsStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public State perform(State state) {
		NewsEntry newEntry = getViewConfig().news.getLastNews();
		if (newEntry != null)
		{
			try {
				log.debug("browsing entry: {}", newEntry.getLink());
				viewManager.showURL(new URL(newEntry.getLink()));
				
				// Stored as milliseconds since the epoch, taken from the system clock.
				TTAppPreferences.getInstance().setLastNewsRead(System.currentTimeMillis());
			} catch (MalformedURLException e) {
				log.error("Exception caught, invalid url" + newEntry.getLink(), e);
			} catch (IOException e) {
				log.error("Exception caught", e);
			}			
		}
		return State.BACK;
	}
	

}
