/*
 * Stand-in for the framework's ui.controls Controller: what a game or lobby client tells its screen (chat,
 * help, alerts, questions, animations, player info) and the screen's input it may listen to. The input
 * methods and the in-game notices default to doing nothing.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.ui.animations.Animation;
import com.ralretia.views.View;

public interface Controller {

	void alert(int alertid, Object[] params);

	void batchRepaint(boolean on);

	void animate(Animation animation, int nbframes, boolean exclusive) throws InterruptedException;

	void animate(Animation animation, int nbframes) throws InterruptedException;

	void stopAnimations();

	void repaintView();

	void chat(String user, String message, int color);

	void chat(String user, int message, int color);

	void chat(String user, String message);

	void chat(String user, int message);

	void chatError(String error, Object[] params);

	void muted(String user);

	void fireStateChange();

	void setPlayerInfo(ClientPlayerInfoRequest info);

	void setFindInfo(ClientFindInfoRequest info);

	void reset();

	void help(String help, Object[] params);

	void help(int help, Object[] params);

	void beep(int sound);

	void yesno(int message, View.ConfirmationDialogCallback callback);

	boolean yesno(int title, int message);

	default void setLastHand(boolean last) {
	}

	default void setMyTurn() {
	}

	default void deckChanged() {
	}

	default void actionPerformed(ActionEvent e) {
	}

	default void mouseClicked(MouseEvent e) {
	}

	default void mousePressed(MouseEvent e) {
	}

	default void mouseReleased(MouseEvent e) {
	}

	default void mouseEntered(MouseEvent e) {
	}

	default void mouseExited(MouseEvent e) {
	}

	default void mouseDragged(MouseEvent e) {
	}

	default void mouseMoved(MouseEvent e) {
	}

	default void keyPressed(KeyEvent e) {
	}

	default void keyReleased(KeyEvent e) {
	}

	default void keyTyped(KeyEvent e) {
	}
}
