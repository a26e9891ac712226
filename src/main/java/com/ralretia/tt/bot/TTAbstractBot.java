/*
 * Shared base for the train-game bots. join records the player and table the bot acts for, and
 * init creates the random source. Helpers decide whether a route can be claimed, pick a face-up
 * card at random and find the cheapest ticket. A countdown set by hotswapped and lowered by turn
 * tells subclasses when taking tickets is allowed again. chat passes messages to the engine's
 * talking bots under the bot's name.
 */
package com.ralretia.tt.bot;

import com.ralretia.game.Player;
import com.ralretia.game.TalkingBots;
import com.ralretia.game.bot.Bot;
import com.ralretia.game.bot.BotContext;
import com.ralretia.game.server.Engine;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.server.TTCoreTable;
import com.ralretia.tt.server.TTEngine;
import com.ralretia.util.Log;

import java.util.List;
import java.util.Random;

/**
 * All TTBot should extends this Abstract Bot to avoid boring code duplicate.
 *
 */
public abstract class TTAbstractBot implements Bot {
	
	private static int fLocalID = 0;
	/**
	 * Each instance takes the next value of the static counter, giving bots distinct ids in debug
	 * output.
	 */
	private int fID = fLocalID++;

	protected static final String CLASSNAME = "TTAbstractBot";
	protected static final boolean DEBUG = false;
	protected static final int debuglevel = 0;
	protected void debug(String msg)
	{
		Log.logDebug(fID + ":" + CLASSNAME, msg);
	}

	protected void debug(Throwable t)
	{
		Log.logDebug(fID + ":" + CLASSNAME, t);
	}
	
	/**
	 * This the scoring schema for destinations
	 */
	protected final static int fRouteToScore[] = { 0, 1, 2, 4, 7, 10, 15, 17, 21 };

	// player this bot is playing
	protected TTPlayer fMe;
	// the current game we play
	protected TTCoreTable fTable;
	// the current cards played by players
	protected TTTrainCarCard fCards[] = new TTTrainCarCard[5];
	// a random generator
	protected Random fRandom;
	
	protected int fTurnsWithoutTickets = 0;

    @Override
	public String chat(String talker, String chat) {
        TalkingBots core = ((TTEngine)Engine.getInstance()).getTalkingBotsCore();
        return core.respond(talker, getName(), chat);
    }
	
	public void init(boolean hotswap) {
		fRandom = new Random();
	}

	@Override
	public void join(BotContext table, Player player) {
		fMe = (TTPlayer) player;
		fTable = (TTCoreTable) table;
	}
	
	/**
	 * Returns a hand able to pay for the route, or null. The bot needs as many train cars as
	 * points plus mountain spaces, so 4 points with one mountain needs 5. The route is refused if
	 * any player holds it, or if it is a double whose twin this bot already holds.
	 */
	public Hand canPlay(TTRoute route) {
		// check if we have enough train car
		if (fMe.getNbTrainCar() < (route.getPoints() + route.nbrMountainX()))
			return null;
		// check if it's already taken by another player
		List players = fTable.getPlayers();
		for (int i=0; i<players.size(); i++) {
			TTPlayer p = (TTPlayer) players.get(i);
			if (p.hasClaimedRoute(route,players.size()))
				return null;
			else if (p == fMe && route.isDouble() && p.hasClaimedRoute(route.getDouble(), players.size()))
				return null;
		}
		Hand h = null;
		// color 9 is grey: any single color may be used
		if (route.getColor() != 9) {
    		h = fMe.buildHand(route,route.getColor(),1);
      		if (h != null && h.size() >= route.getPoints()) {
                // For tunnels the hand is rebuilt with the two-argument buildHand before it is
                // returned.
                if (route.isTunnel())
		            h = fMe.buildHand(route,route.getColor());
       			return h;
    		}
		}
		else for (int i=1;i < 9; i++) {
			// Grey routes try colors 1 to 8 in order and return the first hand that covers the
			// route's points.
			h = fMe.buildHand(route,i,1);
      		if (h != null && h.size() >= route.getPoints()) {
                if (route.isTunnel())
		            h = fMe.buildHand(route,i);
       			return h;
    		}
		}
		return null;
	}

	public TTBotAction chooseCardRandomly() {
		// Draws random slots until one holds a card; if eight draws in a row land on empty slots,
		// it gives up and returns null. init must have run so that fRandom exists.
		int loop = 0, chosen = fRandom.nextInt(fCards.length);
		while(fCards[chosen] == null) {
			chosen = fRandom.nextInt(fCards.length);
			if (loop++ > 6)
				return null;
		}
		if (fCards[chosen] != null)
			return new TTBotAction(chosen);
		return null;
	}

    /**
     * Returns the index of the ticket worth least, using getMinPoints for multi-destination
     * tickets; ties keep the earlier ticket, and an empty list returns 0. For points 9, multi (min
     * 5), 5 the result is 1.
     */
    public int findMinTicket(List<TTTicketCard> tickets) {
    	int idx = 0,min = Integer.MAX_VALUE;
    	for (int i=0; i<tickets.size(); i++) {
    		TTTicketCard c = tickets.get(i);
    		if (c.hasMultiDest() && c.getMinPoints() < min) {
    			idx = i;
    			min = c.getMinPoints();
    		}
    		else if (!c.hasMultiDest() && c.getPoints() < min ) {
    			idx = i;
    			min = c.getPoints();
    		}
    	}
    	return idx;
    }

	public void hotswapped() {
		// After a hotswap, tickets wait for two turn calls: 2 drops to 0 and
		// canTakeTicketsAfterHotswap turns true.
		fTurnsWithoutTickets = 2;
	}

	public boolean canTakeTicketsAfterHotswap() {
		return fTurnsWithoutTickets <= 0;
	}

	public void turn() {
		fTurnsWithoutTickets--;
	}

}
