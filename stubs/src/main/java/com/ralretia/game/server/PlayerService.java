/*
 * Stand-in for the framework's PlayerService: logs players in against the repository (login and MD5 of the
 * password) and builds them through the game's PlayerFactory, with the rights and ban of their account.
 */
package com.ralretia.game.server;

import com.ralretia.dao.PlayerAccount;
import com.ralretia.dao.PlayerRepository;
import com.ralretia.game.BuddyList;
import com.ralretia.game.FrameworkGameClient;
import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.ranking.ELORankingFunction;

public class PlayerService {

	private PlayerRepository fPlayerRepository;
	private PlayerFactory fPlayerFactory;
	private String fGame;

	/** The game's code ("TT"). */
	public void setGame(String game) {
		fGame = game;
	}

	public String getGame() {
		return fGame;
	}

	/** The player of a login and password (the MD5 of it, in hex); null when they don't match an account. */
	public Player createPlayer(String user, String pass, FrameworkGameClient c) {
		PlayerAccount account = user != null ? fPlayerRepository.findAccount(user) : null;
		if (account == null || pass == null || !account.password.equalsIgnoreCase(pass))
			return null;
		return build(account, pass, c);
	}

	/** The player of a login and password, with his buddy and ignore lists (without a client). */
	public Player createPlayer(String user, String pass, BuddyList buddies, BuddyList ignored) {
		return createPlayer(user, pass, (FrameworkGameClient) null);
	}

	/** The player of a login, as others see him (no password, no client). */
	public Player createPlayer(String user) {
		PlayerAccount account = fPlayerRepository.findAccount(user);
		return account != null ? build(account, null, null) : fPlayerFactory.create(user);
	}

	/** The player of a website id, as the viewer sees him; null when unknown. */
	public Player getPlayerInfo(int id, Player viewer) {
		PlayerAccount account = fPlayerRepository.findAccount(id);
		return account != null ? build(account, null, null) : null;
	}

	private Player build(PlayerAccount account, String pass, GameClient c) {
		Player p = fPlayerFactory.create(account.login, pass, c, account.kind == PlayerAccount.Kind.guest, account.id,
				(float) ELORankingFunction.INITIAL_RANK_SCORE, account.timeZone, account.language, 0, account.karma);
		p.setAccessRights(PBGame.AccessRights.newBuilder().addAllRights(account.rights).build());
		p.setBanned(account.banned);
		return p;
	}

	public PlayerRepository getPlayerRepository() {
		return fPlayerRepository;
	}

	public void setPlayerRepository(PlayerRepository playerRepository) {
		fPlayerRepository = playerRepository;
	}

	public PlayerFactory getPlayerFactory() {
		return fPlayerFactory;
	}

	public void setPlayerFactory(PlayerFactory playerFactory) {
		fPlayerFactory = playerFactory;
	}
}
