/*
 * Stand-in for the framework's PlayerRepository: the players' accounts, ranks and game counts, as the website's
 * database keeps them.
 */
package com.ralretia.dao;

import com.ralretia.game.Player;

public interface PlayerRepository {

	/** Reloads the player's karma and his ranks (overall and per variant) in the game. */
	void refreshRankNumber(Player player, String game);

	/** Reloads the player's ranks in this server's game, leaving his karma as it is. */
	void refreshRankingNoKarma(Player player);

	/** @return the account of that login, or null when there is none */
	PlayerAccount findAccount(String login);

	/** @return the account of that website id, or null when there is none */
	PlayerAccount findAccount(int websiteID);

	/** @return how many games of the game the player has played, all variants together */
	int getGameCount(int websiteID, String game);
}
