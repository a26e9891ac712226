/*
 * Connects the game's bot interface to a native decision engine, turning table state into protobuf
 * requests and the engine's protobuf answers into TTBotAction objects or plain values. Each
 * decision method (play, chooseTickets, chooseSecondCard) first calls checkNative, which creates
 * the native peer for the table's map on first use, and then buildState, which gathers the face-up
 * slots, every player and the deck sizes. Train car card IDs are shifted by getCardOffset when
 * sent and shifted back when received, so the engine sees IDs relative to the base deck while the
 * game uses absolute unique IDs. release destroys the peer, and a later decision call creates a
 * new one.
 */
package com.ralretia.tt.bot;

import com.ralretia.game.Card;
import com.ralretia.game.Player;
import com.ralretia.game.bot.BotContext;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.map.TTMap;

import java.util.List;
import java.util.Vector;

import pb.CageyService;

public class TTCageyBot extends TTAbstractBot implements TTBot
{
	/**
	 * Null until the first decision call, and set back to null by destroyNative.
	 */
	private TTCageyNative nativeCagey = null;
	
    private void destroyNative()
    {
    	// The field is read once so the null check and the destroy call act on the same object.
    	TTCageyNative cagey = nativeCagey;
		if (cagey != null)
    	{
    		cagey.destroy();
    		nativeCagey = null;
    	}
    }
    
   /**
    * Synchronized on this bot, so two threads arriving at once create only one peer.
    */
   private synchronized void checkNative()
    {
    	if (nativeCagey == null)
    	{
    		nativeCagey = new TTCageyNative(fTable.getMapName());
    	}
    }
    
    @Override
	public String getName()
	{
		// Before the first decision call there is no peer, so the plain name is returned without a
		// version.
		if (nativeCagey != null)
		{
			return "Cagey " + nativeCagey.version(); 
		}
		else
		{
			return "Cagey";
		}
	}

	@Override
	public void release()
	{
		destroyNative();
	}

	@Override
   	public String chat(Player chatter, String msg)
	{
		return null;
	}

	@Override
	public void setContext(BotContext ctx)
	{
		
	}

	@Override
    public void played(TTPlayer player, TTBotAction action)
	{
		
	}

	@Override
    public TTBotAction play(boolean lastTurn)
    {
		checkNative();
		assert nativeCagey != null;
		CageyService.StartTurnRequest.Builder builder = CageyService.StartTurnRequest.newBuilder();
		builder.setState(buildState(BeforeStart.no));
		builder.setLastTurn(lastTurn);
		CageyService.StartTurnResponse response = nativeCagey.playStartOfTurn(builder.build());
		// The response is checked for its four choices in this order; if none is set and
		// assertions are disabled, null is returned.
		if (response.hasPickCard())
		{
			return buildPickCardAction(response.getPickCard());
		}
		else if (response.hasAskForTickets())
		{
			return buildAskForTicketAction(response.getAskForTickets());
		}
		else if (response.hasClaimRoute())
		{
			return buildClaimRouteAction(response.getClaimRoute());
		}
		else if (response.hasClaimStation())
		{
			return buildClaimStationAction(response.getClaimStation());
		} 
		else
		{
			assert false;
			return null;
		}
    }

	@Override
    public Vector<Integer> chooseTickets(List<TTTicketCard> tickets)
    {
		checkNative();
		assert nativeCagey != null;
		CageyService.ChooseTicketsRequest.Builder builder = CageyService.ChooseTicketsRequest.newBuilder();

		// Fill in the state
		if (tickets == null)
		{
			// We are at the initial stage of the game
			builder.setState(buildState(BeforeStart.yes));
			// A null list marks the opening choice: the state is built with BeforeStart.yes, the
			// map's start minimum applies, and the candidates are the tickets already held by this
			// player.
			builder.setMinTickets(fTable.getMap().getChooseMinTicketsAtStart());

			// We add the tickets
			for(TTTicketCard ticket : fMe.getTickets())
			{
				builder.addTicketId(ticket.getID());
			}
		}
		else
		{
			// For a later draw the offered tickets are the candidates and the ordinary minimum
			// applies.
			builder.setState(buildState(BeforeStart.no));
			builder.setMinTickets(fTable.getMap().getChooseMinTickets());

			// We add the tickets
			for(TTTicketCard ticket : tickets)
			{
				builder.addTicketId(ticket.getID());
			}
		}
		
		CageyService.ChooseTicketsResponse response = nativeCagey.choseTickets(builder.build());
		
		// Ticket IDs are used as they are, with no card offset involved.
		Vector<Integer> kept = new Vector<Integer>();
		for(Integer ticketId : response.getTicketIdList())
		{
			kept.addElement(ticketId);
		}
		return kept;
    }

	@Override
    public int chooseSecondCard(TTTrainCarCard firstCard)
    {
		checkNative();
		assert nativeCagey != null;
		CageyService.PickSecondCardRequest.Builder builder = CageyService.PickSecondCardRequest.newBuilder();
		builder.setState(buildState(BeforeStart.no));
		
		CageyService.PickSecondCardResponse response = nativeCagey.chooseSecondCard(builder.build());
		// Face-up slots A to E map to indexes 0 to 4, and the deck maps to -1.
		switch(response.getSlot())
		{
		case slotA:
			return 0;
		case slotB:
			return 1;
		case slotC:
			return 2;
		case slotD:
			return 3;
		case slotE:
			return 4;
		case deckSlot:
			return -1;
		default:
			assert false;
			return -1;
		}
    }

	@Override
    public boolean askForTunnel(TTPlayer player, TTRoute route, Hand removed)
    {
		// For the moment, we always say yes
	    return true;
    }

	@Override
    public void tunnelFailed()
    {
	    // Nothing to do for the moment
    }

	private TTBotAction buildAskForTicketAction(CageyService.StartTurnResponse.AskForTicketsResponse pickCard)
	{
		// The response's fields are not read, so every ticket request becomes this same action.
		return new TTBotAction(0, true);
	}
	
	private TTBotAction buildPickCardAction(CageyService.StartTurnResponse.PickFirstCardResponse pickCard)
	{
		CageyService.RequestState.Slot.SlotId slotId = pickCard.getSlot();
		// The slot enum's numeric value is passed directly here, while chooseSecondCard maps each
		// slot through a switch.
		return new TTBotAction(slotId.getNumber());
	}
	
	private TTBotAction buildClaimRouteAction(CageyService.StartTurnResponse.ClaimRouteResponse claimRoute)
	{
		int cardOffset = getCardOffset();
		TTRoute route = fTable.getMap().getRouteById(claimRoute.getRouteId());
		Hand hand = new Hand();
		for(Integer cardId : claimRoute.getCardIdList())
		{
			// Relative IDs become absolute again; with an offset of 100, engine ID 3 refers to
			// unique ID 103.
			Card card = fTable.getMap().getFromUniqueID(cardId + cardOffset);
			assert card instanceof TTTrainCarCard;
			hand.add(card);
		}		
		return new TTBotAction(hand, route);
	}
	
	private TTBotAction buildClaimStationAction(CageyService.StartTurnResponse.ClaimStationResponse claimStation)
	{
		int cardOffset = getCardOffset();
		TTCity city = fTable.getMap().getCityById(claimStation.getCityId());
		Hand hand = new Hand();
		for(Integer cardId : claimStation.getCardIdList())
		{
			Card card = fTable.getMap().getFromUniqueID(cardId + cardOffset);
			assert card instanceof TTTrainCarCard;
			hand.add(card);
		}		
		return new TTBotAction(hand, city);		
	}

	/**
	 * We fill in the visible slots in the pb message
	 */
	private void fillVisibleSlots(CageyService.RequestState.Builder builder)
	{
		// Empty face-up positions are skipped, so the message can carry fewer than five slots.
		int cardOffset = getCardOffset();
		TTTrainCarCard[] visibleCards = new TTTrainCarCard[5];
		fTable.getDrawnCards(visibleCards);
		for(int slotIndex = 0;slotIndex<5;slotIndex++)
		{
			TTTrainCarCard card = visibleCards[slotIndex];
			if (card != null)
			{
				// We have something
				CageyService.RequestState.Slot.SlotId slotId = CageyService.RequestState.Slot.SlotId.valueOf(slotIndex);
				CageyService.RequestState.Slot pbSlot = 
					CageyService.RequestState.Slot.newBuilder()
						.setSlotId(slotId)
						.setCardId(card.getUniqueID() - cardOffset)
						.build();
				
				builder.addSlot(pbSlot);
			}
		}
	}
	
	/**
	 * Return the ID offset of the TTCard, as they have an absolute ID, where PB cards of the RequestState 
	 * have a 0-starting ID
	 */
	private int getCardOffset()
	{
		// The offset is the unique ID of the first card of the base deck
		TTMap map = fTable.getMap();
		// The offset is recomputed on every call; if the first base deck card has unique ID 100,
		// card 107 is sent as 7.
		TTTrainCarCard[] cards = map.getBaseDeck();
		TTTrainCarCard firstCard = cards[0];
		int result = firstCard.getUniqueID();
		return result;
	}
	
  	/**
  	 * Only fillMyPlayer reads this flag, to decide whether held tickets are reported.
  	 */
  	private enum BeforeStart
  	{
  		no,
  		yes
  	}
  	
  	/**
  	 * Fill in the MyPlayer part of the protobuf structure
  	 */
  	private void fillMyPlayer(CageyService.RequestState.Player.MyPlayer.Builder builder, TTPlayer player, BeforeStart beforeStart)
  	{
  		int cardOffset = getCardOffset();
  		
  		// We add our hand
  		for(Card card : player.getHand())
  		{
  			// Hand cards are sent as relative IDs, while ticket IDs below are not shifted.
  			builder.addCardId(card.getUniqueID() - cardOffset);
  		}
  		
  		// If we aren't before start, we add our current tickets
  		if (beforeStart == BeforeStart.no)
  		{
  			for(TTTicketCard ticket : player.getTickets())
  			{
  				builder.addTicketId(ticket.getID());
  			}
  		}
  	}

  	/**
  	 * We fill in a player protobuf stub
  	 */
  	private void fillPlayer(CageyService.RequestState.Player.Builder builder, TTPlayer player)
  	{
  		// Every player's public data is sent: counts, stations and routes, but no hand contents.
  		builder.setPlayerId(player.getID());
  		builder.setNbrCards(player.getHand().size());
  		builder.setNbrTickets(player.getNbTickets());
  		builder.setRemainingCars(player.getNbTrainCar());
  		builder.setRemainingStations(player.getNbStations());
  		
  		// We add the station
  		for(TTCity city : player.getStations())
  		{
  			builder.addStationCityId(city.getID());
  		}
  		
  		// We add the routes
  		for(TTRoute route : player.getRoutes())
  		{
  			builder.addRouteId(route.getID());
  		}
  	}
  	
  	/**
  	 * Fill in all the players of the protobuf structure
  	 */
  	private void fillAllPlayers(CageyService.RequestState.Builder builder, BeforeStart beforeStart)
  	{  		  		
  		for(Player entry : fTable.getPlayers())
  		{
  			TTPlayer player = (TTPlayer)entry;
  			CageyService.RequestState.Player.Builder pbuilder = CageyService.RequestState.Player.newBuilder();
  			fillPlayer(pbuilder, player);
  			// Reference comparison with fMe; only this bot's own player receives the MyPlayer
  			// block with its hand and tickets.
  			if (player == fMe)
  			{
  				CageyService.RequestState.Player.MyPlayer.Builder myBuilder = CageyService.RequestState.Player.MyPlayer.newBuilder();
  				fillMyPlayer(myBuilder, player, beforeStart);
  				pbuilder.setMyPlayer(myBuilder);
  			}
  			
  			builder.addPlayer(pbuilder);
  		}
  	}
  	
    /**
     * Build the state for a call into the bot
     */
    private CageyService.RequestState.Builder buildState(BeforeStart beforeStart)
    {
    	CageyService.RequestState.Builder builder = CageyService.RequestState.newBuilder();
    	
    	fillVisibleSlots(builder);
    	fillAllPlayers(builder, beforeStart);
    	// Both deck counts come from the table at the moment the state is built.
    	builder.setDeckSize(fTable.getRemainingCards());
    	builder.setTicketDeckSize(fTable.getRemainingTickets());
    	
    	return builder;
    }
    
}
