package com.ralretia.tt.application;

/**
 * The in-process "server connection" of a solo game: the one local player's requests go straight to the local
 * table through its PlayerClient, and the table's answers wait in the receipt queue (AbstractGameHost).
 */
public class SoloGameHost extends AbstractGameHost {

	private PlayerClient fClient;

	/**
	 * Must be called before getClient is used; until then getClient returns null.
	 */
	public void setClient(PlayerClient client) {
		fClient = client;
	}

	@Override
	public PlayerClient getClient() {
		return fClient;
	}
}
