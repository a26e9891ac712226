/*
 * Displays an error described by an ErrorDetails taken from the state's data, waits for the user
 * to dismiss it, then moves to the state named in those details. The result of the view's waitMenu
 * is ignored.
 */
package com.ralretia.tt.fsm;

import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.ErrorView;
import com.ralretia.tt.application.ViewManager;

public class ErrorMessageStatePerformer extends StatePerformer {

	/**
	 * Carries the category, error code and exception to show, plus the state to switch to
	 * afterwards; the three-argument constructor uses BACK for that state.
	 */
	public static class ErrorDetails {
		
		public String category;
		public int error;
		public Exception ex;
		public ApplicationWorkflow.State andThenSwitchToState;
		
		public ErrorDetails(String category, int error, Exception ex) {
			this(category, error, ex, ApplicationWorkflow.State.BACK);
		}
		
		public ErrorDetails(String category, int error, Exception ex, ApplicationWorkflow.State andThenSwitchToState) {
			this.category = category;
			this.error = error;
			this.ex = ex;
			this.andThenSwitchToState = andThenSwitchToState;
		}
		
	}
	
	public ErrorMessageStatePerformer(ViewManager viewManager) {
		super(viewManager);
	}

	@Override
	public State perform(State state) {
		// The data must be an ErrorDetails; null data fails with NullPointerException at the first
		// field read.
		ErrorDetails details = (ErrorDetails) state.getData();
		ErrorView v = new ErrorView(	details.category, 
										details.error, 
										details.ex, 
										viewManager.getViewConfig());
		
		installView(v);
		v.waitMenu();
		return details.andThenSwitchToState;
	}

}
