/*
 * Drives one TT bot by reacting to each server request routed to it. On its own turn it asks the
 * bot for an action, wraps it as a GameAction and defers it through the bot manager by the time
 * the bot spent thinking. Draw, claim, tunnel and ticket notifications about other players are
 * passed to the bot so it can track the game. fState, fFirst and fFirstCall carry what the bot
 * must answer next between calls.
 */
package com.ralretia.tt.server;

import com.ralretia.game.GameClient;
import com.ralretia.game.bot.AbstractBotHandler;
import com.ralretia.game.bot.Bot;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.game.server.ServerContext;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ServerYourTurnRequest;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.bot.TTBot;
import com.ralretia.tt.bot.TTBotAction;
import com.ralretia.tt.req.ClaimedRoute;
import com.ralretia.tt.req.ClaimedTunnel;
import com.ralretia.tt.req.DrawnCard;
import com.ralretia.tt.req.GameAction;
import com.ralretia.tt.req.GameState;
import com.ralretia.tt.req.SecondCard;
import com.ralretia.tt.req.Table;
import com.ralretia.tt.req.Ticket;
import com.ralretia.util.Utilities;

import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class TTBotHandler extends AbstractBotHandler {
	private static final Logger log = LoggerFactory.getLogger(TTBotHandler.class);

	/**
	 * Values for fState: SECOND_CARD is set after drawing a first card so the later SecondCard
	 * request is answered, TICKETS after asking for tickets; both are reset to 0.
	 */
	private static final int NOTHING = 0;
	private static final int SECOND_CARD = 1;
	private static final int TICKETS = 2;
	private TTPlayer fTTMe;
	/**
	 * Set once any claim leaves its player with two or fewer train cars, and passed to the bot on
	 * every later turn.
	 */
	private boolean fLastTurn;
	private int fState;
	private TTBot fTTBot;
	/**
	 * True until the bot's first turn or first second-card choice; while still true, a DrawnCard
	 * for this bot triggers the second-card choice directly.
	 */
	private boolean fFirst;
	/**
	 * After a hot swap, the first deferred action is delayed much longer, and only once.
	 */
	private boolean fFirstCall;
	private ServerContext context;

	public TTBotHandler(ServerContext context, Bot b, GameClient bcw, int botnb) {
		super(b, bcw, botnb);
		fTTMe = (TTPlayer) fMe;
		fTTBot = (TTBot) b;
		fFirst = true;
		fFirstCall = true;
		this.context = context;

	}

	public void process(GameRequest req) {
		try {
			TTTable table = (TTTable) fBotWrapper.getTable();
			// The table's map is set on the request before any of its route, hand or ticket
			// details are read.
			req.setUnicityManager(table.getMap());
			// These logging keys are removed again in the finally block, however the request ends.
			MDC.put("table", table.getIDString());
			MDC.put("player", fBotWrapper.getPlayerString());
			if (req instanceof ServerYourTurnRequest) {
				ServerYourTurnRequest yt = (ServerYourTurnRequest) req;

				// Turn announcements for other players are ignored.
				if (yt.getPlayerID() == fMe.getID()) {
					fFirst = false;
					log.debug("robot, your turn");

					long now = Utilities.getTime();
					TTBotAction action = fTTBot.play(fLastTurn);

					// The deferral equals the time the bot spent thinking, so 120 ms of play
					// defers the request by 120 ms, or by 10000 ms on the first call after a hot
					// swap.
					long delta = Utilities.getTime() - now;
					log.debug("firstcall :{} hs: {}", Boolean.valueOf(fFirstCall),
							Boolean.valueOf(fHotSwapped));
					if (fFirstCall && fHotSwapped) {
						delta = 10000;
						fFirstCall = false;
					}

					GameRequest r = null;
					switch (action.getType()) {
					case 0: // draw a card
						log.debug("robots: playing first card " + action.getSlot());
						r = new GameAction(fTTMe.toPBPlayer(), action.getSlot());

						log.debug("robots: moving to state SECOND_CARD");
						fState = SECOND_CARD;
						break;
					case 1: // claim a route
						log.debug("robots: playing claim ");
						r = new GameAction(
								fTTMe.toPBPlayer(),
								action.getHand().toPBHand(),
								action.getRoute().toPB());
						break;
					case 2: // draw tickets
						log.debug("robots: playing tickets ");
						fState = TICKETS;
						r = new GameAction(fTTMe.toPBPlayer());
						break;
					case 4: // build a station
						log.debug("robots: playing stations ");
						r = new GameAction(
								fTTMe.toPBPlayer(),
								action.getHand().toPBHand(),
								action.getCity().toPB());
						break;
					}
					// The bot is told its turn is done before the chosen request is actually sent.
					fTTBot.turn();

					log.debug("robots: deferring to  " + delta);

					context.getBotManager()
							.defer(fBotWrapper, r, (int)delta, false);
				}
			} else if (req instanceof GameState) {
				TTPBRequest.TTRequestGameState gsr = ((GameState) req)
						.getDetails();
				// The game-state message for first tickets makes the bot join, optionally queues a
				// greeting chat, and picks initial tickets if not chosen yet. That pick is
				// deferred 500 ms, or 20000 ms on the first call after a hot swap.
				if (gsr.getFirstTickets()) {
					fTTBot.join(table.gameTable(), fTTMe);
					if (table.isTalkingBots()) {
						context.getBotManager()
								.defer(fBotWrapper, new ChatRequest(fBotWrapper, 700, -1, false), 0, false);
					}

					if (!fTTMe.gotFirstTickets()) {
						Vector kept = fTTBot.chooseTickets(null);
						int delta = 500;
						if (fFirstCall && fHotSwapped) {
							delta = 20000;
							fFirstCall = false;
						}
						context.getBotManager().defer(
								fBotWrapper,
								new com.ralretia.tt.req.Ticket(kept, 0),
								delta, false);
					}
				} else {
					// Any other game state only makes the bot rejoin the current table.
					fTTBot.join(table.gameTable(), fTTMe);
				}
			} else if (req instanceof Table) {
				// Nothing to do for table requests
			}

			else if ((Object) req instanceof SecondCard) {
				SecondCard dcard = ((SecondCard) (Object) req);
				log.debug("robot, second card for: " + dcard.getPlayerID());

				// Only this bot's own second-card prompt is answered, and only when a first card
				// was drawn on its turn.
				if (dcard.getPlayerID() == fMe.getID()
						&& fState == SECOND_CARD) {
					fFirst = false;
					int slot = fTTBot.chooseSecondCard(dcard.getFirstCard());

					fState = 0;
					log.debug("robots: second card: " + slot);
					context.getBotManager().defer(
							fBotWrapper,
							new GameAction(fMe.toPBPlayer(), slot), 0, false);

					log.debug("robots: second card request deferred");
				}
			}

			else if (req instanceof DrawnCard) {
				DrawnCard dcard = (DrawnCard) req;

				log.debug("robots: drawn card by: " + dcard.getPlayerID()
						+ "r: {}", dcard);
				// Other players' draws are reported to the bot as a position and card; the bot's
				// own draws are already known to it.
				if (dcard.getPlayerID() != fMe.getID()) {
					fTTBot.played(
							(TTPlayer) lookupPlayer(dcard.getPlayerID()),
							new TTBotAction(dcard.getPosition(), dcard
									.getDrawnCard()));
				} else {
					if (fFirst) {
						fFirst = false;
						int slot = fTTBot.chooseSecondCard(dcard
								.getDrawnCard());

						fState = 0;
						log.debug("robots: second card: " + slot);
						context.getBotManager().defer(
								fBotWrapper,
								new GameAction(fMe.toPBPlayer(), slot), 0, false);

						log.debug("robots: second card request deferred");
					}
				}
			}

			else if (req instanceof ClaimedRoute) {
				TTPBRequest.TTRequestClaimedRoute cl = ((ClaimedRoute) req)
						.getDetails();
				TTPlayer t = (TTPlayer) lookupPlayer(cl.getPlayerId());
				// Only other players' claims are reported, but the low train-car check below
				// applies to every claimer.
				if (t != fTTMe) {
					TTRoute claimedRoute = table.getMap().deserializeRoute(cl.getRoute());

					Hand removedHand = Hand.fromPB(cl.getHand(), table.getMap());
					fTTBot.played(t, new TTBotAction(removedHand,
							claimedRoute));
				}

				if (t.getNbTrainCar() <= 2)
					fLastTurn = true;
			}

			else if (req instanceof ClaimedTunnel) {
				TTPBRequest.TTRequestClaimedTunnel cl = ((ClaimedTunnel) req)
						.getDetails();
				TTPlayer t = (TTPlayer) lookupPlayer(cl.getPlayerId());
				TTRoute route = table.getMap().deserializeRoute(cl.getClaimedRoute());
				Hand removed = Hand.fromPB(cl.getRemovedHand(), table.getMap());
				// Answers only for the bot's own tunnel that succeeded, still awaits confirmation
				// and has extra cards to remove; it replies 1 to pay or 0 to decline.
				if (t == fTTMe && !cl.getConfirmation() && cl.getSuccess()
						&& removed != null && removed.size() > 0) {
					boolean yes = fTTBot.askForTunnel(t, route, removed);
					ClaimedTunnel r = new ClaimedTunnel(yes ? 1 : 0);
					context.getBotManager().defer(fBotWrapper, r, 0, true);
				}

				if (t == fTTMe && !cl.getSuccess()) {
					fTTBot.tunnelFailed();
				}

				if (t.getNbTrainCar() <= 2)
					fLastTurn = true;
			} else if (req instanceof com.ralretia.tt.req.Ticket) {
				com.ralretia.tt.req.Ticket tr = (com.ralretia.tt.req.Ticket) req;
				TTPBRequest.TTRequestTicket trr = tr.getDetails();
				TTPlayer t = (TTPlayer) lookupPlayer(trr.getPlayerId());
				// A kept count of -1 marks freshly drawn tickets awaiting a choice; any other
				// value reports how many tickets a player kept.
				if (trr.getKeptTicketsCount() == -1) {
					// tickets drawn
					if (fMe.getID() == trr.getPlayerId()) {
						// our turn
						List<TTTicketCard> tickets = table.getMap().deserializeTickets(trr.getTicketList());
						Vector kept = fTTBot.chooseTickets(tickets);
						context.getBotManager().defer(
								fBotWrapper,
								new com.ralretia.tt.req.Ticket(kept, 0),
								0, false);
						fState = 0;
					}
				} else {
					if (fMe.getID() != trr.getPlayerId()) {
						fTTBot.played(t, new TTBotAction(trr.getKeptTicketsCount(), true));
					}
				}
			}
			log.debug("robots: end of action");
		} catch (Exception e) {
			log.error("TTBotHandler exception: " + fTTBot.getName(), e);
		} finally {
			MDC.remove("table");
			MDC.remove("player");
		}
	}

	/**
	 * The base class answers chat only at tables with talking bots; otherwise no reply is
	 * returned.
	 */
	public String processChat(int id, String msg) {
		TTTable table = (TTTable) fBotWrapper.getTable();
		if (table.isTalkingBots()) {
			return super.processChat(id, msg);
		}
		return null;
	}
}
