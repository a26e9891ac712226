/*
 * Contract for setting and reading a TalkingBots core.
 */
package com.ralretia.tt.server;

import com.ralretia.game.TalkingBots;

public interface WithTalkingBots  {

	public void setTalkingBotsCore(TalkingBots core);
	public TalkingBots getTalkingBotsCore();
	
}
