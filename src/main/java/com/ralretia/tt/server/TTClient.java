/*
 * Game client for TT connections. It decides whether the player may create tables by map access
 * rights, marks lurking in its protobuf form, and supplies the TT trial-game limit and legacy
 * request classifier to the generic client.
 */
package com.ralretia.tt.server;

import com.ralretia.game.UserAgent;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.server.AbstractGameClient;
import com.ralretia.legacy.reqadapter.TTLegacyRequestClassifier;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.LegacyRequestClassifier;
import com.ralretia.server.Server;
import com.ralretia.tt.TTAccessRights;

import java.net.InetAddress;

public class TTClient extends AbstractGameClient {

	private final LegacyRequestClassifier fLegacyRequestClassifier; 

	public TTClient(InetAddress address, int port, Object sock, Server server) {
		super(address, port, sock, server);
		fLegacyRequestClassifier = new TTLegacyRequestClassifier();
		// Starts as Applet until a user agent string is mapped through fromUserAgent.
		fUserAgent = UserAgentImpl.Applet;
	}

	public boolean canCreateTable(ClientTableRequest tr) {
		// Banned players are refused before the requested map is checked.
		if (fPlayer.isBanned()) {
			return false;
		}
		
		// A table request without TT game data is refused; otherwise the decision depends on
		// access rights for the requested map name.
		if(tr.getTableData().hasExtension(TTPB.TTGameData.ttGameData)) {
			TTPB.TTGameData gamedata = (TTPB.TTGameData) tr.getTableData().
				getExtension(TTPB.TTGameData.ttGameData);
			String mapName = gamedata.getMap();
			return TTAccessRights.isAllowed(this, mapName );
		}
		return false;
	}
	
    public boolean canCreateTable() {
        // With no player attached yet, table creation is refused.
        if (fPlayer == null) {
            return false;
        }
        return TTAccessRights.anyAllowed(this);
    }
	
    public PBGame.Client toPBClient()
    {
      PBGame.Client pbClient = super.toPBClient();
      // Protobuf messages are immutable, so the lurking flag is set on a rebuilt copy while the
      // client watches a table.
      if (fLurkedTable != null) {
    	 pbClient = PBGame.Client.newBuilder(pbClient).setIsLurking(true).build();
    	
      }
      return pbClient;
    }

	// This is where we define the "player allowed to play X games" limit
	protected int getMaxTrialGames() { 
		// Fixed at four trial games.
		return 4; 
	}

	protected UserAgent fromUserAgent(String userAgent) {
		return UserAgentImpl.valueFromUserAgent(userAgent);
	}

	protected LegacyRequestClassifier getLegacyClassifier() {
		return fLegacyRequestClassifier;
	}

}
