package com.ralretia.tt.req;

import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTicketCard;

import java.util.List;

/**
 * Tickets offered to a player (kept tickets count -1: the tickets to him, their number to the others), or the
 * tickets he kept (their indices among those offered: to him with the tickets offered, their number to the others,
 * and from his client to the server).
 */
public class Ticket extends ProtobufRequest {

	public Ticket() {
	}

	/** From the client: the indices of the tickets kept among those offered. */
	public Ticket(List<Integer> kept, int remainingTickets) {
		// The kept count is the size of the index list sent.
		setPayload(TTPBRequest.TTRequestTicket.payload, TTPBRequest.TTRequestTicket.newBuilder()
			.setKeptTicketsCount(kept.size())
			.addAllKept(kept)
			.setRemainingTickets(remainingTickets)
			.build());
	}

	/** To the others: how many tickets he kept. */
	public Ticket(TTPlayer player, int keptCount, int remainingTickets) {
		this(player, TTPBRequest.TTRequestTicket.newBuilder().setKeptTicketsCount(keptCount).setRemainingTickets(remainingTickets));
	}

	/**
	 * To him: with original null, the tickets offered him (TTTicketCard); otherwise the indices (Integer) of those he
	 * kept among the original ones.
	 */
	public Ticket(TTPlayer player, List<?> tickets, int remainingTickets, List<TTTicketCard> original) {
		// original decides the shape: null gives an offer (kept count -1, tickets as
		// TTTicketCard), non-null gives a choice (indices as Integer, plus the full original
		// list).
		this(player, (original == null ? offered(tickets) : kept(tickets, original)).setRemainingTickets(remainingTickets));
	}

	/** To the others: he is offered count tickets; which ones (offered, may be null) they don't see. */
	public Ticket(TTPlayer player, int remainingTickets, int count, List<TTTicketCard> offered) {
		// A kept count of -1 marks an offer rather than a choice, as in offered().
		this(player, TTPBRequest.TTRequestTicket.newBuilder().setKeptTicketsCount(-1).setNbTickets(count).setRemainingTickets(remainingTickets));
	}

	/**
	 * Every constructor except the client's ends here. The player ID goes both on the request and
	 * into the payload.
	 */
	private Ticket(TTPlayer player, TTPBRequest.TTRequestTicket.Builder ticket) {
		setPlayerID(player.getID());
		setPayload(TTPBRequest.TTRequestTicket.payload, ticket.setPlayerId(player.getID()).build());
	}

	private static TTPBRequest.TTRequestTicket.Builder offered(List<?> tickets) {
		TTPBRequest.TTRequestTicket.Builder offer = TTPBRequest.TTRequestTicket.newBuilder()
			.setKeptTicketsCount(-1)
			.setNbTickets(tickets.size());
		// Every element must be a TTTicketCard, or the cast throws.
		for (Object ticket : tickets)
			offer.addTicket(TTPB.Ticket.newBuilder().setId(((TTTicketCard) ticket).getID()));
		return offer;
	}

	private static TTPBRequest.TTRequestTicket.Builder kept(List<?> kept, List<TTTicketCard> original) {
		TTPBRequest.TTRequestTicket.Builder keep = TTPBRequest.TTRequestTicket.newBuilder()
			.setKeptTicketsCount(kept.size())
			.setNbTickets(original.size());
		// Elements must be Integer indices into original. The whole original list is sent as well,
		// so the owner can map each index to its ticket.
		for (Object index : kept)
			keep.addKept((Integer) index);
		for (TTTicketCard ticket : original)
			keep.addTicket(TTPB.Ticket.newBuilder().setId(ticket.getID()));
		return keep;
	}

	public TTPBRequest.TTRequestTicket getDetails() {
		return getPayload(TTPBRequest.TTRequestTicket.payload);
	}
}
