/*
 * Bot that keeps the cheapest tickets and aims at the longest free routes. chooseTickets takes one
 * ticket at a time from a shrinking copy of the offer until the map's minimum is met. It returns
 * the kept tickets' indices in the offered list. computeTargetRoutes fills the inherited target
 * map with routes of one length band only, and askTickets never asks for more.
 */
package com.ralretia.tt.bot;

import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A Bot that acts just like a dumb bot but is greedy to get the
 * longest continuous claim.
 *
 */
public class TTLongBot extends TTDumbBot implements TTBot {
	

	public String getName() {
		return "LongBot";
	}
	
	/**
	 * A null list means the first choice, made from the bot's own tickets with the map's start
	 * minimum. The minimum is capped at the number offered, so an empty offer keeps nothing.
	 */
	public Vector chooseTickets(List<TTTicketCard> basetickets) {
		List<TTTicketCard> tickets = null;
		List<TTTicketCard> originaltickets = null;
		Vector kept = new Vector();
		boolean first = false;
		if (basetickets == null) {
		    first = true;
		    tickets = Lists.newArrayList(fMe.getTickets());
		    originaltickets = fMe.getTickets();
		}
		else {
			tickets = Lists.newArrayList(basetickets);
			originaltickets = basetickets;
		}
		int howmany = (first )
				? fTable.getMap().getChooseMinTicketsAtStart()
				: fTable.getMap().getChooseMinTickets();
        howmany = Math.min(howmany,tickets.size());
		while (kept.size() < howmany) {
		    List<TTTicketCard> keptThisRun = chooseTickets(first, tickets);
            for (int i=0; i<keptThisRun.size(); i++) {
                TTTicketCard t = keptThisRun.get(i);
                // The index is taken in the unchanged list, so it stays valid as the copy shrinks.
                int index = originaltickets.indexOf(t);
                kept.addElement(index);
                tickets.remove(t);
            }			
		}
		return kept;
	}
	
	/**
	 * Keeps one ticket: the last one that was either multi-destination or worth less than the
	 * running score. For points 8, 5, multi 10, 6 the score runs 8, 5, 10, 6 and index 3 is kept.
	 * The list must be non-empty.
	 */
	public List<TTTicketCard> chooseTickets(boolean first, List<TTTicketCard> tickets) {
	    List<TTTicketCard> kept = Lists.newArrayList();
		int score = 120120;
		int keptidx1 = -1;
        for (int i=0; i < tickets.size(); i++) {
      		TTTicketCard tc = tickets.get(i);
    		if (tc.hasMultiDest() || tc.getPoints() < score) {
    			keptidx1 = i;
       			score = tc.getPoints();
       		}
        }
		kept.add(tickets.get(keptidx1));
	    fSynchronized = false;
		return kept;
	}

	/**
	 * This is used to setup the default target routes of the bot
	 * only by the length of the route. 
	 */
	public void computeTargetRoutes(List<TTTicketCard> tickets)
	{
		int nbplayers = fTable.getChoosenNbPlayers();
		fTargetRoutes.clear();
		Arrays.fill(fColorOccurence,0);
		// Candidates are the bot's own routes plus all free ones.
		List<TTRoute> submap = Lists.newArrayList(fMe.getRoutes());
		submap.addAll(fTable.getFreeRoutes());

		// With few players, a double route whose twin is no longer free is dropped.
		if (fTable.getChoosenNbPlayers() <= fTable.getMaxPlayersForMonoRoutes()) {
            Iterator<TTRoute> it = submap.iterator();
			while (it.hasNext()) {
        		TTRoute r = it.next();
        		if (r.isDouble() && !fTable.getFreeRoutes().contains(r.getDouble()))
        			it.remove();
        	}
        }

		Iterator<TTRoute> it = submap.iterator();
		while (it.hasNext()) {
    		TTRoute r = it.next();
            // A double whose twin this bot already claimed is also dropped.
            if (r.isDouble() && fMe.hasClaimedRoute(r.getDouble()))
                it.remove();
    	}

		// With more than 5 train cars, only the longest length present is targeted, scanning from
		// 8 down to 1; if no 8 or 7 remains but 6s do, every 6 is taken. Otherwise all 3-, 2- and
		// 1-point routes are targeted.
		if (fMe != null && fMe.getNbTrainCar() > 5) {
			for (int length=8; length>=1;length--) {
				it = submap.iterator();
				while (it.hasNext()) {
	        		TTRoute r = it.next();
	        		if (r.getPoints() == length) {
	        		    fTargetRoutes.put(r,r);
	        		}
	        	}
				if (fTargetRoutes.size() > 0) break;
			}
			return;
		}
		int lengths[] = { 3, 2, 1 };
		for (int length=0; length<lengths.length; length++ ) {
			it = submap.iterator();
			while (it.hasNext()) {
        		TTRoute r = it.next();
        		if (r.getPoints() == lengths[length]) {
        		    fTargetRoutes.put(r,r);
        		}
        	}
		}
	}
	
	@Override
    public boolean askTickets() {
		return false;
	}

}
