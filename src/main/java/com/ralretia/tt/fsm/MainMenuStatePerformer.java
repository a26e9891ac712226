/*
 * Shows the main menu with the project version and the quit-confirmation setting, turns the
 * jukebox on and returns the state the user chooses. When a news fetcher exists, the menu stays
 * registered with it only while it is shown.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.MenuView;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.tt.application.news.NewsFetcher;
import com.ralretia.util.ProjectVersion;

public class MainMenuStatePerformer extends StatePerformer {

	private final ProjectVersion version;
	private final boolean shouldConfirmBeforeQuit;
	public MainMenuStatePerformer(ViewManager viewManager, ProjectVersion version, boolean shouldConfirmBeforeQuit) {
		super(viewManager);
		this.version = version;
		this.shouldConfirmBeforeQuit = shouldConfirmBeforeQuit;
	}

	@Override
	public State perform(State state) {
		NewsFetcher news = getViewConfig().news;
		MenuView mv = new MenuView(getViewConfig(), version);
		mv.setShouldConfirmBeforeQuit(shouldConfirmBeforeQuit);
		// News may be null here, so both registration and the removal in finally are guarded.
		if (news != null)
		{
			news.register(mv);
		}
		try
		{
			getViewConfig().jukebox.switchOn();
			installView(mv);			
			return mv.waitMenu();
		}
		finally
		{
			if (news != null)
			{
				news.unregister(mv);
			}
		}
	}
}
