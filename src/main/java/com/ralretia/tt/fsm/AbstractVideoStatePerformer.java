/*
 * Plays a video chosen by the data attached to the state being performed. A solo-game request
 * plays the tutorial and continues to GO, carrying the same game data; a String is played as a
 * localized video id and a URL is played as given. Any other data, or none, plays nothing.
 * Subclasses supply the playback and may localize ids.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.CreateGameView;
import com.ralretia.tt.application.ViewManager;

import java.net.URL;

abstract public class AbstractVideoStatePerformer  extends StatePerformer {

	protected static final String PRESENTATION_VIDEO = "video";
	protected static final String TUTORIAL = "tutorial";
    public AbstractVideoStatePerformer( ViewManager viewManager ) {
        super(viewManager);
    }

    @Override
    public State perform(State createdForState)
    {
        State nextState = State.BACK;

        String videoID = getLocalizedVideoID(TUTORIAL);
  
        Object data = createdForState.getData();
        // For a solo game, the next state is GO carrying the same data, and it is set to step back
        // to QUICK_PLAY before switching.
        if (data instanceof CreateGameView.SoloGame) {
            videoID = getLocalizedVideoID(TUTORIAL);
            nextState = State.GO;
            nextState.setBeforeSwitchingStepBackTo(State.QUICK_PLAY);
            nextState.setData(data);
            
        	video(videoID);        	
        }
        // The three type checks are independent but can match only one type at a time. With null
        // or other data nothing plays and BACK is returned.
        if (data instanceof String) {
        	videoID = getLocalizedVideoID((String)data);
        	video(videoID);
        }
        if (data instanceof URL)
        {
        	// URLs skip localization and go to video() unchanged.
        	video(data);
        }
        return nextState;
    }

    /*
     * Maps a video id to its localized variant; returns it unchanged by default.
     */
    protected String getLocalizedVideoID(String tutorialName) {
        return tutorialName;
    }

	protected String getTutorialKey() {
		return TUTORIAL;
	}
    
    abstract protected void video(Object i);   
    
}
