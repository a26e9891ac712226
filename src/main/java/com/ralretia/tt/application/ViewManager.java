package com.ralretia.tt.application;

import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.views.View;
import com.google.common.eventbus.EventBus;

import java.io.IOException;
import java.net.URL;

/**
 * What the state performers and screens ask of the application: showing views, the views' settings,
 * the user's credentials and a few services.
 */
public interface ViewManager {

	void installView(View v);

	void installView(View v, boolean skipImageLoading);

	View getCurrentView();

	TTViewConfig getViewConfig();

	AbstractCreateGameView.CreateGameViewConfig getCreateGameViewConfig();

	GameViewConfig getGameViewConfig(EventBus bus);

	AbstractCredentialsCache getCredentialsCache();

	int getCurrentAvatar();

	SoundManager getSoundManager();

	String getString(String unlocalized);

	/**
	 * Can fail with IOException, and callers must handle it.
	 */
	void showURL(URL url) throws IOException;

	boolean canPlayOnline();

	/**
	 * Takes the error to show and the state to go on with, and returns the state the workflow
	 * moves to.
	 */
	ApplicationWorkflow.State askForCredentials(int badCredentialsError, ApplicationWorkflow.State nextState);

	double getFontScaleRatio();
}
