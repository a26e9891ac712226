/*
 * Registers the server engine for this game as the shared static engine and carries a TalkingBots
 * reference that callers store and fetch.
 */
package com.ralretia.tt.application;

import com.ralretia.game.TalkingBots;
import com.ralretia.game.server.Engine;
import com.ralretia.tt.server.WithTalkingBots;

public class AppEngine extends Engine implements WithTalkingBots {
	
	private TalkingBots		fTalkingBotsCore;
	
	private AppEngine() {
	}
	
	/**
	 * Must run before code reads the inherited static fEngine, since it is what assigns it.
	 */
	public static void setup() {
		System.out.println("Creating AppEngine");
		fEngine = new AppEngine();
	}
	
	public String getGame() {
		return "TT";
	}
	
	public int getOrderWinner() {
		return -1;
	}
	
	public void setTalkingBotsCore(TalkingBots talkingBotsCore) {
		fTalkingBotsCore = talkingBotsCore;
	}

	public TalkingBots getTalkingBotsCore() {
		return fTalkingBotsCore;
	}

}
