/*
 * Packs a route claim into a protobuf request: the constructor copies the player's id onto the
 * request and into a TTRequestClaimedRoute payload with the route and hand paid, and getDetails
 * reads it back under the same key.
 */
package com.ralretia.tt.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ProtobufRequest;

/**
 * A player claimed a route with these cards.
 */
public class ClaimedRoute extends ProtobufRequest {

	public ClaimedRoute() {
	}

	public ClaimedRoute(PBGame.Player player, TTPB.Hand hand, TTPB.Route route) {
		setPlayerID(player.getId());
		setPayload(TTPBRequest.TTRequestClaimedRoute.payload, TTPBRequest.TTRequestClaimedRoute.newBuilder()
			.setPlayerId(player.getId())
			.setRoute(route)
			.setHand(hand)
			.build());
	}

	public TTPBRequest.TTRequestClaimedRoute getDetails() {
		return getPayload(TTPBRequest.TTRequestClaimedRoute.payload);
	}
}
