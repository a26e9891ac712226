/*
 * Stand-in for the framework's Table: a game room on the server, its players and, once played, its outcome.
 */
package com.ralretia.game;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.states.BaseState;

import java.util.List;

public interface Table {

	/** The table's id on this server, from its creation on. */
	int getID();

	String getIDString();

	/** The game's id, given when the game starts; -1 before. */
	long getTableID();

	String getName();

	List<Player> getPlayers();

	int getNbPlayers();

	boolean isRated();

	String getVariant();

	boolean acceptPlayers();

	/** Whether the table is private (has a password). */
	boolean getAccessStatus();

	BaseState getState();

	List<PBGame.FinalScore> getFinalScores();

	/** The outcome of the game once it ended, else null. */
	PBGame.GameOutcome getGameOutcome();

	/** The client whose leaving ended the game, else null. */
	GameClient getLeavingClient();

	/** The table as the lobby lists it. */
	PBGame.Table toPBTable();

	/** Plays a request a player sends to the table; -1 when the player should leave the table. */
	int dispatch(com.ralretia.req.GameRequest req);

	/** A client leaves the table; the others are told. */
	void playerLeaving(GameClient c);
}
