/*
 * Stand-in for the framework's views DummyController: a controller for a game that no screen shows.
 */
package com.ralretia.views;

import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.ui.animations.Animation;
import com.ralretia.ui.controls.Controller;

public class DummyController implements Controller {
	public void alert(int alertid, Object[] params) {
	}

	public void batchRepaint(boolean on) {
	}

	public void animate(Animation animation, int nbframes, boolean exclusive) {
	}

	public void animate(Animation animation, int nbframes) {
	}

	public void stopAnimations() {
	}

	public void repaintView() {
	}

	public void chat(String user, String message, int color) {
	}

	public void chat(String user, int message, int color) {
	}

	public void chat(String user, String message) {
	}

	public void chat(String user, int message) {
	}

	public void chatError(String error, Object[] params) {
	}

	public void muted(String user) {
	}

	public void fireStateChange() {
	}

	public void setPlayerInfo(ClientPlayerInfoRequest info) {
	}

	public void setFindInfo(ClientFindInfoRequest info) {
	}

	public void reset() {
	}

	public void help(String help, Object[] params) {
	}

	public void help(int help, Object[] params) {
	}

	public void beep(int sound) {
	}

	public void yesno(int message, View.ConfirmationDialogCallback callback) {
		if (callback != null) {
			callback.call(false);
		}
	}

	public boolean yesno(int title, int message) {
		return false;
	}
}
