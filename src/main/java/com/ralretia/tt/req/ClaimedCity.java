/*
 * Packs a station claim into a protobuf request: the constructor copies the player's id onto the
 * request and into a TTRequestClaimedCity payload with the city and hand paid, and getDetails
 * reads it back under the same key.
 */
package com.ralretia.tt.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ProtobufRequest;

/**
 * A player built a station in a city with these cards.
 */
public class ClaimedCity extends ProtobufRequest {

	public ClaimedCity() {
	}

	public ClaimedCity(PBGame.Player player, TTPB.Hand hand, TTPB.City city) {
		setPlayerID(player.getId());
		setPayload(TTPBRequest.TTRequestClaimedCity.payload, TTPBRequest.TTRequestClaimedCity.newBuilder()
			.setPlayerId(player.getId())
			.setCity(city)
			.setHand(hand)
			.build());
	}

	public TTPBRequest.TTRequestClaimedCity getDetails() {
		return getPayload(TTPBRequest.TTRequestClaimedCity.payload);
	}
}
