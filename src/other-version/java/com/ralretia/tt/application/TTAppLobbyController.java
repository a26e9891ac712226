/*
 * Acts as a controller that forwards mouse, key, alert, beep, player-info, find-info and mute
 * callbacks to a TTAppLobbyView supplied through setView. Most forwarders do nothing while the
 * view is null, so calls before setView or after release are dropped. Chat text goes to a "chat"
 * control that is looked up from the view on first use and then cached in fChat. Many interface
 * methods, including the animation, turn and help calls, have empty bodies here.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Animation;
import com.ralretia.applet.ChatControl;
import com.ralretia.applet.Controller;
import com.ralretia.applet.View;
import com.ralretia.req.ClientFindInfoRequest;
import com.ralretia.req.ClientPlayerInfoRequest;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class TTAppLobbyController implements Controller {
	public final static int ALERT_SERVER_ENDED_GAME = 0;
	
	
	private TTAppLobbyView fView;
	
	private boolean fBatchRepaint;
	private ChatControl fChat;
	
	public TTAppLobbyController ()
	{
	}
	
	// Dispose
	
	public void release()
	{
		fView = null;
	}
	
	// ChatManager implementation
	
	public void chat(String name, int chatmsg, int wid)
	{
		// Numeric chat messages are routed to chat(name, int), which is empty, so they are
		// dropped; the wid argument is not used by either overload.
		chat(name, chatmsg);		
	}
	
	public void chat(String name, String chatmsg, int wid)
	{
		chat(name, chatmsg);
	}
	
	public void chatError(String helpmsg, Object[] args)
	{
		if (fChat != null)
			fChat.chatError(helpmsg, args);
	}
	
	// HelpManager implementation
	
	public void help(int helpmsg, Object[] args)
	{
		
	}
	
	public void help(String helpmsg, Object[] args)
	{
		
	}
	
	public void batchRepaint(boolean on)
	{
		// Ignored
	}
	
	public void repaintView()
	{
		// Ignored
	}
	
	public void alert(int alertmsg, Object[] args)
	{
		if (fView != null)
			fView.alert(alertmsg, args);
	}
	
	/**
	 * repaintView is a no-op here, so the only effect on the view is the waitInit call, and only
	 * when a view is set.
	 */
	public void fireStateChange()
	{
		if (fView != null)
		{
			System.out.println("fireStateChange");
			fView.waitInit();
			repaintView();
		}
	}
	
	// event listener
	
	public void actionPerformed(ActionEvent e)
	{
		
	}
	
	public void mouseClicked(MouseEvent e)
	{
		if (fView != null)
			fView.mouseClicked(e);
	}
	
	public void mousePressed(MouseEvent e)
	{
		if (fView != null)
			fView.mousePressed(e);
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if (fView != null)
			fView.mouseReleased(e);
	}
	
	public void mouseEntered(MouseEvent e)
	{
		
	}
	
	public void mouseExited(MouseEvent e)
	{
		
	}
	
	public void mouseDragged(MouseEvent e)
	{
		if (fView != null)
			fView.mouseDragged(e);
	}
	
	public void mouseMoved(MouseEvent e)
	{
		if (fView != null)
			fView.mouseMoved(e);
	}
	
	public void keyPressed(KeyEvent e)
	{
		if (fView != null)
			fView.keyPressed(e);
	}
	
	public void keyReleased(KeyEvent e)
	{
		
	}
	
	public void keyTyped(KeyEvent e)
	{
		if (fView != null)
			fView.keyTyped(e);
	}
	
	public void setLastHand(boolean b)
	{
	}
	
	public void setMyTurn()
	{
	}
	
	public void deckChanged()
	{
	}
	
	public void reset()
	{
	}
	
	public void setPlayerInfo(ClientPlayerInfoRequest req)
	{
		if (fView != null)
			fView.setPlayerInfo(req);
	}
	
	public void setFindInfo(ClientFindInfoRequest req)
	{
		if (fView != null)
			fView.setFindInfo(req);
	}
	
	public void beep(int pid)
	{
		if (fView != null)
			fView.beep(pid);
	}
	
	/**
	 * No dialog is shown; this overload always answers false.
	 */
	public boolean yesno(int pid, int responseid)
	{
		return false;
	}
	
	/**
	 * Unlike the other forwarders this has no null check, so it needs setView to have been called
	 * beforehand, as does stopAnimations.
	 */
	public void yesno(int msg, View.ConfirmationDialogCallback actionToPerform)
	{
		fView.yesno(msg, actionToPerform);
	}
	
	public void muted(String playername)
	{
		if (fView != null)
			fView.muted(playername);
	}
	
	public void chat(String name, int chatmsg)
	{
	}
	
	/**
	 * waitInit runs before the control lookup so the "chat" control is searched for only after the
	 * view has been initialised. fChat stays null and the message is dropped until a view supplies
	 * that control. Once found, it is reused for every later message and repainted after each one.
	 */
	public void chat(String name, String chatmsg)
	{
		if (fView != null)
			fView.waitInit();
		if (fChat == null && fView != null)
			fChat = (ChatControl)fView.getControlByName("chat");
		if (fChat != null)
		{
			fChat.chat(name, chatmsg);
			fChat.repaint();
		}
	}
	
	public void animate(Animation anim, int nbframes)
			throws InterruptedException
	{
		
	}
	
	public void animate(Animation anim, int nbframes, boolean block) throws InterruptedException
	{
	}

	public void stopAnimations()
	{
		fView.abortAnimation();
	}

	public TTAppLobbyView getView() {
		return fView;
	}

	/**
	 * Only the view reference is replaced; a chat control already cached in fChat stays in use.
	 */
	public void setView(TTAppLobbyView fView) {
		this.fView = fView;
	}

}
