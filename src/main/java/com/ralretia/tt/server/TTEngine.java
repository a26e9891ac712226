/*
 * Game engine for TT that holds per-engine settings: the talking bots core and the maximum number
 * of guest games, which defaults to 4. setup creates the shared fEngine instance only if none
 * exists, so repeated calls keep the first engine.
 */
package com.ralretia.tt.server;

import com.ralretia.game.TalkingBots;
import com.ralretia.game.server.GameEngine;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTEngine extends GameEngine implements WithTalkingBots {
	private final static Logger log = LoggerFactory.getLogger(TTEngine.class);
	
	protected HashMap fLoadedMap;
	
	private TalkingBots fTalkingBotsCore;
	private int fMaxGuestGames = 4;
	
	public static void setup() {
		if(fEngine == null) {
			log.info("Creating TTEngine");
			fEngine = new TTEngine();
		}
	}

	public TTEngine() {
		fLoadedMap = new HashMap();
	}
	
	public String getGame() {
		return "TT";
	}
	
	public int getOrderWinner() {
		return -1;
	}
	
	public void setTalkingBotsCore(TalkingBots core) {
		fTalkingBotsCore = core;
	}
	
	public TalkingBots getTalkingBotsCore() {
		return fTalkingBotsCore;
	}

	public int getMaxGuestGames() {
		return fMaxGuestGames;
	}
	
	public void setMaxGuestGames(int max) {
		fMaxGuestGames = max;
	}
}
