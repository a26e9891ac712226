package com.ralretia.tt.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.tt.TTTrainCarCard;

import java.util.List;

/**
 * A tunnel claimed: the cards played, the three cards drawn, the extra cards it asks (removed) and whether the claim
 * holds; the server asks the player to pay them, and tells everyone his answer (accepted: 0 refuses, 1 pays, 2 pays
 * with his tunnel cards exchanged for the others, then exchanged holds the pairs).
 */
public class ClaimedTunnel extends ProtobufRequest {

	public ClaimedTunnel() {
	}

	/** The player's answer. */
	public ClaimedTunnel(int accepted) {
		// The answer carries only the confirmation and the choice: no player id, route or cards.
		setPayload(TTPBRequest.TTRequestClaimedTunnel.payload, TTPBRequest.TTRequestClaimedTunnel.newBuilder()
			.setConfirmation(true)
			.setAccepted(accepted)
			.build());
	}

	/** The claim, before the player answers; removed is null when the tunnel asks nothing more. */
	public ClaimedTunnel(PBGame.Player player, TTPB.Hand hand, TTPB.Route route, List<TTTrainCarCard> tunnel, TTPB.Hand removed,
			boolean success) {
		// Confirmation stays unset here; only the answered forms set it.
		this(tunnelClaimed(player, hand, route, tunnel, removed, success), player);
	}

	/** The claim once answered. */
	public ClaimedTunnel(PBGame.Player player, TTPB.Hand hand, TTPB.Route route, List<TTTrainCarCard> tunnel, TTPB.Hand removed,
			boolean success, int accepted) {
		this(player, hand, route, tunnel, removed, success, accepted, null);
	}

	/** The claim once answered; exchanged is null when no card was exchanged. */
	public ClaimedTunnel(PBGame.Player player, TTPB.Hand hand, TTPB.Route route, List<TTTrainCarCard> tunnel, TTPB.Hand removed,
			boolean success, int accepted, TTPB.Hand exchanged) {
		this(answered(tunnelClaimed(player, hand, route, tunnel, removed, success), accepted, exchanged), player);
	}

	private ClaimedTunnel(TTPBRequest.TTRequestClaimedTunnel.Builder tunnel, PBGame.Player player) {
		// The player's id goes both on the request and in its payload.
		setPlayerID(player.getId());
		setPayload(TTPBRequest.TTRequestClaimedTunnel.payload, tunnel.build());
	}

	private static TTPBRequest.TTRequestClaimedTunnel.Builder tunnelClaimed(PBGame.Player player, TTPB.Hand hand, TTPB.Route route,
			List<TTTrainCarCard> tunnel, TTPB.Hand removed, boolean success) {
		TTPBRequest.TTRequestClaimedTunnel.Builder claim = TTPBRequest.TTRequestClaimedTunnel.newBuilder()
			.setPlayerId(player.getId())
			.setClaimedRoute(route)
			.setHand(hand)
			.setSuccess(success);
		// The drawn tunnel cards go by unique id, in the list's order.
		for (TTTrainCarCard card : tunnel)
			claim.addTunnelCardId(card.getUniqueID());
		// A null value leaves the removed hand unset rather than empty.
		if (removed != null)
			claim.setRemovedHand(removed);
		return claim;
	}

	private static TTPBRequest.TTRequestClaimedTunnel.Builder answered(TTPBRequest.TTRequestClaimedTunnel.Builder claim, int accepted,
			TTPB.Hand exchanged) {
		// Changes and returns the same builder that tunnelClaimed made.
		claim.setConfirmation(true).setAccepted(accepted);
		if (exchanged != null)
			claim.setExchangedHand(exchanged);
		return claim;
	}

	public TTPBRequest.TTRequestClaimedTunnel getDetails() {
		return getPayload(TTPBRequest.TTRequestClaimedTunnel.payload);
	}
}
