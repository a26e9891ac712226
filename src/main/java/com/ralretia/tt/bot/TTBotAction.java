/*
 * Value object for one bot move. fType tags which of five kinds it is, and each constructor fills
 * only the fields that kind uses, leaving the rest null or zero.
 */
package com.ralretia.tt.bot;

import com.ralretia.game.bot.BotAction;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;

/**
 * An action chosen by a bot.
 */
public class TTBotAction implements BotAction {
	private int fType;
	/**
	 * Holds the card slot for FIRSTCARD and SECONDCARD, and the ticket count for TICKETS, which
	 * getTicketsNb reads.
	 */
	private int fSlot;
	private Hand fHand;
	private TTRoute fRoute;
	private TTTrainCarCard fCard;
	private TTCity fCity;

	public final static int FIRSTCARD = 0;
	public final static int CLAIM     = 1;
	public final static int TICKETS   = 2;
	public final static int SECONDCARD = 3;
	public final static int STATION    = 4;

	public TTBotAction(int slot) {
		fSlot = slot;
		fType = FIRSTCARD;		
	}

	/**
	 * The boolean is ignored; it only separates this constructor from the single-int FIRSTCARD
	 * one.
	 */
	public TTBotAction(int tickets, boolean itstickets) {
		fSlot = tickets;
		fType = TICKETS;
	}

	public TTBotAction(int slot, TTTrainCarCard card) {
		fSlot = slot;
		fCard = card;
		fType = SECONDCARD;
	}

    public TTBotAction(Hand hand, TTCity city) {
        fCity = city;
        fHand = hand;
        fType = STATION;
    }
	
	public TTBotAction(Hand h, TTRoute r) {
		fHand = h;
		fRoute = r;
		fType = CLAIM;
	}

	public int getSlot() { return fSlot; }
	
	public int getTicketsNb() { return fSlot; }
	
	public TTTrainCarCard getCard() { return fCard; }
	
	public Hand getHand() { return fHand; }
	
	public TTRoute getRoute() { return fRoute; }

    public TTCity getCity() { return fCity; }

    public int getType() { return fType; }

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("TTBotAction[");
		switch (fType)
		{
			case FIRSTCARD:
				buf.append("FIRSTCARD ").append(fSlot);
				break;
			case CLAIM:
				buf.append("CLAIM ").append(fRoute).append(' ').append(fHand);
				break;
			case TICKETS:
				buf.append("TICKETS ").append(fSlot);
				break;
			case SECONDCARD:
				buf.append("SECONDCARD ").append(fSlot).append(' ').append(fCard);
				break;
            // STATION actions print with the label CITY.
            case STATION:
                buf.append("CITY ").append(fCity).append(' ').append(fHand);
                break;
		}
		buf.append(']');
		return buf.toString();
	}
}
