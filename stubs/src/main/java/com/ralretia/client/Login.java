/*
 * Stand-in for the framework's client Login: logs a user in on a connection with ClientAuthRequest (his login, the
 * MD5 of his password in hex, or a partner's session) and waits for the server's answer to it.
 */
package com.ralretia.client;

import com.ralretia.game.UserAgent;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.login.Credentials;
import com.ralretia.req.ClientAuthRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ServerErrorRequest;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Login {

	private static final Logger log = LoggerFactory.getLogger(Login.class);

	private Login() {
	}

	/**
	 * Logs in: the user, once the server said yes. A refusal is a BadLoginException (a ServerFullException or a
	 * WrongVersionException when the server says so); no answer at all is a ServerFullException.
	 */
	public static ConnectedUser login(OnlineClient client, Credentials credentials, UserAgent ua, String fullUA)
			throws BaseGame.WrongVersionException, BaseGame.BadLoginException, BaseGame.ServerFullException, ShutdowningException {
		if (credentials == null || credentials.getLogin() == null)
			throw new BaseGame.BadLoginException("no credentials");
		UserAgentImpl agent = ua instanceof UserAgentImpl ? (UserAgentImpl) ua : UserAgentImpl.valueFromUserAgent(fullUA);
		ClientAuthRequest auth = new ClientAuthRequest(credentials.getLogin(), credentials.getPasswordHash(),
				credentials.getPartnerId(), credentials.getSessionToken(), agent, fullUA);
		client.send(auth);
		GameRequest answer = client.waitFor(auth.id());
		if (answer == null) {
			if (client.isShutdown())
				throw new ShutdowningException();
			throw new BaseGame.ServerFullException("no answer to the log-in from " + client.getServer() + ":" + client.getPort());
		}
		if (answer instanceof ServerErrorRequest) {
			String message = ((ServerErrorRequest) answer).getMessage();
			log.info("Log-in of {} refused: {}", credentials.getLogin(), message);
			String m = message == null ? "" : message.toLowerCase();
			if (m.contains("version"))
				throw new BaseGame.WrongVersionException(message);
			if (m.contains("full"))
				throw new BaseGame.ServerFullException(message);
			throw new BaseGame.BadLoginException(message);
		}
		PBGame.Player player = playerIn(answer);
		if (player == null) {
			log.warn("The server told nothing of {}'s player in its answer to the log-in", credentials.getLogin());
			player = PBGame.Player.newBuilder().setName(credentials.getLogin()).build();
		}
		log.info("{} logged in on {}", credentials.getLogin(), client);
		return new ConnectedUser(client, credentials.getLogin(), player);
	}

	/** The player an answer describes (its PlayerInfo or NewPlayer payload), or null. */
	static PBGame.Player playerIn(GameRequest answer) {
		try {
			PBRequest.Envelope envelope = Envelopes.of(answer);
			if (envelope.hasExtension(PBRequest.PlayerInfo.payload))
				return envelope.getExtension(PBRequest.PlayerInfo.payload).getPlayer();
			if (envelope.hasExtension(PBRequest.NewPlayer.payload))
				return envelope.getExtension(PBRequest.NewPlayer.payload).getPlayer();
		} catch (IOException ioe) {
			log.error("Reading " + answer, ioe);
		}
		return null;
	}
}
