/*
 * Runs one table of a train-route card game on the server. Incoming requests go through dispatch,
 * and the table state in fState decides which request is accepted next. Dispatch changes the train
 * and ticket decks, the five face-up cards, the discard pile and the players, then tells clients
 * through the inherited broadcaster. When a player's final turn is over, it computes scores and
 * bonuses, broadcasts them and announces the winner. Around dispatch, the class deals and starts a
 * new match (loadMap, setupMap, startNormal, then start), writes and reads binary checkpoints, and
 * resends the pending prompt to a client that reconnects.
 */
package com.ralretia.tt.server;

import com.ralretia.game.Broadcaster;
import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.bot.BotContext;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.game.server.Checkpointer;
import com.ralretia.game.server.CoreTable;
import com.ralretia.game.server.WinnerAnnouncement;
import com.ralretia.game.states.EndOfGameState;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ServerYourTurnRequest;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.TTTrainCardDeck;
import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.map.TTMapImpl;
import com.ralretia.tt.req.ClaimedCity;
import com.ralretia.tt.req.ClaimedRoute;
import com.ralretia.tt.req.ClaimedTunnel;
import com.ralretia.tt.req.DrawnCard;
import com.ralretia.tt.req.GameAction;
import com.ralretia.tt.req.GameState;
import com.ralretia.tt.req.Score;
import com.ralretia.tt.req.SecondCard;
import com.ralretia.tt.req.Table;
import com.ralretia.tt.req.Ticket;
import com.google.common.collect.Lists;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The table also serves as the BotContext, so the getters below expose live table state, not
 * copies of it.
 */
public class TTCoreTable extends CoreTable implements BotContext{

    private static final Logger log = LoggerFactory.getLogger(TTCoreTable.class);

    /**
     * fCurrentPlayer is the only player whose GameAction or ClaimedTunnel is acted on. fWinner is
     * filled by computeScores and read by endMatch.
     */
    private TTPlayer fCurrentPlayer, fWinner;
    /**
     * The train deck is rebuilt from the discard pile whenever the iterator runs dry, so
     * fTrainDeckIterator is replaced on every refill.
     */
    protected TTTrainCardDeck fTrainDeck = new TTTrainCardDeck();
    protected TTTrainCardDeck.DeckIterator fTrainDeckIterator;
    /**
     * Receives the cards played for routes and stations, every card revealed by a tunnel, and
     * whole face-up rows discarded by check3Locos; refillTrainDeck empties it back into the deck.
     */
    protected List<TTTrainCarCard> fDiscardPile = Lists.newArrayList();
    /**
     * Short ticket deck; drawTickets treats a NoSuchElementException from its iterator as the deck
     * being used up.
     */
    private TTTicketDeck fTicketDeck = new TTTicketDeck();
    private TTTicketDeck.DeckIterator fTicketDeckIterator;
    /**
     * Long ticket deck, set up, shuffled and checkpointed only when the map has long tickets, so
     * its iterator stays null otherwise.
     */
    private TTTicketDeck fLongTicketDeck = new TTTicketDeck();
    private TTTicketDeck.DeckIterator fLongTicketDeckIterator;
    private String fMapName;
    protected TTMap fMap;
    /**
     * Counts the players who have answered the opening ticket choice; when it reaches
     * fChoosenNbPlayers, normal turns begin and it is reset to 0.
     */
    private int fFirstTicketChoosed;
    /**
     * Tickets offered by GET_TICKETS and held until the matching Ticket reply; synchronize resends
     * them to a reconnecting current player.
     */
    private List<TTTicketCard> fSentTickets;
    /**
     * Set the first time a claimed route leaves a player with 2 or fewer train cars; the match
     * ends as soon as this player completes another action.
     */
    private TTPlayer fLastPlayer;
    /**
     * One path per player tied for the longest path, filled by computeLongestPathBonus and sent
     * with the scores.
     */
    private List<List<TTRoute>> fLonguestPath;
    private TTAsianExplorerResult asianExplorerResult;
    /**
     * Bonus name from the map's bonus map mapped to the players who won it; only bonuses with at
     * least one winner are stored.
     */
    private Map<String, List<TTPlayer>> bonusWinners;
    /**
     * The five face-up cards; a slot is null while neither the deck nor the discard pile can
     * supply a card.
     */
    protected TTTrainCarCard[] fTable = new TTTrainCarCard[5];
    /**
     * fRoute, fTunnel, fRemoved and fHand hold a tunnel claim that is waiting for the player's
     * confirmation: the route, the revealed cards, the extra cards required and the hand first
     * played. They are cleared once the confirmation is handled.
     */
    private TTRoute fRoute;
    private List<TTTrainCarCard> fTunnel;
    private Hand fRemoved;
    private Hand fHand;
    /**
     * The first card drawn this turn, its position and the card that replaced it, kept so
     * synchronize can replay the draw to a reconnecting player.
     */
    private TTTrainCarCard fLastDrawn;
    private TTTrainCarCard fNewDrawn;
    private int fLastDrawnPos;
    /**
     * Routes nobody has claimed yet; a claim removes the route, and computeStation skips any route
     * still listed here.
     */
    protected List<TTRoute> fFreeRoutes = new ArrayList<TTRoute>();
    /**
     * The table waits for players until startNormal moves it to WAITING_1ST_TICKETS or
     * startResurrected restores a saved state.
     */
    private TTPB.TableState fState = TTPB.TableState.WAITING_PLAYER;
    private WinnerAnnouncement fWinnerAnnouncer;
    /**
     * Expected number of players; it closes the opening ticket phase and is passed to
     * hasClaimedRoute when stations are scored.
     */
    private int fChoosenNbPlayers;
    private byte fMinPlayers;
    private int fNbBots;
    /**
     * Website IDs of the last and current players read from a checkpoint, -1 where none was saved;
     * the caller maps them back to players.
     */
    private int fLastPlayerChk;
    private int fCurrentPlayerChk;

    /**
     * Leaves the inherited broadcaster and checkpointer unassigned.
     */
    public TTCoreTable() {
    }

    public TTCoreTable(final Broadcaster bcaster, final Checkpointer aCheckpointer) {
        broadcaster = bcaster;
        checkpointer = aCheckpointer;
    }

    /**
     * Accepts a request only when its type and sender fit fState, and silently ignores the rest.
     * Returns -1 when the request ended the match and 0 otherwise, including when a claim is
     * rejected after logging an error.
     */
    public int dispatch(GameRequest action)
    {
        // Only the current player may act while the table waits for a turn action.
        if (fState == TTPB.TableState.WAITING_ACTION &&
                (action instanceof GameAction) && (fCurrentPlayer == action.getFrom()))
        {
            localTrack("-->game action from: " + fCurrentPlayer);
            GameAction gameAction = ((GameAction)action);

            if (gameAction.getActionType() == TTPBRequest.TTRequestGameAction.Type.CLAIM_ROUTE)
            {
                localTrack("-->route claiming");
                boolean broadcasted = false;
                TTPBRequest.TTRequestGameAction details = gameAction.getDetails();
                TTRoute route = fMap.deserializeRoute(details.getRouteId());
                localTrack("-->claimed: " + route);

                // hasClaimedRoute receives the player count, so whether a route already counts as
                // taken may depend on how many are seated.
                for (int i = 0; i < getPlayers().size(); i++)
                {
                    TTPlayer p = (TTPlayer) getPlayers().get(i);
                    if (p.hasClaimedRoute(route, getPlayers().size()))
                    {
                        log.error("Player " + fCurrentPlayer + " claiming taken route " + p);
                        return 0;
                    }
                }

                Hand h = Hand.fromPB(gameAction.getDetails().getHand(), fMap);
                localTrack("-->played: " + h);
                // The played hand must be cards the player holds and must be exactly as long as
                // the route, so a 4-point route needs exactly 4 cards.
                if (!(fCurrentPlayer.canPlay(h, route)) || h.size() != route.getPoints())
                {
                    log.error("Player " + fCurrentPlayer + " playing cards he doesn't have");
                    return 0;
                }

                // A tunnel reveals up to three blind cards and counts how many of them match the
                // played cards; each match requires one more card from the player.
                if (route.isTunnel())
                {
                    localTrack("-->it is a tunnel");
                    List<TTTrainCarCard> tunnel = Lists.newArrayList();

                    Hand removed = null;
                    int nbToBeRemoved = 0;
                    TTTrainCarCard color = h.getSoloCard();
                    //remove cards from the player's hand while
                    //we're computing if/what he should be removing from it
                    fCurrentPlayer.removeExact(h);
                    localTrack("-->tunnel: color: " + color);

                    // Three matching rules follow. On maps with tunnel cards, a colored play is
                    // matched by tunnel cards or cards of that color, and a play made only of
                    // tunnel cards is matched only by tunnel cards. On other maps, locos or
                    // same-colored cards match, and a play made of tunnel cards matches nothing.
                    // Example on an ordinary map: red played, revealed red, loco, blue gives
                    // nbToBeRemoved 2.
                    boolean tunnelExclusive = fMap.hasTunnelCards();
                    boolean onlyTunnelCards = color != null ? color.isTunnel() : false;
                    while (tunnel.size() < 3)
                    {
                        // Position -1 forces a blind draw; a null means the deck stayed empty
                        // after two refills, so fewer than three cards are revealed.
                        TTTrainCarCard c = drawCard(-1);
                        if (c == null) break;
                        tunnel.add(c);
                        if ((tunnelExclusive && !onlyTunnelCards && (c.isTunnel() || c.getColor() == color.getColor())) ||
                                (tunnelExclusive && onlyTunnelCards && c.isTunnel()) ||
                                (!tunnelExclusive && !onlyTunnelCards && (c.isLoco() || c.getColor() == color.getColor()))) nbToBeRemoved++;
                    }
                    //now put back the cards
                    for (int i = 0; i < tunnel.size(); i++)
                    {
                        TTTrainCarCard c = tunnel.get(i);
                        fDiscardPile.add(c);
                    }
                    localTrack("-->tunnel: " + tunnel);
                    localTrack("-->tunnel to be removed: " + nbToBeRemoved);

                    // When not one card could be revealed, the whole tunnel check is skipped and
                    // the route is claimed like a normal one.
                    if (tunnel.size() > 0) //we got cards from the tunnel anyway
                    {
                        if (nbToBeRemoved > 0)
                        { //the tunnel is a bit more complex - will need some decisions from players
                            // Asks the player's hand for nbToBeRemoved extra cards of the played
                            // color. If it can cover them, the claim is parked until a
                            // ClaimedTunnel reply arrives.
                            removed = fCurrentPlayer.buildHand(nbToBeRemoved, color.getColor());
                            localTrack("-->tunnel to be removed: " + removed);
                            if (removed != null && removed.size() >= nbToBeRemoved) //keep them for later
                            {
                                // The played cards go back into the hand so the hand is whole
                                // while the player decides; play removes them later if the tunnel
                                // is accepted.
                                fCurrentPlayer.getHand().add(h);
                                fTunnel = tunnel;
                                fRoute = route;
                                fRemoved = removed;
                                fHand = h;
                                broadcastTunnel(h, route, tunnel, removed, true);
                                fState = TTPB.TableState.WAITING_TUNNEL_CONFIRMATION;
                                return 0;
                            } else
                            { //failure in building hand - just put back cards and go on
                                localTrack("-->tunnel failure");
                                fCurrentPlayer.getHand().add(h);
                                broadcastTunnel(h, route, tunnel, removed, false);

                                if (fLastPlayer != fCurrentPlayer)
                                {
                                    localTrack("-->next player");
                                    fCurrentPlayer = getNextPlayer(fCurrentPlayer);
                                    broadcastNextPlayer(fCurrentPlayer);
                                    return 0;
                                } else
                                { //end of last turn
                                    localTrack("-->end of last turn -> end game");
                                    setEndMatchState();
                                    computeScores();
                                    broadcastScores();
                                    endMatch();
                                    return -1;
                                }
                            }
                        } else
                        { //the tunnel is auto-accepted
                            localTrack("-->tunnel auto-success, removing: " + fRemoved);
                            //fRemoved is null - put back h cards before playing
                            fCurrentPlayer.getHand().add(h);
                            broadcastTunnel(h, route, tunnel, removed, true);
                            if (removed != null) h.add(removed);
                            broadcasted = true;
                        }
                    }
                }

                //-- normal route, or auto-accepted tunnel --
                {
                    localTrack("-->can play");
                    // play receives the discard pile, so the spent cards land there.
                    fCurrentPlayer.play(h, route, fDiscardPile);
                    fFreeRoutes.remove(route);

                    if (!broadcasted) broadcastClaimedRoute(h, route);
                    broadcaster.tableChanged();
                    //trainDeck is empty - check if we need to refill the table
                    if (fTrainDeckIterator.left() == 0 && fDiscardPile.size() > 0)
                    {
                        fillTable();
                        broadcastTable(false);
                    }

                    log.info("table="+table2string());
                    log.info(fCurrentPlayer.getWebsiteID()+ " claims route="+route.getID()+" hand="+h.toID());

                    // Only the first player to reach 2 or fewer train cars triggers the final
                    // round. Example: A drops to 2, so fLastPlayer becomes A; B and C play once
                    // more, and A's next completed action ends the match.
                    if (fLastPlayer == null && fCurrentPlayer.getNbTrainCar() <= 2)
                    {
                        log.info(fCurrentPlayer.getWebsiteID()+ " reached victory condition ");
                        localTrack("-->only <= VICTORY_CONDITION(2) trains -> last turn");
                        fLastPlayer = fCurrentPlayer;
                        localTrack("-->next player");
                        fCurrentPlayer = getNextPlayer(fCurrentPlayer);
                        broadcastNextPlayer(fCurrentPlayer);
                    } else
                    {
                        if (fLastPlayer == fCurrentPlayer)
                        { //end of last turn
                            localTrack("-->end of last turn -> end game");
                            setEndMatchState();
                            computeScores();
                            broadcastScores();
                            endMatch();
                            return -1;
                        }
                        localTrack("-->next player");
                        fCurrentPlayer = getNextPlayer(fCurrentPlayer);
                        broadcastNextPlayer(fCurrentPlayer);
                    }
                }
            } else if (gameAction.getActionType() == TTPBRequest.TTRequestGameAction.Type.GET_TICKETS)
            {
                localTrack("-->get tickets: " + fCurrentPlayer);
                fSentTickets = drawTickets(fMap.getDealTicketsInGame());
                localTrack("-->tickets: " + fSentTickets);
                broadcastTickets(fSentTickets);
                log.info("table="+table2string());
                log.info(fCurrentPlayer.getWebsiteID()+ " asked for tickets");
                fState = TTPB.TableState.WAITING_TICKETS;
            } else if (gameAction.getActionType() == TTPBRequest.TTRequestGameAction.Type.DRAW_CARDS)
            {
                log.info("table="+table2string());
                localTrack("-->drawing card at position: " + gameAction.getDetails().getDrawnCard());
                TTTrainCarCard c = drawCard(gameAction.getDetails().getDrawnCard());
                localTrack("-->card is: " + c);
                // A null from a face-up slot rejects the draw and resends the table; the player
                // keeps the turn.
                if (c == null && gameAction.getDetails().getDrawnCard() != -1) {
                    log.error("[CRITICAL] Table.dispatch(): first drawn card is null: " + gameAction.getDetails().getDrawnCard());
                    broadcastTable(false);
                    return 0;
                }
                fCurrentPlayer.add(c);
                // tableCardAt runs after drawCard, so it reports the card that refilled the slot.
                broadcastDrawn(fCurrentPlayer, c, gameAction.getDetails().getDrawnCard(), tableCardAt(gameAction.getDetails().getDrawnCard()));
                fLastDrawn = c;
                fLastDrawnPos = gameAction.getDetails().getDrawnCard();
                fNewDrawn = tableCardAt(gameAction.getDetails().getDrawnCard());

                log.info(fCurrentPlayer.getWebsiteID()+ " card1="+fMap.getUniqueID(c)+" pos1="+gameAction.getDetails().getDrawnCard());

                int checked = 0;
                //check if we get 3 locos
                while (check3Locos())
                {
                    for (int i = 0; i < fTable.length; i++)
                    {
                        if (fTable[i] != null)
                        {
                            fDiscardPile.add(fTable[i]);
                        }

                        fTable[i] = null;
                    }

                    fillTable();
                    broadcastTable();

                    if (checked++ > 3)
                    {
                        log.warn("Got 3 locos, 3 times in a row --- abort ");
                        break;
                    }
                }

                // Taking a face-up loco as the first card ends the turn; a loco drawn blind does
                // not.
                if (gameAction.getDetails().getDrawnCard() != -1 && c.isLoco())
                { //player drew a loco as first card - end of turn
                    localTrack("-->found on table loco, next turn");
                    if (fLastPlayer == fCurrentPlayer)
                    { //end of last turn
                        localTrack("-->end of last turn -> end game");
                        setEndMatchState();
                        computeScores();
                        broadcastScores();
                        endMatch();
                        return -1;
                    }
                    localTrack("-->next player");
                    fCurrentPlayer = getNextPlayer(fCurrentPlayer);
                    broadcastNextPlayer(fCurrentPlayer);
                    return 0;
                }

                localTrack("-->waiting next card");
                //check how many cards left on the table
                int cards = 0;
                int loco = 0;
                for (int i = 0; i < fTable.length; i++)
                {
                    if (fTable[i] != null)
                    {
                        if (fTable[i].isLoco()) loco++;
                        cards++;
                    }
                }
                localTrack("-->cards: " + cards + " locos: " + loco);
                localTrack("-->train deck left: " + fTrainDeckIterator.left() + " discard pile: " + fDiscardPile.size());
                boolean exhausted = fTrainDeckIterator.left() == 0 && fDiscardPile.size() == 0;
                if (cards == 0 || (cards == loco && exhausted))
                {//player can't draw second card - end of turn
                    localTrack("-->no cards on table or only 1 card not loco ");
                    fCurrentPlayer = getNextPlayer(fCurrentPlayer);
                    broadcastNextPlayer(fCurrentPlayer);
                    return 0;
                } else
                { //wait for second card
                    localTrack("-->still cards on table, go to WAIT_SECOND_CARD");
                    // Only the drawing player is told to take a second card; the table then
                    // accepts nothing but DRAW_CARDS from that player.
                    fState = TTPB.TableState.WAITING_SECOND_CARD;
                    broadcastSecondCard(fCurrentPlayer, fLastDrawn);
                    return 0;
                }
            } else if (gameAction.getActionType() == TTPBRequest.TTRequestGameAction.Type.CLAIM_CITY)
            {
                localTrack("-->city/station claiming");
                TTCity city = fMap.deserializeCity(gameAction.getDetails().getCityId());
                localTrack("-->claimed: " + city);

                for (int i = 0; i < getPlayers().size(); i++)
                {
                    TTPlayer p = (TTPlayer) getPlayers().get(i);
                    // A city that already holds any player's station cannot be claimed.
                    if (p.hasClaimedCity(city))
                    {
                        log.error("Player " + fCurrentPlayer + " claiming taken city " + p);
                        return 0;
                    }
                }

                Hand h = Hand.fromPB(gameAction.getDetails().getHand(), fMap);
                localTrack("-->played: " + h);
                // The station cost is 4 minus getNbStations(): at 3 the hand must hold 1 card, at
                // 1 it must hold 3, and at 0 or below the claim is rejected. Unlike a route, a
                // station never triggers the final round.
                if (!(fCurrentPlayer.canPlay(h)) || h.size() != 4 - fCurrentPlayer.getNbStations() || fCurrentPlayer.getNbStations() <= 0)
                {
                    log.error("Player " + fCurrentPlayer + " playing cards he doesn't have");
                    return 0;
                }

                localTrack("-->can play");
                fCurrentPlayer.play(h, city, fDiscardPile);
                broadcastClaimedCity(h, city);

                //trainDeck is empty - check if we need to refill the table
                if (fTrainDeckIterator.left() == 0 && fDiscardPile.size() > 0)
                {
                    fillTable();
                    broadcastTable(false);
                }

                log.info("table="+table2string());
                log.info(fCurrentPlayer.getWebsiteID()+ " claims city="+city.getID()+" hand="+h.toID());

                if (fLastPlayer == fCurrentPlayer)
                { //end of last turn
                    localTrack("-->end of last turn -> end game");
                    setEndMatchState();
                    computeScores();
                    broadcastScores();
                    endMatch();
                    return -1;
                }
                localTrack("-->next player");
                fCurrentPlayer = getNextPlayer(fCurrentPlayer);
                broadcastNextPlayer(fCurrentPlayer);

            }
        } else if (fState == TTPB.TableState.WAITING_SECOND_CARD && (action instanceof GameAction))
        {
            if (fCurrentPlayer == action.getFrom())
            {
                log.info("table="+table2string());
                localTrack("-->second card drawing from " + fCurrentPlayer);
                GameAction gameAction = ((GameAction)action);

                if (gameAction.getActionType() == TTPBRequest.TTRequestGameAction.Type.DRAW_CARDS)
                {
                    boolean nextTurn = false;
                    localTrack("-->card position:" + gameAction.getDetails().getDrawnCard());
                    TTTrainCarCard c = drawCard(gameAction.getDetails().getDrawnCard());
                    // A null card or a face-up loco as the second card gives the player nothing,
                    // but the turn still ends below.
                    if (c == null) {
                        log.error("[CRITICAL] Table.dispatch(): drawn card is null: " + gameAction.getDetails().getDrawnCard());
                        nextTurn = true; //fail-safe
                        broadcastTable(false);
                    } else
                        if (c.isLoco() && gameAction.getDetails().getDrawnCard() != -1)
                        { //player tries to draw a loco as second card - end of turn
                            log.error("[HACK] player tried to get a loco as second card");
                            nextTurn = true; //fail-safe
                            broadcastTable(false);
                        }

                    if (!nextTurn)
                    {
                        fCurrentPlayer.add(c);
                        broadcastDrawn(fCurrentPlayer, c, gameAction.getDetails().getDrawnCard(), tableCardAt(gameAction.getDetails().getDrawnCard()));
                        log.info(fCurrentPlayer.getWebsiteID()+ " card2="+fMap.getUniqueID(c)+" pos2="+gameAction.getDetails().getDrawnCard());

                        int checked = 0;
                        //check if we get 3 locos
                        while (check3Locos())
                        {
                            for (int i = 0; i < fTable.length; i++)
                            {
                                if (fTable[i] != null) fDiscardPile.add(fTable[i]);
                                fTable[i] = null;
                            }

                            fillTable();
                            broadcastTable();

                            if (checked++ > 3) {
                                log.warn("Got 3 locos, 3 times in a row --- abort ");
                                break;
                            }
                        }
                    }

                    // The end-of-match check runs even when the second draw failed, so the final
                    // player's last turn still closes the game.
                    if (fLastPlayer == fCurrentPlayer)
                    { //end of last turn
                        localTrack("-->end of last turn -> end game");
                        setEndMatchState();
                        computeScores();
                        broadcastScores();
                        endMatch();
                        return -1;
                    }
                    localTrack("-->next player");
                    fCurrentPlayer = getNextPlayer(fCurrentPlayer);

                    // The state goes back to WAITING_ACTION before the next player is told, so
                    // that player's first request is accepted.
                    fState = TTPB.TableState.WAITING_ACTION;
                    broadcastNextPlayer(fCurrentPlayer);
                } else {
                    log.error("Invalid: WAIT_SECOND_CARD");
                    log.error("actionType: " + gameAction.getType());
                    log.error("drawnCard: " + gameAction.getDetails().getDrawnCard());
                    log.error("currentPlayer:"+fCurrentPlayer);
                    log.error("playerID:"+gameAction.getPlayerID());
                }
            }
        } else if (fState == TTPB.TableState.WAITING_TUNNEL_CONFIRMATION && (action instanceof ClaimedTunnel))
        {
            if (fCurrentPlayer == action.getFrom())
            {
                localTrack("--> tunnel confirmation from" + action.getFrom() + " h: " + fHand + " r: " + fRemoved);

                ClaimedTunnel cl = (ClaimedTunnel)action;
                Hand exchange = null;
                if (cl.getDetails().getAccepted() == 1 || cl.getDetails().getAccepted() == 2)
                {     //accepted - can play
                    // Value 2 on tunnel-card maps swaps ordinary cards in fRemoved for tunnel
                    // cards, but only if the player holds more tunnel cards than fHand and
                    // fRemoved use together. Each non-tunnel card in fRemoved is paired with the
                    // first tunnel card in the hand not already in fHand, fRemoved or exchange.
                    // exchange then holds pairs: the original card, then its substitute.
                    if (cl.getDetails().getAccepted() == 2 && fMap.hasTunnelCards())
                    {
                        exchange = new Hand();
                        Hand player = fCurrentPlayer.getHand();
                        int loco = fHand.getNbTunnel() + fRemoved.getNbTunnel();
                        localTrack("--> tunnel confirmation exchange " + loco + " < " + fCurrentPlayer.getNbTunnel());
                        if (fCurrentPlayer.getNbTunnel() > loco) {
                            for (int i = 0; i < fRemoved.size(); i++) {
                                TTTrainCarCard c = (TTTrainCarCard)fRemoved.get(i);
                                localTrack("--> tunnel confirmation exchange c " + c);
                                if (!c.isTunnel()) {
                                    for (int k = 0; k < player.size(); k++) {
                                        TTTrainCarCard pc = (TTTrainCarCard)player.get(k);
                                        localTrack("--> tunnel confirmation exchange pc " + pc);
                                        if (pc.isTunnel() && !(fHand.containsByIdentity(pc)) && !fRemoved.containsByIdentity(pc)  && !exchange.containsByIdentity(pc))
                                        {
                                            exchange.add(c);
                                            exchange.add(pc);
                                            log.debug("exchanging; " + c + " <> " + pc);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (exchange.size() > 0) {
                                // Walks exchange two entries at a time, removing each original
                                // card from fRemoved and adding its substitute.
                                for (int i = 0; i < exchange.size(); i += 2) {
                                    TTTrainCarCard a = (TTTrainCarCard)exchange.get(i);
                                    TTTrainCarCard b = (TTTrainCarCard)exchange.get(i + 1);
                                    fRemoved.removeByIdentity(a);
                                    fRemoved.add(b);
                                }
                            }
                        }
                    }


                    localTrack("--> accepted removed:" + fRemoved + " for " + fRoute + " from " + action.getFrom());

                    // The message goes out before fRemoved is merged into fHand, so clients get
                    // the first hand and the extra cards separately.
                    broadcastTunnel(fHand, fRoute, fTunnel, fRemoved, true, cl.getDetails().getAccepted(), exchange);
                    localTrack("-->can play");
                    fHand.add(fRemoved);
                    // The merged hand is played, taking the base cost and the extra cards from the
                    // player at once.
                    fCurrentPlayer.play(fHand, fRoute, fDiscardPile);
                    fFreeRoutes.remove(fRoute);
                    broadcaster.tableChanged();
                    //trainDeck is empty - check if we need to refill the table
                    if (fTrainDeckIterator.left() == 0 && fDiscardPile.size() > 0)
                    {
                        fillTable();
                        broadcastTable(false);
                    }

                    log.info("table="+table2string());
                    log.info(fCurrentPlayer.getWebsiteID()+" claims tunnel="+fRoute.getID()+" hand="+fHand.toID()+" removed="+fRemoved.toID());

                    // Same final-round rule as a normal route; the state is reset here because
                    // this path began in WAITING_TUNNEL_CONFIRMATION.
                    if (fLastPlayer == null && fCurrentPlayer.getNbTrainCar() <= 2)
                    {
                        fState = TTPB.TableState.WAITING_ACTION;
                        log.info(fCurrentPlayer.getWebsiteID()+ " reached victory condition ");
                        localTrack("-->only <= VICTORY_CONDITION(2) trains -> last turn");
                        fLastPlayer = fCurrentPlayer;
                        localTrack("-->next player");
                        fCurrentPlayer = getNextPlayer(fCurrentPlayer);
                        broadcastNextPlayer(fCurrentPlayer);
                    } else
                    {
                        if (fLastPlayer == fCurrentPlayer)
                        { //end of last turn
                            localTrack("-->end of last turn -> end game");
                            setEndMatchState();
                            computeScores();
                            broadcastScores();
                            endMatch();
                            return -1;
                        }
                        fState = TTPB.TableState.WAITING_ACTION;
                        localTrack("-->next player");
                        fCurrentPlayer = getNextPlayer(fCurrentPlayer);
                        broadcastNextPlayer(fCurrentPlayer);
                    }
                } else
                { //refused - cards just lost
                    log.info("table="+table2string());
                    log.info(fCurrentPlayer.getWebsiteID()+" refused tunnel="+fRoute.getID());
                    broadcastTunnel(fHand, fRoute, fTunnel, fRemoved, true, 0);

                    if (fLastPlayer == fCurrentPlayer)
                    { //end of last turn
                        localTrack("-->end of last turn -> end game");
                        setEndMatchState();
                        computeScores();
                        broadcastScores();
                        endMatch();
                        return -1;
                    }
                    localTrack("-->next player");
                    fCurrentPlayer = getNextPlayer(fCurrentPlayer);
                    fState = TTPB.TableState.WAITING_ACTION;
                    broadcastNextPlayer(fCurrentPlayer);
                }
                // Clearing the parked tunnel matters because buildCheckpoint writes one whenever
                // fRoute is non-null.
                fTunnel = null;
                fRoute = null;
                fRemoved = null;
                fHand = null;
            }
        } else if (action instanceof Ticket &&
                ( fState == TTPB.TableState.WAITING_TICKETS && action.getFrom() == fCurrentPlayer
                        || fState == TTPB.TableState.WAITING_1ST_TICKETS))
        {
            localTrack((fState == TTPB.TableState.WAITING_TICKETS ? "-->tickets second part from ":"-->1st ticket choosing part from ") + action.getFrom());
            Ticket ticketAction = (Ticket)action;
            TTPlayer from = (TTPlayer) action.getFrom();
            List<Integer> kept = ticketAction.getDetails().getKeptList();
            //verify coherence
            int howmany = fState == TTPB.TableState.WAITING_TICKETS ? fMap.getChooseMinTickets() : fMap.getChooseMinTicketsAtStart();
            log.info("Howmany ticket: " + howmany);
            if (fSentTickets != null && fSentTickets.size() < howmany) howmany = fSentTickets.size();
            if (kept.size() < howmany)
            {
                log.error(fCurrentPlayer.getWebsiteID()+" zero tickets kept: " + kept.size() + " < " + howmany);
                return 0;
            }

            List<TTTicketCard> tickets = null;
            // Kept tickets move from the offer into the player's tickets. The rest go back to the
            // short deck only when the map recycles tickets, and are otherwise dropped.
            if (fState == TTPB.TableState.WAITING_TICKETS) {
                tickets = Lists.newArrayList(fSentTickets);
                int i = 0;
                for (Iterator<TTTicketCard> it = fSentTickets.iterator(); it.hasNext();)
                {
                    TTTicketCard ticket = it.next();
                    if (kept.contains(i))
                    {
                        localTrack("-->kept: " + ticket);
                        it.remove();
                        fCurrentPlayer.add(ticket);
                    }
                    i++;
                }

                if (fSentTickets.size() > 0 && fMap.hasRecycleTickets()) fTicketDeckIterator.putback(fSentTickets);
                fSentTickets.clear();
                fSentTickets = null;
            } else {
                if (from.gotFirstTickets())
                {
                    log.info("spurious tickets " + action.getFrom().getWebsiteID()+" tickets="+tickets+" kept="+kept);
                    localTrack("-->out on spurious ticket");
                    return 0;
                }
                from.setGotFirstTickets(true);
                // Here kept indexes the tickets already dealt to the player. Unkept ones are
                // removed, and on recycling maps they return to the short or long deck by their
                // length.
                List<TTTicketCard> yourtickets = from.getTickets();
                tickets = Lists.newArrayList(yourtickets);
                Vector<TTTicketCard> put = new Vector<TTTicketCard>();
                Vector<TTTicketCard> putLong = new Vector<TTTicketCard>();
                int i = 0;
                for (Iterator<TTTicketCard> it = yourtickets.iterator(); it.hasNext();)
                {
                    TTTicketCard ticket = it.next();
                    if (!kept.contains(i))
                    {
                        localTrack("-->removing: " + ticket);
                        it.remove();
                        if (fMap.hasRecycleStartTickets()) {
                            if (ticket.isLong()) putLong.add(ticket);
                            else put.add(ticket);
                        }
                    }
                    i++;
                }

                if (put.size() > 0) fTicketDeckIterator.putback(put);
                if (putLong.size() > 0) fLongTicketDeckIterator.putback(putLong);
                fFirstTicketChoosed++;
            }

            // Sends the offered list and kept indices along with a count-only version, using the
            // owner's client.
            broadcastTickets(from, kept, tickets);
            log.info(action.getFrom().getWebsiteID()+" tickets="+tickets+" kept="+kept);
            tickets.clear();
            tickets = null;

            if (fLastPlayer == fCurrentPlayer)
            { //end of last turn
                localTrack("-->end of last turn -> end game");
                setEndMatchState();
                computeScores();
                broadcastScores();
                endMatch();
                return -1;
            }

            // Mid-game the turn passes; during the opening phase fCurrentPlayer stays the first
            // player chosen at start.
            if (fState == TTPB.TableState.WAITING_TICKETS)
            {
                localTrack("-->next player");
                fCurrentPlayer = getNextPlayer(fCurrentPlayer);
            }

            // Normal play begins after a mid-game choice, or once every player has answered the
            // opening choice (with 3 players, on the third reply), and the first turn goes to
            // fCurrentPlayer.
            if (fState == TTPB.TableState.WAITING_TICKETS || fFirstTicketChoosed == fChoosenNbPlayers) {
                localTrack("-->back to waiting action");
                for (int i = 0; i < getPlayers().size(); i++) ((TTPlayer)getPlayers().get(i)).setGotFirstTickets(false);
                fFirstTicketChoosed = 0;
                fState = TTPB.TableState.WAITING_ACTION;
                localTrack("-->first player");
                broadcastNextPlayer(fCurrentPlayer);
            }
        }
        return 0;
    }

    /**
     * Callers set this state before computeScores and endMatch, and endMatch reads the fWinner
     * that computeScores fills.
     */
    private void setEndMatchState() {
        fState = TTPB.TableState.END_MATCH;
        getStateMachine().setState(EndOfGameState.getInstance());
    }

    /**
     * Needs setAnnouncement to have been called.
     */
    private void endMatch() {
        fWinnerAnnouncer.announceWinner(fWinner);
    }

    //management
    public TTPlayer startNormal(boolean notFirst, boolean meFirst) {
        TTPlayer firstPlayer = null;
        fTrainDeck.setBaseDeck(fMap.getBaseDeck(), fMap);
        fTrainDeck.reset();
        fTrainDeck.shuffle(getRandom());
        fTrainDeckIterator = fTrainDeck.iterator();
        fTicketDeck.shuffle(getRandom());
        fTicketDeckIterator = fTicketDeck.iterator();
        if (fMap.hasLongTickets()) {
            fLongTicketDeck.shuffle(getRandom());
            fLongTicketDeckIterator = fLongTicketDeck.iterator();
        }
        deal();

        //determine first player
        if (meFirst) {
            int firstPlayerIdx = 0;
            firstPlayer = (TTPlayer)getPlayers().get(firstPlayerIdx);
        } else
            if (notFirst) {
                int firstPlayerIdx = getRandom().nextInt(getPlayers().size() - 1);
                firstPlayer = (TTPlayer)getPlayers().get(firstPlayerIdx + 1);
            } else {
                int firstPlayerIdx = getRandom().nextInt(getPlayers().size());
                firstPlayer = (TTPlayer)getPlayers().get(firstPlayerIdx);
            }

        fillTable();

        // The same redeal rule as during play, but tested with > 2, so at most four redeals; no
        // table message is sent because the match has not begun.
        int checked = 0;
        //check if we get 3 locos - for allowance of draw
        while (check3Locos())
        {
            for (int i = 0; i < fTable.length; i++)
            {
                if (fTable[i] != null) fDiscardPile.add(fTable[i]);
                fTable[i] = null;
            }

            fillTable();

            if (checked++ > 2) {
                log.warn("Got 3 locos, 3 times in a row at start --- abort ");
                break;
            }
        }

        // Every player must now choose from their dealt tickets before the first turn.
        fState = TTPB.TableState.WAITING_1ST_TICKETS;
        return firstPlayer;
    }

    /**
     * Fills empty slots left to right. On an empty deck it refills from the discard pile and
     * retries the same slot without advancing i. After two refills a third empty read returns true
     * and leaves the slot null. The return value is true whenever any refill happened.
     */
    private boolean fillTable() {
        int exhausted = 0;
        for (int i = 0; i < fTable.length;)
        {
            if (fTable[i] == null)
            {
                TTTrainCarCard c = fTrainDeckIterator.next();
                if (c == null)
                {
                    if (exhausted > 1) {
                        log.error("Deck exhausted more than 2 times in a row - bailing out");
                        return true;
                    }
                    refillTrainDeck();
                    exhausted++;
                    continue;
                }
                fTable[i] = c;
            }
            i++;
        }
        return exhausted > 0;
    }

    /**
     * Positions 0 to 4 take a face-up card and refill its slot at once; any other value draws
     * blind. Like fillTable, the blind path allows two refills and returns null on the third empty
     * read.
     */
    public TTTrainCarCard drawCard(int position)
    {
        localTrack("-->drawCard:"+position);
        TTTrainCarCard c = null;
        if (position >= 0 && position < fTable.length)
        {
            localTrack("-->on table:"+fTable[position]);
            c = fTable[position];
            fTable[position] = null;
            fillTable();
            localTrack("-->filled with:"+fTable[position]);
        } else
        {
            boolean done = false;
            int exhausted = 0;
            while (!done)
            {
                c = fTrainDeckIterator.next();
                if (c == null) {
                    if (exhausted > 1) {
                        log.error("Deck exhausted more than 2 times in a row - bailing out");
                        return null;
                    }
                    refillTrainDeck();
                    exhausted++;
                    continue;
                }
                done = true;
            }
            localTrack("-->blind draw:"+c);
        }
        return c;
    }

    /**
     * Returns null for the blind-draw position -1 or any other index outside the row.
     */
    private TTTrainCarCard tableCardAt(int position) {
        return (position >= 0 && position < fTable.length) ? fTable[position] : null;
    }

    /**
     * Rebuilds the deck from the discard pile, empties the pile and shuffles. The iterator is
     * recreated so later draws come from the new order.
     */
    public void refillTrainDeck() {
        log.info(" Train Deck exhaustion...");
        fTrainDeck.reset(fDiscardPile);
        fDiscardPile.clear();
        fTrainDeck.shuffle(getRandom());
        fTrainDeckIterator = fTrainDeck.iterator();
    }

    /**
     * On NoSuchElementException the short ticket deck is reset, reshuffled and retried. A third
     * failure returns null and drops the tickets drawn so far. A null ticket stops the loop early
     * and returns a shorter list.
     */
    private List<TTTicketCard> drawTickets(int howmany)
    {
        List<TTTicketCard> tickets = Lists.newArrayListWithExpectedSize(howmany);
        int exhausted = 0;
        TTTicketCard c = null;
        while (tickets.size() < howmany)
        {
            try {
                c = fTicketDeckIterator.next();
            } catch (NoSuchElementException nsee) {
                if (exhausted > 1) {
                    log.error(" Deck exhausted more than 2 times in a row - bailing out");
                    return null;
                }
                fTicketDeck.reset();
                fTicketDeck.shuffle(getRandom());
                fTicketDeckIterator = fTicketDeck.iterator();
                exhausted++;
                continue;
            }

            if (c == null) break;
            tickets.add(c);
        }
        return tickets;
    }

    /**
     * Copies the first drawn.length face-up slots, so the array must hold no more than five
     * entries.
     */
    public void getDrawnCards(TTTrainCarCard[] drawn) {
        System.arraycopy(fTable, 0, drawn, 0, drawn.length);
    }

    /**
     * On station maps, players with getNbStations() below 3 first get the opponents' routes their
     * stations borrow. The winner is the highest final score; with strict >, a tie goes to the
     * earliest player in the list.
     */
    public void computeScores() {
        //compute stations first
        if (fMap.hasStations()) {
            for (int i = 0; i < getPlayers().size(); i++) {
                TTPlayer p = (TTPlayer)getPlayers().get(i);
                if (p.getNbStations() < 3) {
                    List<TTRoute> routes = p.getRoutes();
                    List<TTTicketCard> tickets = p.getTickets();
                    int[] score = fMap.verifyTickets(tickets, routes);
                    // The logged base score is not stored; computeFinalScores recomputes and adds
                    // the ticket score.
                    log.info("[" + p.getWebsiteID() + "] full base score: " + (score[0] + p.getScore()));
                    computeStations(p);
                }
            }
        }

        computeFinalScores();
        fWinner = (TTPlayer)getPlayers().get(0);
        for (int i = 1; i < getPlayers().size(); i++) {
            TTPlayer p = (TTPlayer)getPlayers().get(i);
            if (p.getScore() > fWinner.getScore()) fWinner = p;
        }
    }

    /**
     * Best score and route set found so far by the station search; fMaxscore starts at 0, so a
     * combination must score above 0 to be kept, and fChosenRoute stays null otherwise.
     */
    private class BestStation {
        public int fMaxscore;
        public List<TTRoute> fChosenRoute;
    }

    /**
     * Starts the search at each station in turn and stores the best route set as the player's
     * station routes. The copied route list lets the search add candidates without touching the
     * player's own list.
     */
    public void computeStations(TTPlayer p)
    {
        BestStation bst = new BestStation();
        List<TTRoute> routes = Lists.newArrayList(p.getRoutes());
        List<TTTicketCard> tickets = p.getTickets();
        List<TTCity> stations = p.getStations();

        for (int i = 0; i < stations.size(); i++)
        {
            List<TTRoute> currentRoutes = Lists.newArrayList();
            computeStation(stations, i, (TTCity)(stations.get(i)), routes, tickets, p, bst, currentRoutes);
        }
        log.info("[" + p.getWebsiteID() + "] ComputeStations: selected routes " + bst.fChosenRoute + " for score " + bst.fMaxscore);
        p.setStationRoutes(bst.fChosenRoute);
    }

    /**
     * A depth-first search over stations from stationIdx onward. At each station it tries every
     * adjacent route that someone claimed (it is no longer in fFreeRoutes) but p did not, adds it,
     * recurses into the next station, then scores and removes it. A route p claimed contributes
     * nothing, but the search still recurses. Example with stations X (opponent routes r1, r2) and
     * Y (r3): from X it scores {r1,r3}, {r1}, {r2,r3} and {r2}, and the start at Y adds {r3}.
     */
    private void computeStation(List<TTCity> stations, int stationIdx, TTCity station, List<TTRoute> candidates, List<TTTicketCard> tickets, TTPlayer p, BestStation bestStation, List<TTRoute> addedRoute)
    {
        log.info("[" + p.getWebsiteID() + "] computeStation: entering for: " + station + " stidx " + stationIdx + " from " + stations + " candidate " + candidates);
        for (Enumeration<TTRoute> e = station.routes(); e.hasMoreElements();)
        {
            TTRoute route = e.nextElement();
            //route is free if not claimed and is not a free route
            if (fFreeRoutes.contains(route)) {
                log.info("[" + p.getWebsiteID() + "] sorry, " + route + " is part of freeroutes");
                continue;
            }

            log.info("[" + p.getWebsiteID() + "] computeStation: trying route: " + route);
            if (!p.hasClaimedRoute(route, fChoosenNbPlayers))
            {
                log.info("[" + p.getWebsiteID() + "] computeStation: route is not claimed: " + route);
                //if the route is not yet added we add it
                addedRoute.add(route);
                candidates.add(route);
                if (stationIdx < stations.size() - 1)
                { //still stations
                    //down
                    stationIdx += 1;
                    log.info("[" + p.getWebsiteID() + "] computeStation: down: " + stationIdx + "[" + stations.get(stationIdx) + "]");
                    computeStation(stations, stationIdx, (TTCity)(stations.get(stationIdx)), candidates, tickets, p, bestStation, addedRoute);
                    //up
                    stationIdx -= 1;
                    log.info("[" + p.getWebsiteID() + "] computeStation: up: " + stationIdx + "[" + stations.get(stationIdx) + "]");
                }

                //compute tickets for the current route set
                log.info("[" + p.getWebsiteID() + "] computeStation: verifyTickets: " + candidates);
                // Scores the player's tickets against the current candidate list, which also holds
                // the player's own routes; the train score is added before comparing.
                int[] score = fMap.verifyTickets(tickets, candidates);
                log.info("[" + p.getWebsiteID() + "] computeStation: score: " + (score[0] + p.getScore()));
                //keep the route if it is the best
                if (score[0] + p.getScore() > bestStation.fMaxscore)
                {
                    log.info("[" + p.getWebsiteID() + "] computeStation: found maxscore: " + addedRoute);
                    bestStation.fMaxscore = score[0] + p.getScore();
                    bestStation.fChosenRoute = Lists.newArrayList(addedRoute);
                }

                //remove the route
                candidates.remove(candidates.size() - 1);
                addedRoute.remove(addedRoute.size() - 1);
            } else
            {
                if (stationIdx < stations.size() - 1)
                { //still stations
                    //down
                    stationIdx += 1;
                    log.info("[" + p.getWebsiteID() + "] computeStation: down: " + stationIdx + "[" + stations.get(stationIdx) + "]");
                    computeStation(stations, stationIdx, (TTCity)(stations.get(stationIdx)), candidates, tickets, p, bestStation, addedRoute);
                    //up
                    stationIdx -= 1;
                    log.info("[" + p.getWebsiteID() + "] computeStation: up: " + stationIdx + "[" + stations.get(stationIdx) + "]");
                }
            }

        }
    }


    /**
     * For each player, adds the ticket total score[0] (score[k] belongs to ticket k-1), records
     * the per-ticket scores and, on station maps, adds 4 points per getNbStations(). It then
     * applies the map's bonuses by name: "longest", "tickets" and "explorer", ignoring any other
     * name. fLonguestPath is reset here because the longest-path bonus appends to it.
     */
    public void computeFinalScores() {

        bonusWinners = new HashMap<String, List<TTPlayer>>();

        for (int i = 0; i < getPlayers().size(); i++)
        {
            TTPlayer p = (TTPlayer)getPlayers().get(i);
            log.info("Scores for: " + p.getName() + "(" + p.getWebsiteID() + "): ");
            String prefix = "[" + p.getWebsiteID() + "] ";
            List<TTRoute> routes = p.getRoutes();
            List<TTTicketCard> tickets = p.getTickets();
            int[] score = fMap.verifyTickets(tickets, routes, p.getStationRoutes(), true, prefix);
            localTrack("-->: train score: " + p.getScore());
            for (int k = 1; k < score.length; k++) localTrack("-->: ticket score [" + tickets.get(k - 1) + "] = " + score[k]);
            localTrack("-->: total ticket score " + score[0]);

            log.info("[" + p.getWebsiteID() + "] current score: " + p.getScore());
            p.addScore(score[0]);
            log.info("[" + p.getWebsiteID() + "] +score[0]: " + p.getScore());
            p.addTicketsScore(score);
            log.info("[" + p.getWebsiteID() + "] +ticketscore: " + p.getScore());

            if (fMap.hasStations())
            {
                log.info("[" + p.getWebsiteID() + "] adding stations: " +  (p.getNbStations() * 4));
                p.addScore(p.getNbStations() * 4);
            }

            log.info("[" + p.getWebsiteID() + "] finalscore: " + p.getScore());
        }

        fLonguestPath = Lists.newArrayList();
        for (Map.Entry<String, Integer> entry : fMap.getBonusMap().entrySet())
        {
            String bonus = entry.getKey();
            int bonusscore = entry.getValue();
            log.info("computing bonus: " + bonus + " bonus score: " + bonusscore);
            List<TTPlayer> winners = null;
            if (bonus.equalsIgnoreCase("longest")) {
                winners = computeLongestPathBonus(bonusscore);
            } else if (bonus.equalsIgnoreCase("tickets")) {
                winners = computeMaxTicketsBonus(bonusscore);
            } else if (bonus.equalsIgnoreCase("explorer")) {
                asianExplorerResult = computeAsianExplorerBonus(bonusscore);
                winners = asianExplorerResult.winners();
            }

            if (winners != null && winners.size() > 0) bonusWinners.put(bonus, winners);
        }
    }

    /**
     * Explorer bonus winners, each with the city list that earned it, kept so the score message
     * can show the cities.
     */
    public static class TTAsianExplorerResult
    {
        public static class TTAsianExplorerCities
        {
            public final List<TTCity> cities;
            public final TTPlayer player;

            /**
             * The city list is copied, so later changes to the caller's list do not show here.
             */
            private TTAsianExplorerCities(List<TTCity> cities, TTPlayer player)
            {
                this.player = player;
                this.cities = new ArrayList<TTCity>(cities);
            }
        }

        private final List<TTAsianExplorerCities> winners = Lists.newArrayList();

        private TTAsianExplorerResult() {
        }

        private void clear()
        {
            winners.clear();
        }

        private void addWinner(TTPlayer player, List<TTCity> cities)
        {
            winners.add(new TTAsianExplorerCities(cities, player));
        }

        /**
         * Adds the bonus to each recorded winner's score and records it on the player.
         */
        private void applyBonus( int bonusScore )
        {
            for( TTAsianExplorerCities asianExplorerCities: winners )
            {
                final TTPlayer player = asianExplorerCities.player;
                player.addScore(bonusScore);
                player.wonAsianExplorer(bonusScore);
            }
        }

        /**
         * Builds a new list of the winning players in the order they were added.
         */
        public List<TTPlayer> winners()
        {
            final List<TTPlayer> result = Lists.newArrayList();
            for( TTAsianExplorerCities asianExplorerCities: winners )
                result.add(asianExplorerCities.player);
            return result;
        }

        public TTPBRequest.TTRequestScore.AsianExplorer toPB()
        {
            final TTPBRequest.TTRequestScore.AsianExplorer.Builder builder = TTPBRequest.TTRequestScore.AsianExplorer.newBuilder();
            for( TTAsianExplorerCities asianExplorerCities: winners )
            {
                final TTPBRequest.TTRequestScore.AsianExplorerCities.Builder citiesBuilder = TTPBRequest.TTRequestScore.AsianExplorerCities.newBuilder();
                for( TTCity city: asianExplorerCities.cities )
                {
                    citiesBuilder.addCity(city.toPB());
                }
                citiesBuilder.setPlayer(asianExplorerCities.player.toPBPlayer());
                builder.addAsianExplorerCities(citiesBuilder);
            }
            return builder.build();
        }
    }

    /**
     * Every player tied for the most explorer cities gets the bonus. maxNbrCities starts at -1, so
     * the first player always qualifies, even with 0 cities. Example: counts 3, 5, 5 give [p1],
     * then [p2], then [p2, p3].
     */
    private TTAsianExplorerResult computeAsianExplorerBonus(int bonusscore)
    {
        final TTAsianExplorerResult result = new TTAsianExplorerResult();
        int maxNbrCities = -1;
        for( Player p: getPlayers() )
        {
            TTPlayer player = (TTPlayer)p;
            List<TTRoute> routes = player.getRoutes();
            List<TTCity> cities = TTMapImpl.asianExplorerCities(routes);
            final int nbrCities = cities.size();
            if( nbrCities >= maxNbrCities )
            {
                if( nbrCities > maxNbrCities )
                {
                    result.clear();
                }
                maxNbrCities = nbrCities;
                result.addWinner(player, cities);
            }
        }
        result.applyBonus(bonusscore);
        return result;
    }

    /**
     * A completed ticket is a positive entry in the player's ticket scores. maxcompleted starts at
     * 1 and nbcompleted must be positive, so a player with none never wins. Example: counts 2, 3,
     * 3 give the bonus to the second and third players.
     */
    public List<TTPlayer> computeMaxTicketsBonus(int bonusscore) {
        int maxcompleted = 1;
        List<TTPlayer> winners = Lists.newArrayList();
        //find the players with the most completed tickets
        for (int i = 0; i < getPlayers().size(); i++) {
            TTPlayer p = (TTPlayer)getPlayers().get(i);
            int[] scores = p.getTicketsScores();
            //compute completed tickets
            int nbcompleted = 0;
            for (int ticket = 0; ticket < scores.length; ticket++) if (scores[ticket] > 0) nbcompleted++;
            if (nbcompleted > 0 && nbcompleted >= maxcompleted) {
                if (nbcompleted > maxcompleted) winners.clear();
                winners.add(p);
                maxcompleted = nbcompleted;
            }
        }

        localTrack("-->: max completed ticket: " + winners.size());
        //award the bonus to every winner, ties included
        for (int i = 0; i < winners.size(); i++) {
            TTPlayer p = (TTPlayer)winners.get(i);
            localTrack("--> max completed ticket: " + p.getName() + " score = " + bonusscore);
            p.addScore(bonusscore);
            p.wonMaxCompletedTickets(bonusscore);
        }

        return winners;
    }

    /**
     * Each player's longest path length is stored on the player. Ties share the bonus, and
     * fLonguestPath keeps one path per tied winner, cleared whenever a longer path appears.
     * Starting at -1 makes the first player qualify even with length 0.
     */
    public List<TTPlayer> computeLongestPathBonus(int bonusscore) {
        List<TTPlayer> winners = Lists.newArrayList();
        int longuestPathLength = -1;
        //compute longuest path
        for (int i = 0; i < getPlayers().size(); i++) {
            TTPlayer p = (TTPlayer)getPlayers().get(i);
            List<TTRoute> routes = p.getRoutes();

            List<TTRoute> path = Lists.newArrayList();
            int pathlength = fMap.pathLength(routes, path);
            p.setLongestPathLength(pathlength);
            log.info("Path length: " + pathlength);

            //keep every player tied for the longest path
            if (pathlength >= longuestPathLength) {
                if (pathlength > longuestPathLength) {
                    winners.clear();
                    fLonguestPath.clear();
                }
                winners.add(p);
                longuestPathLength = pathlength;
                fLonguestPath.add(path);
            }
        }

        localTrack("-->: longuest path: " + winners.size());
        //award the bonus to every winner, ties included
        for (int i = 0; i < winners.size(); i++) {
            TTPlayer p = (TTPlayer)winners.get(i);
            localTrack("--> longuest path: " + p.getName() + " score = " + bonusscore);
            p.addScore(bonusscore);
            p.wonLonguestPath(bonusscore);
        }

        return winners;
    }

    public int getMaxPlayersForMonoRoutes() {
        return fMap.getMaxPlayersForMonoRoutes();
    }

    /**
     * These counts return 0 before the decks are started or restored.
     */
    public int getRemainingTickets() {
        return fTicketDeckIterator != null ? fTicketDeckIterator.left() : 0;
    }

    public int getRemainingCards() {
        return fTrainDeckIterator != null ? fTrainDeckIterator.left() : 0;
    }

    public int getTrainDeckSize() {
        return fTrainDeckIterator != null ? fTrainDeckIterator.size() : 0;
    }

    /**
     * Returns the live list, so changes by the caller affect claim and station logic.
     */
    public List<TTRoute> getFreeRoutes() {
        return fFreeRoutes;
    }

    public TTPlayer getCurrentPlayer() {
        return fCurrentPlayer;
    }

    public TTPB.TableState getGameState() {
        return fState;
    }

    public TTMap getMap() {
        return fMap;
    }

    /**
     * Only stores the map; a new match also needs setupMap, and a restored one goes through
     * restoreFromCheckpoint.
     */
    public void loadMap(String mapName, TTMap map) {
        fMapName = mapName;
        fMap = map;
    }

    private void localTrack(String msg, Object... params)
    {
        log.debug(msg,params);
    }

    /**
     * Deals 4 train cards per player. The index counts down from 4n-1 and card i goes to player i
     * % n, so with 3 players cards go to players 2, 1, 0, 2 and so on until each holds 4. Short
     * tickets and, when the map asks for them, long tickets are dealt the same way.
     */
    private void deal()
    {
        int nbp = getPlayers().size();
        int i = 4 * nbp;

        while (--i >= 0)
        {
            TTTrainCarCard c = fTrainDeckIterator.next();
            ((TTPlayer)getPlayers().get(i % nbp)).add(c);
        }

        int ticketIdx = fMap.getChooseTicketsShort() * nbp;
        while(--ticketIdx >= 0)
        {
            TTTicketCard c = fTicketDeckIterator.next();
            ((TTPlayer)getPlayers().get(ticketIdx % nbp)).add(c);
        }

        if (fMap.getChooseTicketsLong() > 0) {
            log.info("Dealing long tickets");
            int longTicketIdx = fMap.getChooseTicketsLong() * nbp;
            while(--longTicketIdx >= 0)
            {
                TTTicketCard c = fLongTicketDeckIterator.next();
                log.info("Dealing long tickets: " + c + " to " + longTicketIdx % nbp);
                ((TTPlayer)getPlayers().get(longTicketIdx % nbp)).add(c);
            }
        }
    }

    /**
     * The discard rule for the face-up row is decided by the map, not counted here.
     */
    public boolean check3Locos() {
        return fMap.shouldDiscard(fTable);
    }

    /**
     * Sent only to the drawing player's client.
     */
    private void broadcastSecondCard(TTPlayer p, TTTrainCarCard card)
    {
        SecondCard card1 = new SecondCard(p, card);
        p.getClient().writeRequest(card1);
    }

    public void broadcastClaimedRoute(Hand h, TTRoute route) {
        GameRequest req = new ClaimedRoute(fCurrentPlayer.toPBPlayer(), h.toPBHand(), route.toPB());
        broadcaster.broadcastAll(req);
    }

    /**
     * Overloads differ only in whether the accepted value and exchanged cards are sent; a null
     * removed or exchanged hand goes out as null.
     */
    public void broadcastTunnel(Hand h, TTRoute route, List<TTTrainCarCard> tunnel, Hand removed, boolean success) {
        GameRequest req = new ClaimedTunnel(fCurrentPlayer.toPBPlayer(), h.toPBHand(), route.toPB(), tunnel, removed != null ? removed.toPBHand() : null, success);
        broadcaster.broadcastAll(req);
    }

    public void broadcastTunnel(Hand h, TTRoute route, List<TTTrainCarCard> tunnel, Hand removed, boolean success, int accepted) {
        GameRequest req = new ClaimedTunnel(fCurrentPlayer.toPBPlayer(), h.toPBHand(), route.toPB(), tunnel, removed != null ? removed.toPBHand() : null, success, accepted);
        broadcaster.broadcastAll(req);
    }

    public void broadcastTunnel(Hand h, TTRoute route, List<TTTrainCarCard> tunnel, Hand removed, boolean success, int accepted, Hand exchanged) {
        GameRequest req = new ClaimedTunnel(fCurrentPlayer.toPBPlayer(), h.toPBHand(), route.toPB(), tunnel, removed != null ? removed.toPBHand() : null, success, accepted, exchanged != null ? exchanged.toPBHand() : null);
        broadcaster.broadcastAll(req);
    }

    public void broadcastClaimedCity(Hand h, TTCity city) {
        GameRequest req = new ClaimedCity(fCurrentPlayer.toPBPlayer(), h.toPBHand(), city.toPB());
        broadcaster.broadcastAll(req);
    }

    /**
     * Builds a count-only message and a detailed one with the kept positions and the tickets that
     * were on offer, and gives both to broadcastEither with the owner's client.
     */
    public void broadcastTickets(TTPlayer p, List<Integer> kept, List<TTTicketCard> originalTickets)
    {
        GameRequest req2 = new Ticket(p, kept.size(), getRemainingTickets());
        GameRequest req1 = new Ticket(p, kept, getRemainingTickets(), originalTickets);
        broadcaster.broadcastEither(req2, p.getClient(), req1);
    }

    /**
     * The explorer details are null unless that bonus was computed this match.
     */
    public void broadcastScores() {
        TTPBRequest.TTRequestScore.AsianExplorer asianExplorer = asianExplorerResult != null ? asianExplorerResult.toPB() : null;
        GameRequest req = new Score(fPlayers, fLonguestPath, bonusWinners, asianExplorer);
        broadcaster.broadcastAll(req);
    }

    public void broadcastDrawn(TTPlayer p, TTTrainCarCard card, int pos, TTTrainCarCard newc) {
        // exhausted is true only when neither the deck nor the discard pile has a card left for a
        // blind draw.
        boolean exhausted = fTrainDeckIterator.left() == 0 && fDiscardPile.size() == 0;
        GameRequest req = new DrawnCard(fCurrentPlayer.toPBPlayer(), card, pos, newc, exhausted, getRemainingCards(), getTrainDeckSize());
        broadcaster.broadcastAll(req);
    }

    /**
     * The no-argument form marks the table as redealt by the discard rule; other refills pass
     * false.
     */
    public void broadcastTable() {
        broadcastTable(true);
    }

    public void broadcastTable(boolean threeLocos)
    {
        boolean exhausted = fTrainDeckIterator.left() == 0 && fDiscardPile.size() == 0;
        // Sends a copy of the row, so later draws do not alter the message.
        TTTrainCarCard[] drawnCards = new TTTrainCarCard[5];
        getDrawnCards(drawnCards);
        GameRequest req = new Table(drawnCards, threeLocos, exhausted, getRemainingCards(), getTrainDeckSize());
        broadcaster.broadcastAll(req);
    }

    /**
     * The full ticket list goes in one message and a count-only one in the other, both given to
     * broadcastEither with the current player's client.
     */
    public void broadcastTickets(List<TTTicketCard> tickets)
    {
        GameRequest req1 = new Ticket(fCurrentPlayer, tickets, getRemainingTickets(), null);
        GameRequest req2 = new Ticket(fCurrentPlayer, getRemainingTickets(), tickets.size(), null);
        broadcaster.broadcastEither(req2, fCurrentPlayer.getClient(), req1);
    }

    /**
     * Unique IDs of the face-up cards, -1 for an empty slot, each followed by a comma, as in
     * "12,7,-1,3,9,".
     */
    public String table2string() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < fTable.length; i++ )
        {
            if (fTable[i]!=null)
            {
                buf.append(fMap.getUniqueID(fTable[i])).append(',');
            } else
            {
                buf.append("-1").append(',');
            }
        }
        return buf.toString();
    }

    /**
     * Wraps to the first player after the last. A player missing from the list gives indexOf -1,
     * which also leads to index 0.
     */
    public synchronized TTPlayer getNextPlayer(TTPlayer p)
    {
        List<Player> players = getPlayers();
        int idx = players.indexOf(p);
        return (TTPlayer)players.get((idx + 1) % players.size());
    }


    public synchronized int getNextPlayerIndex(TTPlayer p)
    {
        List<Player> players = getPlayers();
        int idx = players.indexOf(p);
        return (idx + 1) % players.size();
    }

    /**
     * Linear search by getID; returns null when no seated player matches.
     */
    public synchronized TTPlayer findPlayerByID(int id) {
        for (int i = 0; i < getPlayers().size(); i++)
        {
            if (((TTPlayer)getPlayers().get(i)).getID() == id) return (TTPlayer)getPlayers().get(i);
        }

        return null;
    }

    //Resurrection
    public TTPlayer startResurrected(TTPB.TableState stateChk)
    {
        fState = stateChk;
        return fCurrentPlayer;
    }

    public void start(TTPlayer firstPlayer) {
        fCurrentPlayer = firstPlayer;
    }

    public String getMapName() {
        return fMapName;
    }

    /**
     * After announcing the turn, resets the new player's activity time to now.
     */
    public void broadcastNextPlayer(TTPlayer p)
    {
        final GameRequest req = new ServerYourTurnRequest(p);
        broadcaster.broadcastNewTurn(req);
        p.getClient().setLastActivity(System.currentTimeMillis());
    }

    /**
     * Replaces the list reference rather than copying its contents.
     */
    protected void setFreeRoute(List<TTRoute> freeRoutes) {
        fFreeRoutes = freeRoutes;
    }

    public void setAnnouncement(WinnerAnnouncement winnerAnnouncer) {
        fWinnerAnnouncer = winnerAnnouncer;
    }

    /**
     * Unlike the override below, this reads the train iterator without a null check, so the decks
     * must already be started or restored.
     */
    public GameRequest newGameStateRequest(long tableID, Player player,
                                           Player firstPlayer, int[] orderedIDs ) {
        boolean exhausted = fTrainDeckIterator.left() == 0 && fDiscardPile.size() == 0;
        return new GameState((TTPlayer)player,
                (TTPlayer)firstPlayer,
                fPlayers,
                fCurrentPlayer.getID(),
                orderedIDs,
                fTable,
                getRemainingCards(),
                getTrainDeckSize(),
                exhausted,
                getRemainingTickets(),
                fState == TTPB.TableState.WAITING_1ST_TICKETS);
    }

    /**
     * Passes fCurrentPlayer as the first player; the first-tickets flag is true only during the
     * opening choice.
     */
    @Override
    public GameRequest newGameStateRequest(Player player, int[] orderedIDs ) {
        boolean exhausted = false;
        if(fTrainDeckIterator != null && fDiscardPile != null) {
            exhausted = fTrainDeckIterator.left() == 0 && fDiscardPile.size() == 0;
        }
        return new GameState((TTPlayer)player,
                fCurrentPlayer,
                fPlayers,
                fCurrentPlayer.getID(),
                orderedIDs,
                fTable,
                getRemainingCards(),
                getTrainDeckSize(),
                exhausted,
                getRemainingTickets(),
                fState == TTPB.TableState.WAITING_1ST_TICKETS);
    }

    /**
     * restoreFromCheckpoint must read the data in the same order it is written here. The order is:
     * train deck and iterator context; discard count as one byte and card IDs as shorts; ticket
     * deck and context; the long deck only on long-ticket maps; the opening-choice count; last and
     * current player IDs; five presence flags with card IDs; player count and each player's data
     * followed by one zero byte; bot count; then any parked tunnel.
     */
    public void buildCheckpoint(DataOutputStream out) throws IOException
    {
        fTrainDeck.write(out);
        out.write(fTrainDeckIterator.context());
        out.writeByte(fDiscardPile.size());
        for (int i = 0; i < fDiscardPile.size(); i++)
        {
            TTTrainCarCard c = (TTTrainCarCard) fDiscardPile.get(i);
            out.writeShort(c.getUniqueID());
        }

        fTicketDeck.write(out);
        out.writeByte(fTicketDeckIterator.context());
        if (fMap.hasLongTickets()) {
            fLongTicketDeck.write(out);
            out.writeByte(fLongTicketDeckIterator.context());
        }

        out.writeByte(fFirstTicketChoosed);
        writePlayer(fLastPlayer, out);
        writePlayer(fCurrentPlayer, out);

        for (int i = 0; i < fTable.length; i++)
        {
            if (fTable[i] != null) {
                out.writeBoolean(true);
                out.writeShort(fTable[i].getUniqueID());
            } else out.writeBoolean(false);
        }

        out.writeByte(getPlayers().size());
        for (int i = 0; i < getPlayers().size(); i++) {
            TTPlayer pl = (TTPlayer) getPlayers().get(i);
            pl.checkpoint(out);
            out.writeByte(0); //placeholder
        }
        out.writeInt(fNbBots);
        out.writeBoolean(fRoute != null);
        if (fRoute != null)
        {
            //let's hope we won't ever have more than 127 routes
            out.writeByte(fRoute.getID());
            fHand.write(out);
            out.writeBoolean(fRemoved != null);
            if (fRemoved != null) fRemoved.write(out);
            out.writeByte(fTunnel.size());
            for (int i = 0; i < fTunnel.size(); i++)
            {
                out.writeShort(fTunnel.get(i).getUniqueID());
            }
        }
    }

    /**
     * A missing player is written as -1 so it can be told apart from a real website ID.
     */
    private void writePlayer(TTPlayer p, DataOutputStream out) throws IOException
    {
        if (p == null) out.writeInt(-1);
        else out.writeInt(p.getWebsiteID());
    }

    public void setMapName(String name) {
        fMapName = name;
    }

    /**
     * Sends the full game state to the reconnecting client. If that client is the current player,
     * it then resends the prompt matching fState: a turn, a pending ticket offer, a replay of the
     * first draw followed by the second-card prompt, or the parked tunnel. Other players get only
     * the state.
     */
    public void synchronize(GameClient client, int[] orderedIDs) {
        TTPlayer p = (TTPlayer)client.getPlayer();

        boolean exhausted = false;
        if(fTrainDeckIterator != null && fDiscardPile != null) {
            exhausted = fTrainDeckIterator.left() == 0 && fDiscardPile.size() == 0;
        }

        client.writeRequest(new GameState((TTPlayer)client.getPlayer(),
                getCurrentPlayer(),
                fPlayers,
                fCurrentPlayer.getID(),
                orderedIDs,
                fTable,
                getRemainingCards(),
                getTrainDeckSize(),
                exhausted,
                getRemainingTickets(),
                fState == TTPB.TableState.WAITING_1ST_TICKETS));

        if( fState == TTPB.TableState.WAITING_ACTION && fCurrentPlayer == p )
        {
            log.debug("State == WAITING_ACTION");
            client.writeRequest( new ServerYourTurnRequest(p));
        } else
            if(fState == TTPB.TableState.WAITING_TICKETS && fCurrentPlayer == p)
            {
                log.debug("State == WAITING_TICKETS");
                client.writeRequest(new Ticket(fCurrentPlayer, fSentTickets, getRemainingTickets(), null));
            } else
                if (fState == TTPB.TableState.WAITING_SECOND_CARD && fCurrentPlayer == p)
                {
                    log.debug("State == WAITING_SECOND_CARD, ???");
                    client.writeRequest(new DrawnCard(fCurrentPlayer.toPBPlayer(), fLastDrawn, fLastDrawnPos, fNewDrawn, exhausted, getRemainingCards(), getTrainDeckSize()));
                    client.writeRequest(new SecondCard(fCurrentPlayer, fLastDrawn));
                } else
                    if (fState == TTPB.TableState.WAITING_TUNNEL_CONFIRMATION && fCurrentPlayer == p)
                    {
                        log.debug("State == WAITING_TUNNEL_CONFIRMATION, ???");
                        client.writeRequest(
                                new ClaimedTunnel(fCurrentPlayer.toPBPlayer(), fHand.toPBHand(), fRoute.toPB(), fTunnel, fRemoved != null ? fRemoved.toPBHand() : null, true));
                    }
    }

    /**
     * Replaces the old player object with the new one wherever the table holds it: winner, current
     * player, last player and bonus winner lists. Identity checks would otherwise miss the
     * reconnected player.
     */
    public void hotswap(GameClient oldClient, GameClient newClient) {
        if (fWinner == oldClient.getPlayer()) fWinner = (TTPlayer)newClient.getPlayer();
        if (fCurrentPlayer == oldClient.getPlayer()) fCurrentPlayer = (TTPlayer)newClient.getPlayer();
        if (fLastPlayer == oldClient.getPlayer()) fLastPlayer = (TTPlayer)newClient.getPlayer();
        if (bonusWinners!=null) {
            for (List<TTPlayer> winners : bonusWinners.values()) {
                int idx;
                if ((idx = winners.indexOf(oldClient.getPlayer())) >= 0)
                {
                    winners.set(idx, (TTPlayer)newClient.getPlayer());
                }
            }
        }
    }

    /**
     * Needs fMap loaded. Free routes start as every map route, and each restored player's routes
     * are then removed. Players are returned as new objects in checkpoint order. The last and
     * current players stay as IDs in getLastPlayerChk and getCurrentPlayerChk for the caller to
     * resolve.
     */
    public List<Player> restoreFromCheckpoint(DataInputStream in) throws IOException
    {
        fFreeRoutes.addAll(fMap.getRoutes());
        fTicketDeck.setup(fMap);
        fChoosenNbPlayers = in.readByte();

        fTrainDeck.setBaseDeck(fMap.getBaseDeck(), fMap);
        fTrainDeck.reset();
        fTrainDeck.read(in);
        // in.read() returns one byte as an unsigned value from 0 to 255.
        fTrainDeckIterator = fTrainDeck.iterator(in.read());
        int size = in.readByte();
        fDiscardPile = Lists.newArrayListWithExpectedSize(size);
        for (int i = 0; i < size; i++)
        {
            int c = in.readShort();
            TTTrainCarCard card = (TTTrainCarCard) fMap.getFromUniqueID(c);
            fDiscardPile.add(card);
        }

        fTicketDeck.read(in);
        fTicketDeckIterator = fTicketDeck.iterator(in.read());
        if (fMap.hasLongTickets()) {
            fLongTicketDeck.setup(fMap, true);
            fLongTicketDeck.read(in);
            fLongTicketDeckIterator = fLongTicketDeck.iterator(in.read());
        }

        fFirstTicketChoosed = in.readByte();
        fLastPlayerChk = in.readInt();
        fCurrentPlayerChk = in.readInt();

        for (int i = 0; i< fTable.length; i++)
        {
            if (in.readBoolean()) {
                int card = in.readShort();
                fTable[i] = (TTTrainCarCard) fMap.getFromUniqueID(card);
            } else fTable[i] = null;
        }

        size = in.read();
        List<Player> playerChk = new ArrayList<Player>(size);
        for (int i = 0; i < size; i++)
        {
            TTPlayer player = new TTPlayer();
            player.setMap(fMap);
            player.restore(in);
            fFreeRoutes.removeAll(player.getRoutes());
            // The per-player byte is read only to keep the stream aligned, and logged.
            int count = in.read();
            log.debug("Count : " + player.getWebsiteID() + " = " + count);
            playerChk.add(i, player);
        }

        // An IOException in this trailing part is swallowed, so missing data leaves the bot count,
        // tunnel fields and minimum players at their current values.
        try {
            fNbBots = in.readInt();
            if (in.readBoolean()) {
                fRoute = new TTRoute();
                byte routeID = in.readByte();
                fRoute = fMap.deserializeRoute(routeID);
                fHand = new Hand();
                fHand.read(in);
                if (in.readBoolean()) {
                    fRemoved = new Hand();
                    fRemoved.read(in);
                }

                size = in.readByte();
                fTunnel = Lists.newArrayList();
                for (int i = 0; i < size; i++) {
                    fTunnel.add((TTTrainCarCard)fMap.getFromUniqueID(in.readShort()));
                }
            }
            fMinPlayers = in.readByte();
        } catch (IOException ioe) {
        }

        return playerChk;
    }

    public int getLastPlayerChk() {
        return fLastPlayerChk;
    }

    public int getCurrentPlayerChk() {
        return fCurrentPlayerChk;
    }

    public byte getMinPlayers() {
        return fMinPlayers;
    }

    public int getNbBots() {
        return fNbBots;
    }

    /**
     * Prepares a new match from the loaded map: all routes start free and the ticket decks are
     * built; it must run before startNormal.
     */
    public void setupMap() throws IOException
    {
        fFreeRoutes.addAll(fMap.getRoutes());
        fTicketDeck.setup(fMap);
        if (fMap.hasLongTickets())
            fLongTicketDeck.setup(fMap, true);
    }

    public void setCurrentPlayer(TTPlayer p) {
        fCurrentPlayer = p;
    }

    public void setLastPlayer(TTPlayer p) {
        fLastPlayer = p;
    }

    /**
     * This value ends the opening ticket phase, so it must match the number of seated players.
     */
    public void setChoosenNbPlayers(int choosenNbPlayers) {
        fChoosenNbPlayers = choosenNbPlayers;
    }

    public int getChoosenNbPlayers() {
        return fChoosenNbPlayers;
    }

}
