package com.ralretia.tt.bot;

import com.ralretia.game.bot.Bot;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;

import java.util.List;
import java.util.Vector;

/**
 * A TTBot is a Bot that only acts like asked
 *
 */
public interface TTBot extends Bot {
	public void played(TTPlayer who, TTBotAction what);

	public TTBotAction play(boolean init);

	/**
	 * Returns indices into the offered tickets. TTLongBot treats null as the player's own starting
	 * tickets.
	 */
	public Vector chooseTickets(List<TTTicketCard> tickets);

	public int chooseSecondCard(TTTrainCarCard firstcard);

	// accept/refuse tunnel building
	public boolean askForTunnel(TTPlayer p, TTRoute route, Hand payedWith);

	// the tunnel building failed, bot payed with an extra card
	public void tunnelFailed();

	/**
	 * hotswapped and turn drive the ticket cooldown kept in TTAbstractBot.
	 */
	public void hotswapped();

	public void turn();
}
