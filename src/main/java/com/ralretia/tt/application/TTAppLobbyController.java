/*
 * Implements the lobby Controller by forwarding mouse, key, alert, player-info, find-info, beep,
 * confirmation and mute calls to a TTAppLobbyView supplied through setView. Most forwarding
 * methods check fView for null first, so they do nothing before setView or after release. Turn,
 * deck, help and animation hooks have empty bodies here. Chat text goes to a ChatControl that is
 * looked up in the view by the name "chat" on first use and cached in fChat.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.ui.animations.Animation;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.Controller;
import com.ralretia.views.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTAppLobbyController implements Controller
{
	private static Logger log = LoggerFactory.getLogger(TTAppLobbyController.class);

    public static final int ALERT_SERVER_ENDED_GAME = 0;

	private TTAppLobbyView fView;
	private boolean fBatchRepaint;
	/**
	 * Filled in by chat(String, String) on the first lookup that finds a control; stays null until
	 * then, so chatError does nothing before the first chat message arrives.
	 */
	private ChatControl fChat;

	public TTAppLobbyController()
	{
		super();
	}

	public void release() 
	{
		// Clearing the view turns every null-guarded forwarding method into a no-op, but fChat is
		// kept, so chatError and chat(String, String) still reach the cached control.
		fView = null;
	}

	@Override
	public void chat(String name, int chatmsg, int wid) 
	{
		// The window id wid is dropped and the call goes to the two-argument overload.
		chat(name, chatmsg);
	}

	@Override
	public void chat(String name, String chatmsg, int wid) 
	{
		chat(name, chatmsg);
	}
	
	@Override
	public void chatError(String helpmsg, Object[] array) 
	{
		if (fChat != null) fChat.chatError(helpmsg, array);
	}

	@Override
	public void help(int helpmsg, Object[] array) {}

	@Override
	public void help(String helpmsg, Object[] array) {}

	@Override
	public void batchRepaint(boolean on) 
	{
	}

	@Override
	public void repaintView() 
	{
	}

	@Override
	public void alert(int alertmsg, Object[] array) 
	{
		if (fView != null) fView.alert(alertmsg, array);
	}

	@Override
	public void fireStateChange() 
	{
		if (fView != null) 
		{
			log.debug("fireStateChange");
			// The view is made ready before the repaint request, the same order chat(String,
			// String) uses before its control lookup.
			fView.waitInit();
			repaintView();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
	}

	@Override
	public void mouseClicked(MouseEvent e) 
	{
		if (fView != null) fView.mouseClicked(e);
	}

	@Override
	public void mousePressed(MouseEvent e) 
	{
		if (fView != null) fView.mousePressed(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) 
	{
		if (fView != null) fView.mouseReleased(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) 
	{
	}

	@Override
	public void mouseExited(MouseEvent e) 
	{
	}

	@Override
	public void mouseDragged(MouseEvent e) 
	{
		if (fView != null) fView.mouseDragged(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) 
	{
		if (fView != null) fView.mouseMoved(e);
	}

	@Override
	public void keyPressed(KeyEvent e) 
	{
		if (fView != null) fView.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e) 
	{
	}

	@Override
	public void keyTyped(KeyEvent e) 
	{
		if (fView != null) fView.keyTyped(e);
	}

	@Override
	public void setLastHand(boolean b) {}

	@Override
	public void setMyTurn() {}

	@Override
	public void deckChanged() {}

	@Override
	public void reset() {	}

	@Override
	public void setPlayerInfo(ClientPlayerInfoRequest req) 
	{
		if (fView != null) fView.setPlayerInfo(req);
	}
	
	@Override
	public void setFindInfo(ClientFindInfoRequest req) 
	{
		if (fView != null) fView.setFindInfo(req);
	}
	
	@Override
	public void beep(int pid) 
	{
		if (fView != null) fView.beep(pid);		
	}

	/**
	 * In the lobby this query always answers false.
	 */
	@Override
	public boolean yesno(int pid, int ynid) { return false; }
	
	@Override
	public void yesno(int msg, View.ConfirmationDialogCallback callback)
	{
		fView.yesno(msg, callback);
	}

	@Override
	public void muted(String name) 
	{
		if (fView != null) fView.muted(name);		
	}

	@Override
	public void chat(String name, int chatmsg) { }

	@Override
	public void chat(String name, String chatmsg) 
	{
		if (fView != null) fView.waitInit();
		// The named lookup runs only while fChat is null; once a control is found it is reused for
		// every later message.
		if (fChat == null && fView != null) fChat = (ChatControl) fView.getControlByName("chat");
		if (fChat != null)
		{
			fChat.chat(name, chatmsg);
			// Only the chat control is repainted here, not the whole view.
			fChat.repaint();
		}
	}

	@Override
	public void animate(Animation anim, int nbframes)
			throws InterruptedException {}

	@Override
	public void animate(Animation anim, int nbframes, boolean block)
			throws InterruptedException {}

	@Override
	public void stopAnimations() 
	{
		fView.abortAnimation();
	}

	/**
	 * @return the view
	 */
	public TTAppLobbyView getView() 
	{
		return fView;
	}

	/**
	 * @param view the view to set
	 */
	public void setView(TTAppLobbyView view) 
	{
		// fChat is not reset, so a control cached from an earlier view stays in use after the view
		// is replaced.
		this.fView = view;
	}
}
