/*
 * Stand-in for the framework's views GraphicalDialogManager: questions and alerts drawn in the view's own
 * dialog box instead of Swing option panes.
 */
package com.ralretia.views;

public class GraphicalDialogManager extends DialogManager {

	public GraphicalDialogManager(AbstractView view) {
		super(view);
	}

	@Override
	public void yesno(String title, String text, View.ConfirmationDialogCallback callback) {
		showInView(YESNO, title, text, callback, null);
	}

	@Override
	public void alertNoWait(String title, String text, Runnable onClose) {
		showInView(ALERT, title, text, null, onClose);
	}
}
