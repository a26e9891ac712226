/*
 * Runs a computer player for a route-building train game: each turn it claims a route, draws a
 * card, takes tickets or, on the last turn, places a station. Planning happens lazily: when
 * fSynchronized is false, play rebuilds fTargetRoutes from Dijkstra shortest paths for every held
 * ticket, ranks those routes into fPriorityList, and tallies per-colour card demand into
 * fColorOccurence, which getCard later uses to pick face-up cards. The Dijkstra search calls back
 * into getDistance for edge costs, so owned routes cost nothing and paths reuse existing track.
 * Ticket selection runs the same path search on trial tickets and restores the planning state
 * afterwards.
 */
package com.ralretia.tt.bot;

import com.ralretia.game.Player;
import com.ralretia.game.bot.BotContext;
import com.ralretia.tt.Dijkstra;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.util.Log;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.lang.NotImplementedException;

/**
 * Robot player
 */

public class TTDumbBot extends TTAbstractBot implements TTBot, Dijkstra.DistanceCallBack {

	protected boolean fHaveFerries;
	/**
	 * True until getPriorityCutoff is first called; that first call returns an unlimited cutoff
	 * and clears the flag.
	 */
	protected boolean fFirst=true;
	/**
	 * Countdown of turns during which play skips claiming from the priority list and draws cards
	 * instead; set to 2 on hotswap init and to 1 after a failed tunnel, and decremented on each
	 * drawing path through play.
	 */
	protected int fChooseCard;
	/**
	 * Counters bumped by computeShortestPath; chooseTickets resets them before a search and reads
	 * them after it.
	 */
	protected int fAlreadyBuilt=0;
	protected int fSharedRoute=0;

	/**
	 * Used as a set: unclaimed routes lying on the planned shortest paths, each mapped to itself.
	 */
	protected HashMap fTargetRoutes=new HashMap();
	/**
	 * Keys are 1000 minus a route's priority, so the TreeMap's ascending order visits the highest
	 * priority first; each value lists the routes tied at that key.
	 */
	protected TreeMap fPriorityList=new TreeMap();
	/**
	 * Card demand per colour index, summed from the points of the top-priority target routes;
	 * fColorOccurence2 is a backup that getCard restores before it returns.
	 */
	protected int[] fColorOccurence = new int[11];
	protected int[] fColorOccurence2 = new int[11];
	protected int[] fHandColors = new int[11];
	/**
	 * Dijkstra edge cost indexed by route points, with tunnels using the second table; for example
	 * two 1-point routes cost 400 in total, while one 3-point route costs 75.
	 */
	protected static final int[] fWeight =       { 0, 200,150,75,71,60,46,26,23 }; 
	protected static final int[] fTunnelWeight = { 0, 200,125,75,50,40,30,29,26 };
	/**
	 * False means the plan is stale, and the next play call rebuilds it before acting.
	 */
	protected boolean fSynchronized;

	public String getName() {
		return "DumbBot";
	}

	@Override
	public void init(boolean hotswap) {		
		super.init(hotswap);
		fSynchronized=false;
		// After a hotswap the bot draws cards for two turns before it claims from the priority
		// list.
		fChooseCard=hotswap ? 2 : 0;
	}

	public void release() {
	}

	@Override
	public void join(BotContext ctx,Player p) {
		super.join(ctx,p);
		fSynchronized=false;
	}

	public void played(TTPlayer p,TTBotAction action) {
		// Only type-1 actions, from any player, mark the plan stale; other action types leave it
		// unchanged.
		if (action.getType()==1) {
			fSynchronized=false;
		}
	}

	public TTBotAction play(boolean lastTurn) {
		
		if (lastTurn) {
			// On the last turn, maps with stations try a station first; if none is worth placing,
			// normal play follows.
			if ((fTable!=null) && (fTable.getMap()!=null) && fTable.getMap().hasStations()) {
				TTBotAction station=playStation();
				if (station!=null) return station;
			}			
		}
		
		return play(lastTurn,false);
	}
	
	public TTBotAction playStation() {
		try {
			// Station cost is 4 minus the stations already placed, paid in cards of a single
			// colour.
			int nbcards=4-fMe.getNbStations();
			if (fMe.nbCards()<nbcards) return null;
			List<TTRoute> routes=Lists.newArrayList(fMe.getRoutes());
			List<TTTicketCard> tickets=fMe.getTickets();
			List<TTRoute> nebulae=fMe.getRoutes();
			HashMap cityNebulae=new HashMap();
			for (int i=0;i<nebulae.size();i++) {
				TTRoute route=(TTRoute)(nebulae.get(i));
				TTCity c1=route.getCity1();
				// Candidate cities are the endpoints of the bot's own routes; the map acts as a
				// set, so duplicates collapse.
				cityNebulae.put(c1,c1);
				TTCity c2=route.getCity2();
				cityNebulae.put(c2,c2);
			}
			HashMap freeroutes=new HashMap();
			Iterator it=fTable.getFreeRoutes().iterator();
			while (it.hasNext()) {
				TTRoute fr=(TTRoute)(it.next());
				freeroutes.put(fr,fr);
			}
			// Base ticket score; a city becomes the candidate only when borrowing one of its
			// routes beats the best score so far, e.g. base 10, city A scores 14, so B must exceed
			// 14.
			int[] score=fTable.getMap().verifyTickets(tickets,routes,false);					
			int basescore=score[0];
			TTCity candidate=null;
			Iterator it1=cityNebulae.keySet().iterator();
			mainloop:
			while (it1.hasNext()) {
				TTCity city=(TTCity)(it1.next());
				Iterator itp=fTable.getPlayers().iterator();
				while (itp.hasNext()) {
					TTPlayer p=(TTPlayer)(itp.next());
					// Cities already claimed by any player cannot take a station.
					if (p.hasClaimedCity(city)) continue mainloop;
				}
				int nbroutes=city.nbRoutes();
				Enumeration e=city.routes();
				while (e.hasMoreElements()) {
					TTRoute route=(TTRoute)(e.nextElement());
					// Only routes that are neither the bot's own nor in the free list are tried as
					// borrowed routes.
					if (fMe.hasClaimedRoute(route)) continue;
					if (freeroutes.containsKey(route)) continue;
					freeroutes.remove(route);
					routes.add(route);
					score=fTable.getMap().verifyTickets(tickets,routes,false);					
					if (score[0]>basescore) {
						basescore=score[0];
						candidate=city;
					}
					// Removes the trial route so each route is scored on its own.
					routes.remove(routes.size()-1);
				}
			}
			
			if (candidate!=null) {
				Hand h = new Hand();
				Hand cards = fMe.getHand();
				Arrays.fill(fHandColors,0);
				fMe.colorOccurence(fHandColors);				
				// Pays with the first colour index whose count in hand reaches the cost; if no
				// colour has enough cards, h stays short and no station is played.
				for (int i = 0;i < fHandColors.length;i++) {
					if (fHandColors[i] < nbcards) continue;
					
					for (int k = 0;k < cards.size();k++) {
						TTTrainCarCard c=(TTTrainCarCard)(cards.get(k));
						if (c.getColor() != i) continue;
						if (h.size()>=nbcards) break;
						h.add(c);
					}
					// Stops after the first colour that qualifies.
					break;
				}
				if (h.size()==nbcards) {
					return new TTBotAction(h,candidate);
				}
				else {
					return null;
				}
			}
			else {
				return null;
			}			
		}
		catch(Exception e) {
			// Any failure during the station search gives up on a station and lets normal play
			// continue.
			Log.logDebug("exception in Bot.playStation: "+e.getMessage());
			Log.logDebug(e);
			return null;
		}
	}
	
	public boolean askForTickets() {
		
		// Estimates the turns needed to finish the targets: points/2 + 1 per route, minus one turn
		// per 4 cards held; e.g. routes of 3 and 4 points with 6 cards give 2.5 + 3 − 1.5 = 4.
		float nbturn=0f;
		int nbwagons=0;
		Iterator it=fTargetRoutes.keySet().iterator();
		while (it.hasNext()) {
			TTRoute route=(TTRoute)(it.next());
			nbturn+=(float)(route.getPoints())/2.0f+1.0f;	
			nbwagons+=route.getPoints();
		}
		nbturn-=(float)(fMe.nbCards())/4.0f;
		
		// Large start value so the first player lowers it; an exception sets it to 0, which makes
		// the minwagons > 8 test fail.
		int minwagons=123456789;
		try {
			if ((fTable!=null) && (fTable.getPlayers()!=null)) {
				List l=fTable.getPlayers();
				for (int i=0;i<l.size();i++) {
					TTPlayer p=(TTPlayer)(l.get(i));
					if (p.getNbTrainCar()<minwagons) minwagons=p.getNbTrainCar();
				}
			}
		}
		catch(Exception e) {
			minwagons=0;
		}
		
		int nbturnOpponents=minwagons/2;
		
		// Needs at least 5 spare trains beyond the target routes, at most 30 trains left, under 5
		// estimated turns, more than 8 trains for every player, and at least 5 cards.
		return (fMe.getNbTrainCar()>=nbwagons+5) && (fMe.getNbTrainCar()<=30) && (nbturn<5f) && (minwagons>8) && (fMe.nbCards()>=5);
	}
	
	public boolean safeTickets() {
		
		// Same minimum-trains scan as askForTickets; true only when every player holds more than
		// 10 trains.
		int minwagons=123456789;
		try {
			if ((fTable!=null) && (fTable.getPlayers()!=null)) {
				List l=fTable.getPlayers();
				for (int i=0;i<l.size();i++) {
					TTPlayer p=(TTPlayer)(l.get(i));
					if (p.getNbTrainCar()<minwagons) minwagons=p.getNbTrainCar();
				}
			}
		}
		catch(Exception e) {
			minwagons=0;
		}
		
		return minwagons>10;
	}

	public TTBotAction play(boolean lastTurn,boolean forcepose) {

		if (!fSynchronized) {
			// Rebuilds targets, resets fColorOccurence and clears the priority list before
			// re-ranking.
			computeTargetRoutes(fMe.getTickets());
			int[] score=fTable.getMap().verifyTickets(fMe.getTickets(),fMe.getRoutes(),false);								
			fPriorityList.clear();
			Iterator it=fTargetRoutes.keySet().iterator();
			while (it.hasNext()) {
				TTRoute route=(TTRoute)(it.next());
				int ipriority=findPriority(route,score[0]);
				// Higher priority gives a smaller key, so it sorts earlier.
				Integer priority=1000-ipriority;
				if (fPriorityList.containsKey(priority)) {
					List l=(List)(fPriorityList.get(priority));
					l.add(route);
				}
				else {
					LinkedList l=new LinkedList();
					l.add(route);
					fPriorityList.put(priority,l);
				}
				if (route.isFerry()) {
					fHaveFerries=true;
				}
			}

			boolean hasLoco=fMe.getNbLoco()>0;

			int i=0;
			// getPriorityCutoff clears fFirst as a side effect; restoring it keeps the one-time
			// unlimited cutoff available for the claiming loop below.
			boolean first=fFirst;
			int cutoff=getPriorityCutoff();			
			fFirst=first;
			Iterator it1=fPriorityList.values().iterator();
			while (it1.hasNext() && (i<cutoff)) {
				List l=(List)(it1.next());
				Iterator itr=l.iterator();
				while (itr.hasNext()) {
					TTRoute route=(TTRoute)(itr.next());
					// Demand adds a route's points, plus 1 for a tunnel when the hand has no
					// locomotive; e.g. a 3-point tunnel adds 4. Only the first cutoff priority
					// groups count.
					fColorOccurence[route.getColor()]+=route.getPoints()+(hasLoco ? 0 : route.isTunnel()?1:0);
				}
				i++;
			}
			fSynchronized=true;
		}

		// Copies the face-up cards into fCards; locoOnTable holds the first slot showing a
		// locomotive, or -1.
		fTable.getDrawnCards(fCards);
		int locoOnTable=-1;
		for (int i=0;i<fCards.length;i++) {
			if (fCards[i]==null) continue;

			if (fCards[i].isLoco()) {
				locoOnTable=i;
				break;
			}			
		}

		Hand h=null;

		if (!lastTurn) {
			TTBotAction action=null;

			if (!forcepose) {
				// With an empty hand, no face-up cards and an empty deck, tickets are the only
				// move left.
				if (fMe.nbCards()==0 && noMoreCards() && (fTable.getRemainingTickets()>0) && askTickets()) {
					return new TTBotAction(0,true);
				}
				if (canTakeTicketsAfterHotswap() && safeTickets()) { // no player is close to running out of trains: taking tickets is safe
					// Takes tickets when there are no targets and more than 15 trains, or when
					// askForTickets approves.
					if (((fTargetRoutes.size()==0) && (fMe.getNbTrainCar()>15)) || askForTickets()) {
						if ((fTable.getRemainingTickets()>0) && askTickets()) {
							return new TTBotAction(0,true);
						}
					}
				}
				if (fTargetRoutes.size()==0) {
					// Works on a copy so that discarding candidates leaves the table's free-route
					// list intact.
					List<TTRoute> routes=(List<TTRoute>)((ArrayList)(fTable.getFreeRoutes())).clone();
					TTRoute route=null;
					while (route==null && routes.size()>0) {
						int maxpoints=-1;
						Iterator it=routes.iterator();
						// With no targets, the bot greedily tries the highest-point free route;
						// ties keep the earliest, and canPlay returns null when the hand cannot
						// pay.
						while (it.hasNext()) {
							TTRoute r=(TTRoute)(it.next());
							if (r.getPoints()>maxpoints) {
								maxpoints=r.getPoints();
								route=r;
							}
						}
						if (route!=null) {
							if ((h=canPlay(route))!=null) {
								fSynchronized=false;
								return new TTBotAction(h,route);
							}
						}
						routes.remove(route);
						route=null;
					}
				}
				else {
					if (fChooseCard==0) {
						
						int i=0;
						Iterator it=fPriorityList.values().iterator();
						while (it.hasNext() && (i<getPriorityCutoff())) {
							List l=(List)(it.next());
							Iterator itr=l.iterator();
							while (itr.hasNext()) {
								TTRoute route=(TTRoute)(itr.next());				
								// A non-ferry route is claimed only if locomotives make up at most
								// half the cards used, e.g. 2 of 4 passes and 3 of 4 fails;
								// ferries have no such limit.
								if (((h=canPlay(route)) != null) && (((!route.isFerry()) && (h.getNbLoco()<=h.size()-h.getNbLoco())) || route.isFerry())) {
									fSynchronized=false;
									fPriorityList.clear();
									return new TTBotAction(h,route);
								}
							}
							i++;
						}
					}
				}
			}
			else {
				
				// In the forced pass the bot claims any affordable target route, then any
				// affordable route in the claimable submap, highest points first.
				if ((action=findBest(fTargetRoutes))!=null) return action;
								
				List<TTRoute> submap=computeClaimableSubmap();
				if ((action=findBest(submap))!=null) return action;
			}
			
			if (fChooseCard>0) {
				fChooseCard--;
			}

			int card=-1;

			if ((card=getCard())>=0) {
				return new TTBotAction(card);
			}
			else {
				// When no wanted colour is face up, the bot takes a face-up locomotive if the plan
				// includes ferries, else draws blind while the deck lasts, else picks at random.
				if (locoOnTable>=0 && fHaveFerries) {
					return new TTBotAction(locoOnTable);
				}
				if (fTable.getRemainingCards()>0) {
					return new TTBotAction(-1);
				}
				else if ((action=chooseCardRandomly())!=null) {
					return action;
				}
			}
			if (!forcepose) {
				// Reached only when no card could be taken; the forced pass looks for any route to
				// claim instead.
				return play(lastTurn,true);
			}
		}
		else {

			TTBotAction action=null;
			
			// The last turn is spent claiming the best affordable route, if any.
			if ((action=findBest(fTargetRoutes))!=null) return action;
			
			List<TTRoute> submap=computeClaimableSubmap();
			if ((action=findBest(submap))!=null) return action;			
		}

		if (fTable.getRemainingCards()>0) {
			return new TTBotAction(-1);
		}
		else {
			TTBotAction action=chooseCardRandomly();
			if (action!=null) return action;
		}

		// Final fallback before giving up with an exception.
		if (fTable.getRemainingTickets()>0) {
			return new TTBotAction(0,true);
		}
		
		Log.logDebug("ERROR: robot doesn't know what to do");
		throw new IllegalStateException("Robot "+fMe+" doesn't know what to do: "+(lastTurn ? "last turn" : ""));
	}
	
	public List<TTRoute> computeClaimableSubmap() {
		// Own routes plus free routes. At or below the mono-route player count, a double route
		// stays only while its twin is still free.
		List<TTRoute> submap=Lists.newArrayList(fMe.getRoutes());
		submap.addAll(fTable.getFreeRoutes());
		
		if (fTable.getChoosenNbPlayers()<=fTable.getMaxPlayersForMonoRoutes()) {
			Iterator<TTRoute> it=submap.iterator();
			while (it.hasNext()) {
				TTRoute r=it.next();
				if (r.isDouble()) {					
					if (!fTable.getFreeRoutes().contains(r.getDouble())) {
						it.remove();
					}
				}
			}
		}
		
		Iterator<TTRoute> it=submap.iterator();
		while (it.hasNext()) {
			TTRoute r=it.next();
			// Drops any route whose twin the bot already owns.
			if (r.isDouble()) {
				if (fMe.hasClaimedRoute(r.getDouble())) {
					it.remove();
				}
			}
		}
		
		return submap;
	}

	protected TTBotAction findBest(HashMap origroutes) {
		Hand h=null;
		// Copy, because rejected candidates are removed while searching; HashMap iteration order
		// decides ties.
		HashMap routes=(HashMap)(origroutes.clone());
		TTRoute route=null;
		while (route==null && routes.size()>0) {
			int maxpoints=-1;
			Iterator it=routes.keySet().iterator();
			while (it.hasNext()) {
				TTRoute r=(TTRoute)(it.next());
				if (r.getPoints()>maxpoints) {
					maxpoints=r.getPoints();
					route=r;
				}
			}
			if (route!=null) {
				if ((h=canPlay(route))!=null) {
					fSynchronized=false;
					return new TTBotAction(h,route);
				}
			}
			routes.remove(route);
			route=null;
		}
		return null;
	}
		
	/**
	 * Unlike the map version, this removes rejected routes from the list passed in.
	 */
	protected TTBotAction findBest(List<TTRoute> routes) {
		Hand h=null;
		TTRoute route=null;
		while (route==null && routes.size()>0) {
			int maxpoints=-1;
			int idx=-1;
			for (int i=0;i<routes.size();i++) {
				TTRoute r=routes.get(i);
				if (r.getPoints()>maxpoints) {
					maxpoints=r.getPoints();
					route=r;
					idx=i;
				}
			}
			if (route!=null) {
				if ((h=canPlay(route))!=null) {
					fSynchronized=false;
					return new TTBotAction(h,route);
				}
			}
			if (idx>=0) routes.remove(idx);
			route=null;
		}
		return null;
	}

	protected int getCard() {
		
		int idx;
		int max;

		// Backup, because the loop below marks tried colours with -1.
		System.arraycopy(fColorOccurence,0,fColorOccurence2,0,fColorOccurence.length);

		while (true) {
			max=-1;
			idx=-1;
			// Picks the colour with the highest positive demand, skipping index 0; ties keep the
			// lower index.
			for (int i=1;i<fColorOccurence.length;i++) {
				if (fColorOccurence[i]>0 && fColorOccurence[i]>max) {
					max=fColorOccurence[i];
					idx=i;
				}
			}
			if (idx!=9) {
				for (int i=0;i<fCards.length;i++) {
					if (fCards[i]==null) continue;
					// Returns the first face-up slot of that colour, or any tunnel card.
					if (fCards[i].getColor()==idx || fCards[i].isTunnel()) {
						System.arraycopy(fColorOccurence2,0,fColorOccurence,0,fColorOccurence2.length);
						return i;
					}
				}
			}
			else {
				// When the chosen index is 9, the most plentiful other colour in hand is sought
				// instead; lidx stays 0 if the hand holds none.
				Arrays.fill(fHandColors,0);
				fMe.colorOccurence(fHandColors);				
				int lmax=0;
				int lidx=0;
				for (int i=0;i<fHandColors.length;i++) {
					if (fHandColors[i]>lmax && i!=9) {
						lmax=fHandColors[i];
						lidx=i;
					}
				}
				for (int i=0;i<fCards.length;i++) {
					if (fCards[i]==null) continue;
					if (fCards[i].getColor()==lidx || fCards[i].isTunnel()) {
						System.arraycopy(fColorOccurence2,0,fColorOccurence,0,fColorOccurence2.length);
						return i;
					}
				}
			}
			// Excludes the colour just tried; the loop ends once no positive demand is left (max
			// stays -1), and -1 tells the caller to draw another way.
			if (idx>=0) fColorOccurence[idx]=-1;
			if (max==-1) break;
		}
		System.arraycopy(fColorOccurence2,0,fColorOccurence,0,fColorOccurence2.length);
		return -1;
	}

	public void computeTargetRoutes(List<TTTicketCard> tickets) {

		// Rebuilds fTargetRoutes as the union of the shortest paths of all given tickets, using
		// the same submap filtering as computeClaimableSubmap; the shared and built counters are
		// not reset here.
		int nbplayers=fTable.getChoosenNbPlayers();
		fTargetRoutes.clear();
		fPriorityList.clear();

		Arrays.fill(fColorOccurence,0);

		List<TTRoute> submap=Lists.newArrayList(fMe.getRoutes());
		submap.addAll(fTable.getFreeRoutes());
		
		if (fTable.getChoosenNbPlayers()<=fTable.getMaxPlayersForMonoRoutes()) {
			Iterator<TTRoute> it=submap.iterator();
			while (it.hasNext()) {
				TTRoute r=it.next();
				if (r.isDouble()) {					
					if (!fTable.getFreeRoutes().contains(r.getDouble())) {
						it.remove();
					}
				}
			}
		}
		
		Iterator<TTRoute> it=submap.iterator();
		while (it.hasNext()) {
			TTRoute r=it.next();
			if (r.isDouble()) {
				if (fMe.hasClaimedRoute(r.getDouble())) {
					it.remove();
				}
			}
		}

		for (int i=0;i<tickets.size();i++) {
			TTTicketCard ticket=tickets.get(i);			
			computeShortestPath(ticket,submap);
		}		
	}

	public int computeShortestPath(TTTicketCard ticket, List<TTRoute> submap) {
		TTCity c1=ticket.getCity1();
		TTCity c2=null;
		// A multi-destination ticket is routed to its destination worth the most points from
		// city1; ties keep the first.
		if (ticket.hasMultiDest()) {
			int max=-1;
			for (int i=0;i<ticket.getDestinationsNb();i++) {
				int points=ticket.getPoints(c1,ticket.getCity(i));
				if (points>max) {
					c2=ticket.getCity(i);
					max=points;
				}
			}
		}
		else {
			c2=ticket.getCity2();
		}
		
		return computeShortestPath(ticket,c1,c2,submap);
	}

	public int getDistance(TTRoute r) {
		int nbplayers=fTable.getChoosenNbPlayers();
		// Routes the bot already owns cost 0, so paths prefer existing track.
		if (fMe.hasClaimedRoute(r,nbplayers)) return 0;		
		
		return (r.isTunnel() ? fTunnelWeight[r.getPoints()] : fWeight[r.getPoints()]);		
	}

	public int computeShortestPath(TTTicketCard ticket, TTCity c1, TTCity c2, List<TTRoute> submap) {

		int nbplayers=fTable.getChoosenNbPlayers();
				
		Dijkstra dijkstra=new Dijkstra(fTable.getMap(), submap, this);		
		dijkstra.execute(c1, c2);
		
		// Callers treat Integer.MAX_VALUE as meaning no path.
		int nbtrains=dijkstra.getRealDistance(c2);
		
		TTCity a,b;
		a=c2;
		b=c1;
		// Walks the predecessor chain back from c2 and adds every submap route joining each pair,
		// both twins included; routes already in the target set raise fSharedRoute, and owned
		// routes raise fAlreadyBuilt.
		while (a!=null) {
			b=dijkstra.getPredecessor(a);
			List<TTRoute> routes=fTable.getMap().getAllRoutesByEndPoints(submap, a, b);
			for (int k=0;k<routes.size();k++) {
				TTRoute route=routes.get(k);
				if (!fMe.hasClaimedRoute(route,nbplayers)) {
					if (fTargetRoutes.containsKey(route)) fSharedRoute++;
					fTargetRoutes.put(route,route);
				}
				else {
					fAlreadyBuilt++;
				}
			}
			a=b;
		}

		return nbtrains;
	}

	/**
	 * Holds either one ticket (fTicket set, fTicket1 and fTicket2 at -1) or a pair (fTicket at
	 * -1).
	 */
	protected static class TicketSolution {
		public int fTicket;
		public TTTicketCard fTicketObject;
		public TTTicketCard fTicketObject1;
		public TTTicketCard fTicketObject2;
		public int fTicket1;
		public int fTicket2;
		public int fNbTrains;
		public int fShared;
		public int fAlreadyBuilt;
	}
	
	/**
	 * Null input means the initial deal from the bot's own tickets. Returns the indexes of the
	 * kept tickets in the original list, repeating runs until the minimum count is met; each run's
	 * picks leave the candidate list.
	 */
	public Vector chooseTickets(List<TTTicketCard> basetickets) {
		
		List<TTTicketCard> tickets=null;
		List<TTTicketCard> originaltickets=null;
		Vector kept=new Vector();
		boolean first=false;
		if (basetickets==null) {
			first=true;
			tickets=Lists.newArrayList(fMe.getTickets());
			originaltickets=fMe.getTickets();
		}
		else {
			tickets=Lists.newArrayList(basetickets);
			originaltickets=basetickets;
		}
		
		int howmany=first ? fTable.getMap().getChooseMinTicketsAtStart() : fTable.getMap().getChooseMinTickets();
		howmany=Math.min(howmany,tickets.size());
		
		List<TTRoute> submap=Lists.newArrayList(fMe.getRoutes());
		submap.addAll(fTable.getFreeRoutes());
		
		List<TTTicketCard> keptTickets=Lists.newArrayList();
		while (kept.size()<howmany) {			
			List<TTTicketCard> keptThisRun=chooseTickets(first,tickets,submap,keptTickets);
			for (int i=0;i<keptThisRun.size();i++) {
				TTTicketCard t=keptThisRun.get(i);
				int index=originaltickets.indexOf(t);
				kept.addElement(index);
				keptTickets.add(t);
				tickets.remove(t);
			}
		}
		
		return kept;
	}
	
	public List<TTTicketCard> chooseTickets(boolean first,List<TTTicketCard> tickets,List<TTRoute> submap,List<TTTicketCard> keptTickets) {
		
		List<TTTicketCard> kept=Lists.newArrayList();
		
		// The planning state is saved here and restored at the end, because the trial searches
		// overwrite it.
		HashMap targetRoutes=(HashMap)(fTargetRoutes.clone());
		
		int alreadyBuiltMax=-1;
		int sharedMax=-1;
		
		int sharedTrains=0;
		
		List<TicketSolution> solutions=Lists.newArrayList();		
		if (!first) {					
			for (int i=0;i<tickets.size();i++) {				
				TTTicketCard t=tickets.get(i);
				// Outside the first deal, tickets already completed by owned routes are kept
				// outright; the others are scored alone by the track they reuse.
				int score=fTable.getMap().verifyRoutes(t,fMe.getRoutes());
				if (score>0) {				
					kept.add(t);
				}
				else {		
					fTargetRoutes.clear();
					fPriorityList.clear();
					Arrays.fill(fColorOccurence,0);
					fSharedRoute=0;
					fAlreadyBuilt=0;
					int trains=computeShortestPath(t,submap);
					if (trains!=Integer.MAX_VALUE) {
						TicketSolution sol=new TicketSolution();
						sol.fTicket=i;
						sol.fTicketObject=t;
						sol.fTicket1=-1;
						sol.fTicket2=-1;
						sol.fNbTrains=trains;
						sol.fAlreadyBuilt=fAlreadyBuilt;
						solutions.add(sol);
					}
				}
			}
		}
		
		fTargetRoutes.clear();
		fPriorityList.clear();
		fSharedRoute=0;
		for (int i=0;i<tickets.size();i++) {
			TTTicketCard t1=tickets.get(i);
			int nbtrains1=computeShortestPath(t1,submap);
			if (nbtrains1==Integer.MAX_VALUE) {
				fTargetRoutes.clear();
				fPriorityList.clear();
				fSharedRoute=0;
				continue;
			}
			int sharedRoute=fSharedRoute;
			// Snapshot after t1's path, so each partner t2 is measured by the routes it shares
			// with t1.
			HashMap target=(HashMap)fTargetRoutes.clone();
			for (int j=i+1;j<tickets.size();j++) {
				TTTicketCard t2=tickets.get(j);
				int nbtrains2=computeShortestPath(t2,submap);
				if (nbtrains2==Integer.MAX_VALUE) continue;
				TicketSolution sol=new TicketSolution();
				sol.fTicket=-1;
				sol.fTicket1=i;
				sol.fTicketObject1=t1;
				sol.fTicket2=j;
				sol.fTicketObject2=t2;
				sol.fNbTrains=nbtrains1+nbtrains2;
				sol.fShared=fSharedRoute;
				solutions.add(sol);
				fTargetRoutes=target;
				fSharedRoute=sharedRoute;
			}
			fTargetRoutes.clear();
			fPriorityList.clear();
			fSharedRoute=0;
		}
		
		// At the start, the bot keeps the pair sharing the most routes that fits its trains, but
		// only if it shares at least one; otherwise it keeps the first ticket.
		if (first) {
			
			TicketSolution chosensol=null;
			for (int i=0;i<solutions.size();i++) {
				TicketSolution sol=solutions.get(i);
				if (sol.fTicket1==-1) continue;
				if (sol.fTicket2==-1) continue;
				if ((sol.fShared>sharedMax) && (sol.fNbTrains<=fMe.getNbTrainCar())) {
					chosensol=sol;
					sharedMax=sol.fShared;
				}
			}
			if (chosensol!=null && chosensol.fShared>0) {
				kept.add(chosensol.fTicketObject1);
				kept.add(chosensol.fTicketObject2);
			}
			else {
				kept.add(tickets.get(0));
			}			
		}
		else {
			
			// Later, the bot prefers the single ticket reusing the most owned track within its
			// trains; failing that, a sharing pair using strictly fewer trains; failing that, the
			// first ticket.
			TicketSolution chosensol=null;
			for (int i=0;i<solutions.size();i++) {
				TicketSolution sol=solutions.get(i);
				if (sol.fTicket==-1) continue;				
				if ((sol.fAlreadyBuilt>alreadyBuiltMax) && (sol.fNbTrains<=fMe.getNbTrainCar()))  {
					chosensol=sol;
					alreadyBuiltMax=sol.fAlreadyBuilt;
				}
			}
			if (chosensol!=null) {
				kept.add(chosensol.fTicketObject);
			}
			else {
				chosensol=null;
				sharedMax=-1;
				for (int i=0;i<solutions.size();i++) {
					TicketSolution sol=solutions.get(i);
					if (sol.fTicket1==-1) continue;
					if (sol.fTicket2==-1) continue;
					if ((sol.fShared>sharedMax) && (sol.fNbTrains<fMe.getNbTrainCar())) {
						chosensol=sol;
						sharedMax=sol.fShared;
					}
				}
				if (chosensol!=null && chosensol.fShared>0) {
					if (!kept.contains(chosensol.fTicketObject1)) kept.add(chosensol.fTicketObject1);
					if (!kept.contains(chosensol.fTicketObject2)) kept.add(chosensol.fTicketObject2);
				}	
				if (chosensol==null && !kept.contains(tickets.get(0))) {
					kept.add(tickets.get(0));
				}
			}
		}
				
		// Restores the saved plan and marks it stale so the next play recomputes it.
		fTargetRoutes=targetRoutes;
		fSynchronized=false;
		return kept;
	}
	
	public int chooseSecondCard(TTTrainCarCard firstCard) {
		fTable.getDrawnCards(fCards);
		int card=-1;
		// The second card must not be a face-up locomotive; it falls back to a blind draw, then a
		// random non-locomotive slot, then the first non-locomotive slot.
		if (((card=getCard())>=0) && !fCards[card].isLoco()) {
			return card;
		}
		else {
			if (fTable.getRemainingCards()>0) {
				return -1;
			}
			else {
				TTBotAction action=null;
				if (((action=chooseCardRandomly())!=null) && (action.getSlot()!=-1) && !fCards[action.getSlot()].isLoco()) {
					return action.getSlot();
				}
				else {
					for (int i=0;i<fCards.length;i++) {
						if (fCards[i]==null) continue;
						if (!fCards[i].isLoco()) {
							return i;
						}
					}
				}
			}
		}		
		Log.logCritical("TTDumbBot: internal error on second card");
		// Logs and returns slot 0 when nothing qualifies.
		return 0;
	}

	protected boolean noMoreCards() {
		for (int i=0;i<fCards.length;i++) {
			if (fCards[i]!=null) return false;
		}
		return fTable.getRemainingCards()<=0;
	}

	public boolean askForTunnel(TTPlayer t, TTRoute r, Hand removed) {
		// Agrees only when the given hand holds at most two cards.
		return (removed.size()<=2);
	}

	public boolean askTickets() {
		return true;
	}

	public void tunnelFailed() {
		fChooseCard=1;
	}
	
	protected int findPriority(TTRoute route,int basescore) {
		
		// Starts from the length score, adds any gain in ticket score from claiming the route, and
		// adds 100 for each ticket where this route touches an endpoint and no other free route
		// does.
		int priority=fRouteToScore[route.getPoints()];				
		
		List<TTRoute> newr=Lists.newArrayList(new TTRoute[] {route});
		int[] score=fTable.getMap().verifyTickets(fMe.getTickets(),fMe.getRoutes(),newr,false);
		
		if (score[0]>basescore) {
			priority+=(score[0]-basescore);
		}

		for (int j=0;j<fMe.getTickets().size();j++) {
			TTTicketCard ticket=fMe.getTickets().get(j);
			TTCity c1=ticket.getCity1();
			TTCity c2=null;
			if (ticket.hasMultiDest()) {
				int max=-1;
				for (int i=0;i<ticket.getDestinationsNb();i++) {
					int points=ticket.getPoints(c1,ticket.getCity(i));
					if (points>max) {
						c2=ticket.getCity(i);
						max=points;
					}
				}
			}
			else {
				c2=ticket.getCity2();
			}
			if (route.endsAt(c1) || route.endsAt(c2)) {
				boolean check=false;
				Iterator it=fTable.getFreeRoutes().iterator();
				while (it.hasNext()) {
					TTRoute r=(TTRoute)(it.next());
					if (!(r==route)) {
						if (r.endsAt(c1) || r.endsAt(c2)) {
							check=true;
							break;
						}
					}
				}
				if (!check) {
					priority+=100;
				}
			}
		}
		if (route.isDouble() && (fTable.getChoosenNbPlayers()>fTable.getMaxPlayersForMonoRoutes())) {
			if (fTargetRoutes.containsKey(route.getDouble())) {
				// With more players than the mono-route limit, the priority is halved when the
				// twin route is also a target, e.g. 230 becomes 115.
				priority=priority/2;
			}
		}
		return priority;
	}

	/**
	 * Unlimited only on the first call after construction; every later call returns 3 groups.
	 */
	public int getPriorityCutoff() {
		if (fFirst) {
			fFirst=false;
			return Integer.MAX_VALUE;
		}
		
		return 3;
	}
	
	public String chat(Player chatter,String msg) {
		return super.chat(chatter.getName(),msg);
	}
	
	public void setContext(BotContext ctx) {
		throw new NotImplementedException();
	}
}
