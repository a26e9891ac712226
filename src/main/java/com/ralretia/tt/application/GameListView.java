package com.ralretia.tt.application;

/**
 * A view that displays a list of games should implement this interface
 *
 */
public interface GameListView {
	/**
	 * Clears the cache for each entry in the list.
	 */
	void clearRightsCache();
	
	/**
	 *  Triggers a refresh of the list
	 */
	void refreshSelectGame();

}
