/*
 * Stand-in for the framework's ClientFindInfoRequest: how often a player plays, his last game and his next one.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

public class ClientFindInfoRequest extends ProtobufRequest {

	public ClientFindInfoRequest() {
	}

	public float getFrequency() {
		return getPayload(PBRequest.FindInfo.payload).getFrequency();
	}

	public String getLastPlayedGame() {
		return getPayload(PBRequest.FindInfo.payload).getLastPlayedGame();
	}

	public String getNextScheduledGame() {
		return getPayload(PBRequest.FindInfo.payload).getNextScheduledGame();
	}
}
