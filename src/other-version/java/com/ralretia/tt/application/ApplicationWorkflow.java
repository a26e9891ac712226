package com.ralretia.tt.application;

import com.google.common.collect.Lists;

import java.util.List;

public class ApplicationWorkflow {

	public enum State {
		NOT_CHOSEN_YET, QUIT, MAIN_MENU, QUICK_PLAY, STATION, PLAY_ONLINE, PURCHASE, HALL_OF_FAME, SETTINGS, CREDITS, RULES, ABOUT_RALRETIA, GO, BACK, REGISTER_NEW_USER, RESET_PASSWORD, CONNECT_USER,
		SHOW_NEW_VERSION, RUN_UPDATER, VIDEO, GAME_RULE, NEWS, INITIAL_CONNECT_USER, GO_ONLINE, OBSERVE_GAME;
		
		/**
		 * Data lives on the shared enum constant, so it outlives switches and is seen by every
		 * workflow.
		 */
		Object fData = null;
		
		public void setData(Object data)
		{
			fData = data;
		}
		
		public Object getData()
		{
			return fData;
		}
		
	};

	private State fCurrentState = State.MAIN_MENU;
	private List<State> fPreviousStates = Lists.newArrayList();

	/**
	 * Returns the current workflow state
	 * 
	 * @return the current workflow state
	 */
	public State getCurrent() {
		return fCurrentState;
	}

	/**
	 * Switches to the given state, keeping the data already attached to it.
	 * 
	 * @param state
	 */
	public void switchTo(State state) {
		switchTo(state, state.getData());
	}
	
	/**
	 * Switches to the given state with the given data.
	 * 
	 * @param state
	 * @param data data to attach to this state
	 */
	public void switchTo(State state, Object data) {
		// Every switch is pushed to history, even to the current state.
		fPreviousStates.add(fCurrentState);
		fCurrentState = state;
		fCurrentState.setData(data);
	}

	/**
	 * Returns to the previous state.
	 * 
	 * @return the new current state
	 */
	public State back() {
		// With no history the workflow goes to QUIT.
		fCurrentState = (hasPrevious()) ? fPreviousStates.remove(fPreviousStates.size() - 1) : State.QUIT;
		return fCurrentState;
	}

	/**
	 * Returns the previous state.
	 * 
	 * @return the previous state
	 */
	public State getPrevious() {
		// Throws when there is no history. Check hasPrevious first.
		return fPreviousStates.get(fPreviousStates.size() - 1);
	}

	/**
	 * Indicates whether there is a previous or not
	 * 
	 * @return true if there is a previous, false otherwise
	 */
	public boolean hasPrevious() {
		return fPreviousStates.size() > 0;
	}

	/**
	 * Returns back to the given state removing all intermediate or HISTORY item
	 * between current state and the given one.
	 * 
	 * @param state
	 *            the state we will return back to.
	 */
	public void backTo(State state) {
		// Always steps back at least once. If the state is never found, this stops on the oldest
		// state, or on QUIT when history starts empty.
		do {
			back();
		} while (getCurrent() != state && hasPrevious());
	}
}
