/*
 * Stand-in for the framework's Broadcaster: how a table's rules engine sends to the table's clients. Each call takes
 * the requests it is given (and releases them).
 */
package com.ralretia.game;

import com.ralretia.req.GameRequest;

public interface Broadcaster {

	/** To every client of the table and its lurkers. */
	void broadcastAll(GameRequest r);

	/** all to every client but except, who gets exceptReq. */
	void broadcastEither(GameRequest all, GameClient except, GameRequest exceptReq);

	/** The next turn: checkpoints the game, then sends r to all. */
	void broadcastNewTurn(GameRequest r);

	/** The table changed as the lobby sees it. */
	void tableChanged();
}
