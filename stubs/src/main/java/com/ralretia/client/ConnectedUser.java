/*
 * Stand-in for the framework's client ConnectedUser: the user logged in on a connection (Login.login): his login
 * and the player the server knows him as (website id, rights, rank).
 */
package com.ralretia.client;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.req.GameRequest;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectedUser {

	private static final Logger log = LoggerFactory.getLogger(ConnectedUser.class);

	private final OnlineClient fClient;
	private final String fLogin;
	private volatile PBGame.Player fPlayer;

	public ConnectedUser(OnlineClient client, String login, PBGame.Player player) {
		fClient = client;
		fLogin = login;
		fPlayer = player;
	}

	public String getLogin() {
		return fLogin;
	}

	/** The player as the server last described him. */
	public PBGame.Player getPlayer() {
		return fPlayer;
	}

	public OnlineClient getClient() {
		return fClient;
	}

	/**
	 * Asks the server again for the player (his rights changed elsewhere) and keeps what it answers; the player
	 * stays as he was when the server answers nothing.
	 */
	public void refreshRights() {
		try {
			GameRequest ask = Envelopes.request(PBRequest.Envelope.newBuilder().setType("ClientPlayerInfoRequest")
					.setExtension(PBRequest.PlayerInfo.payload,
							PBRequest.PlayerInfo.newBuilder().setPlayer(PBGame.Player.newBuilder().setWWWId(fPlayer.getWWWId())).build())
					.build());
			fClient.send(ask);
			GameRequest answer = fClient.waitFor(ask.id());
			PBGame.Player player = answer == null ? null : Login.playerIn(answer);
			if (player != null && player.getWWWId() == fPlayer.getWWWId())
				fPlayer = player;
			else
				log.info("The server did not tell the rights of {} again", fLogin);
		} catch (IOException ioe) {
			log.error("Asking the rights of " + fLogin, ioe);
		}
	}

	@Override
	public String toString() {
		return fLogin + "@" + fClient;
	}
}
