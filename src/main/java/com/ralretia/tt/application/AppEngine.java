/*
 * Engine for the game reported as "TT". `setup` installs it as the shared `fEngine`, and the
 * private constructor keeps `setup` the only way to create one. It reports -1 as the winner order
 * and holds a `TalkingBots` core that stays null until `setTalkingBotsCore` is called.
 */
package com.ralretia.tt.application;

import com.ralretia.game.TalkingBots;
import com.ralretia.game.server.Engine;
import com.ralretia.tt.server.WithTalkingBots;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppEngine extends Engine implements WithTalkingBots {
	private static Logger log = LoggerFactory.getLogger(AppEngine.class);

	private TalkingBots fTalkingBotsCore;

	private AppEngine() {
	}

	public static void setup() {
		log.info("Creating AppEngine");

		fEngine = new AppEngine();
	}

	@Override
	public String getGame() {
		return "TT";
	}

	@Override
	public int getOrderWinner() {
		return -1;
	}

	public void setTalkingBotsCore(TalkingBots core) {
		fTalkingBotsCore = core;
	}

	@Override
	public TalkingBots getTalkingBotsCore() {
		return fTalkingBotsCore;
	}



}
