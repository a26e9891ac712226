package com.ralretia.tt.application;

import com.ralretia.game.server.AbstractGameClient;
import com.ralretia.req.GameRequest;
import com.ralretia.req.Request;
import com.ralretia.tt.TTGameAccessRights;
import com.ralretia.tt.TTPlayer;
import com.ralretia.util.Log;

import java.io.IOException;

/**
 * In-process client: the table's requests go straight to the game host, and it never registers.
 */
public class PlayerClient extends AbstractGameClient
{
	private AbstractGameHost fGameHost;

	/**
	 * Creates a local client playing under the given name
	 */
	public PlayerClient(String name, AbstractGameHost gh)
	{
		fName = name;
		fState = 3;
		fPlayer = new TTPlayer(fName);
		fPlayer.setClient(this);
		// The local player gets every access right.
		fPlayer.setAccessRights(TTGameAccessRights.getAllGameAccessRights());

		fGameHost = gh;
	}

	/**
	 * Dispatch a request received from a Player 
	 */
	@Override
	public void dispatch(GameRequest r)
	{
		// The sender is stamped before the table sees the request.
		r.setFrom(fPlayer);
		if (fTable != null)
		{
			int dispatchResult = fTable.dispatch(r);

			// A result of -1 detaches this client, and later dispatches are then ignored.
			if (dispatchResult == -1)
			{
				fTable.playerLeaving(this);
				fTable = null;
			}
		}
	}

	/**
	 * Receive a request from the Table to the player. Forward it to the
	 * game host
	 *
	 *@param r Request r
	 */
	@Override
	public void writeRequest(Request r)
	{
		try
		{
			// Anything that is not a GameRequest throws here, and an IOException is only logged.
			fGameHost.incoming((GameRequest) r);
		}
		catch(IOException ioe)
		{
			Log.logDebug(ioe);
		}
		// The request is released even if forwarding failed, so the host must not keep it.
		if (r != null)
			r.release();
	}

	@Override
	public boolean shouldRegister()
	{
		return false;
	}

	@Override
	public void forceLeave() {
	}

	@Override
	public void leave() {
			}

}
