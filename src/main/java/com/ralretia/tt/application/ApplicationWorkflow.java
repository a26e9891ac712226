/*
 * Tracks which screen the application is on as a current state plus a stack of earlier states.
 * switchTo pushes the current state and moves to a new one, back pops the stack, and backTo pops
 * until it reaches a target. Each State constant can carry data and a one-shot step-back request,
 * which switchTo reads and clears before switching.
 */
package com.ralretia.tt.application;

import com.google.common.collect.Lists;

import java.util.List;

public class ApplicationWorkflow
{
	
	/**
	 * Enum constants are singletons, so data and step-back flags set on a constant are seen by
	 * every caller that uses it.
	 */
	public enum State
	{
		NOT_CHOSEN_YET,
		QUIT,
		MAIN_MENU,
		QUICK_PLAY,
		STATION,
		PLAY_ONLINE,
		PURCHASE,
		STORE,
		HALL_OF_FAME,
		SETTINGS,
		CREDITS,
		RULES,
		ABOUT_RALRETIA,
		GO,
		GO_AUTOMATCH,
		BACK,
		REGISTER_NEW_USER,
		RESET_PASSWORD,
		CONNECT_USER,
		SHOW_NEW_VERSION,
		RUN_UPDATER,
		VIDEO,
		GAME_RULE,
		NEWS,
		INITIAL_CONNECT_USER,
		GO_ONLINE,
		OBSERVE_GAME,
		EDIT_PROFILE,
		ASK_EMAIL,
		START_UP,
		PREPARE_ONLINE_ACCOUNT,
		SPLASH_SCREEN,
		SHOW_ERROR_MESSAGE,
		GO_PASS_N_PLAY,
		;
		
		
		/* additional data */
		Object fData = null;
		
		/* 
		 * indicates if we should step back to the previous state (or to the wanted state, if one is set) 
		 * before switching to this state.
		 * 
		 * Activate with setBeforeSwitchingStepBackTo()
		 */
		boolean stepBackBeforeSwitching = false;
		private State wantedState;
		
		public void setStepBackBeforeSwitching()
		{
			this.stepBackBeforeSwitching = true;
		}
		
		public void resetStepBackBeforeSwitching()
		{
			this.stepBackBeforeSwitching = false;
		}
		
		public boolean getStepBackBeforeSwitching()
		{
			return this.stepBackBeforeSwitching;
		}
		
		public void setBeforeSwitchingStepBackTo(State wantedState)
		{
			setStepBackBeforeSwitching();
			this.wantedState = wantedState;
		}
		
		public boolean hasWantedStep()
		{
			return wantedState != null;
		}
		
		public State getWantedStep()
		{
			return wantedState;
		}
		
		public void setData(Object data)
		{
			fData = data;
		}
		
		public Object getData()
		{
			return fData;
		}
		
		public void resetData()
		{
			fData = null;
		}
	}
	
	private State fCurrentState = State.MAIN_MENU;
	private List<State> fPreviousStates = Lists.newArrayList();
	
	
	public State getCurrent()
	{
		return fCurrentState;
	}
	
	public void switchTo(State state)
	{
		// With the flag set, the step back runs first, so the new state replaces the current one.
		// For example, with history [MAIN_MENU] and current STATION, back makes MAIN_MENU current
		// with an empty history, the switch pushes MAIN_MENU again, and STATION is dropped.
		if (state.getStepBackBeforeSwitching())
		{
			state.resetStepBackBeforeSwitching();
			if (state.hasWantedStep())
			{
				backTo(state.getWantedStep());
			}
			else
			{
				back();
			}
		}
		
		switchTo(state, state.getData());
	}
	
	public void switchTo(State state, Object data)
	{
		fPreviousStates.add(fCurrentState);
		fCurrentState = state;
		fCurrentState.setData(data);
	}
	
	public State back()
	{
		// With no history left, stepping back yields QUIT.
		fCurrentState = hasPrevious() ? fPreviousStates.remove(fPreviousStates.size()-1) : State.QUIT;
		return fCurrentState;
	}
	
	public State getPrevious()
	{
		// Throws IndexOutOfBoundsException when the history is empty, so check hasPrevious first.
		return fPreviousStates.get(fPreviousStates.size()-1);
	}
	
	public boolean hasPrevious()
	{
		return fPreviousStates.size() > 0;
	}
	
	public void backTo(ApplicationWorkflow.State target)
	{
		// Always pops at least once; if the target is never found, it stops on the oldest state
		// with an empty history.
		do {back();} while (getCurrent() != target && hasPrevious());
	}
	
	@Override
	public String toString()
	{
		return String.format("%s + %s", fPreviousStates, fCurrentState);
	}
}
