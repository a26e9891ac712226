package com.ralretia.tt.bot;

import com.ralretia.tt.Dijkstra;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.map.TTMapImpl;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Bot that grows a "nebula" of routes around its highest-value ticket (the skeleton) and judges
 * other tickets by how many trains link their ends to that nebula.
 */
public class TTNebulousBot extends TTDumbBot implements TTBot {

    private int fTotalRoutes;// Total number of wagons needed to realize the tickets

    public TTNebulousBot() {
        super();
    }

    @Override
    public String getName() {
        return "NebulousBot";
    }

    @Override
    public boolean askForTickets() {
        // Stands for "no limit" so that any player's car count is lower; with no player list it
        // stays, and the minwagons check passes.
        int minwagons = 123456789;
        try {
            if (fTable != null && fTable.getPlayers() != null) {
                List l = fTable.getPlayers();
                for (int i = 0; i < l.size(); i++) {
                    TTPlayer p = (TTPlayer) l.get(i);
                    if (p.getNbTrainCar() < minwagons)
                        minwagons = p.getNbTrainCar();
                }
            }
        } catch (Exception e) {
            minwagons = 0;
        }
        // Asks for tickets only when all hold: at least fTotalRoutes + 5 cars left, no more than
        // 30 cars, at most 8 planned wagons, every player above 8 cars, and 5 or more cards in
        // hand. If reading the players throws, minwagons is 0, so it never asks.
        return (
                (fMe.getNbTrainCar() >= (fTotalRoutes + 5)) &&
                        (fMe.getNbTrainCar() <= 30) && (fTotalRoutes <= 8) && (minwagons > 8) && (fMe.nbCards() >= 5));
    }

    /**
     * Each entry equals its index. It is passed for both the normal and the tunnel weights, so
     * distances from cityToNebulae add no tunnel surcharge.
     */
    private static final int[] fDirectWeight = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    // Returns the shortest dijkstra graph between one city and any of the cities of the nebula

    private Dijkstra cityToNebulae(HashMap nebulae, TTCity c1) {
        List<TTRoute> submap = buildSubmap();
        Dijkstra candidate = null;
        int mintrains = 123456789;

        Iterator it = nebulae.keySet().iterator();
        while (it.hasNext()) {
            TTCity c2 = (TTCity) it.next();
            if (! c2.isCountry()) {
                Dijkstra dijkstra = new Dijkstra(fTable.getMap(), submap, fDirectWeight, fDirectWeight);

                dijkstra.execute(c2, c1);
                int nbtrains = dijkstra.getRealDistance(c1);
                if (nbtrains < mintrains) {
                    mintrains = nbtrains;
                    candidate = dijkstra;
                }
            }
        }
        return candidate;
    }

    private void ticketToRoute(TTTicketCard ticket, List<TTRoute> submap, HashMap routes, int nbplayers) {
        TTCity c1 = ticket.getCity1();
        TTCity c2 = null;

        if (ticket.hasMultiDest())
            c2 = ticket.getMaxCity();
        else
            c2 = ticket.getCity2();

        Dijkstra dijkstra = new Dijkstra(fTable.getMap(), submap, fWeight, fTunnelWeight);

        dijkstra.execute(c1, c2);
        // Process the solution
        dijkstraToRoutes(dijkstra, c2, submap, routes, nbplayers, true);
    }

    private void dijkstraToRoutes(Dijkstra dijkstra, TTCity c2, List<TTRoute> submap, HashMap targetRoutes, int nbplayers,
                                  boolean includeMyRoute) {
        TTCity predecessor;
        TTCity city = c2;

        while (city != null) {
            predecessor = dijkstra.getPredecessor(city);

            List<TTRoute> routes = fTable.getMap().getAllRoutesByEndPoints(submap, city, predecessor);
            for (int k = 0; k < routes.size(); k++) {
                TTRoute route = routes.get(k);

                if ((includeMyRoute || (!fMe.hasClaimedRoute(route, nbplayers))) && (!targetRoutes.containsKey(route))) {
                    targetRoutes.put(route, route);
                }
            }
            // Walks back from c2 until a city has no predecessor, so the routes are those of the
            // path the last execute() found.
            city = predecessor;
        }
    }

    // For each independent part of the nebula, selects the ticket that is the closest to it
    public List<TTTicketCard> chooseTickets(List<TTTicketCard> tickets, List<TTRoute> submap) {
        int nbplayers = fTable.getChoosenNbPlayers();
        List<TTTicketCard> kept = null;

        kept = Lists.newArrayList();

        HashMap nebulae = new HashMap();

        // Builds the series of optimal routes for each ticket
        TTTicketCard skeleton = getSkeleton(fMe.getTickets());

        ticketToRoute(skeleton, submap, nebulae, nbplayers);

        List<TTTicketCard> skeletonsRejected = Lists.newArrayList();
        // If we have a skeleton that we cannot process, checks the others in this loop
        while ((nebulae.size() == 0) && (skeletonsRejected.size() <= fMe.getTickets().size())) {
            skeletonsRejected.add(skeleton);
            skeleton = getSkeleton(fMe.getTickets(), skeletonsRejected);
            if (skeleton != null)
                ticketToRoute(skeleton, submap, nebulae, nbplayers);
        }

        // This case mean that we cannot do anything with the tickets....
        if ((skeletonsRejected.size() == tickets.size()) && (nebulae.size() == 0)) {
            kept.add(tickets.get(0));
            fSynchronized = false; // ask for special caution next round, because we don't know what we are doing...
            return kept;
        }

        // The caller's list is emptied here; this method does not read it again after this point.
        submap.clear();

        // Adds all my routes to the nebulae

        for (int i = 0; i < fMe.getRoutes().size(); i++) {
            TTRoute route = (TTRoute) fMe.getRoutes().get(i);
            nebulae.put(route, route);
        }

        skeletonsRejected.clear(); // Reset the rejected skeletons
        // now processes the rest. We chose the ticket with the less roads to be covered.
        int neededWagons = nebulae.size() - fMe.getNbTrainCar();

        // Builds an array of list of independent routes
        List<TTRoute> skeletonRoutesArray = Lists.newArrayList();

        Iterator it = nebulae.keySet().iterator();

        while (it.hasNext()) {
            TTRoute route = (TTRoute) it.next();
            skeletonRoutesArray.add(route);
        }
        // Each connected part gets at most one ticket, the one nearest to it.
        List<List<TTRoute>> submaps = TTMapImpl.getSubmap(skeletonRoutesArray);

        for (List<TTRoute> subnebulae : submaps) {
            HashMap cityNebulae = new HashMap(); // HashMap to store all the cities of the nebulae

            // Collects the cities of this part of the nebula
            for (int i = 0; i < subnebulae.size(); i++) {
                TTRoute route = (TTRoute) subnebulae.get(i);

                TTCity c1 = route.getCity1();
                cityNebulae.put(c1, c1);
                TTCity c2 = route.getCity2();
                cityNebulae.put(c2, c2);
            }
            // The parts were already copied out of this map, so clearing it does not change later
            // iterations.
            nebulae.clear();

            TTTicketCard chosenTicket = null;
            int min = 123456789;
            int chosenIdx = 0;

            for (int i = 0; i < tickets.size(); i++) {
                TTTicketCard ticket = (TTTicketCard) tickets.get(i);

                TTCity c1 = ticket.getCity1();
                TTCity c2 = null;

                if (ticket.hasMultiDest())
                    c2 = ticket.getMaxCity();
                else
                    c2 = ticket.getCity2();

                // First calculates the distance from the ticket to the city nebula
                Dijkstra d1 = cityToNebulae(cityNebulae, c1);
                Dijkstra d2 = cityToNebulae(cityNebulae, c2);

                // A ticket with an end that cannot reach a non-country city of this part is
                // skipped.
                if (d1 != null && d2 != null) {
                    int distance = d1.getRealDistance(c1) + d2.getRealDistance(c2);

                    if ((distance < min) && (neededWagons <= (fMe.getNbTrainCar() - 3))) {
                        min = distance;
                        chosenIdx = i;
                        chosenTicket = ticket;
                        // The sum grows for every ticket that was the closest so far, including
                        // ones later replaced by a closer ticket.
                        neededWagons += distance;
                    }
                }
            }
            if ((chosenTicket != null) && !kept.contains(chosenTicket))
                kept.add(chosenTicket);
        }
        if (kept.size() == 0) // If we should have a ticket but all are conflicting at the moment, takes the min
        {
            int min = findMinTicket(tickets);
            kept.add(tickets.get(min));
        }

        fSynchronized = false;
        return kept;
    }

    @Override
    public Vector chooseTickets(List<TTTicketCard> basetickets) {
        List<TTTicketCard> tickets = null;
        List<TTTicketCard> originaltickets = null;
        Vector kept = new Vector();
        boolean first = false;

        if (basetickets == null) { // First run ?
            first = true;
            tickets = Lists.newArrayList(fMe.getTickets());
            originaltickets = fMe.getTickets();
        } else {
            tickets = Lists.newArrayList(basetickets);
            originaltickets = basetickets;
        }

        int howmany = first ? fTable.getMap().getChooseMinTicketsAtStart() : fTable.getMap().getChooseMinTickets();
        // Never asks for more tickets than are offered.
        howmany = Math.min(howmany, tickets.size());
        List<TTRoute> submap = buildSubmap();
        HashMap keptTickets = new HashMap(); // Temporary list for checking tickets we already kept

        TTTicketCard skeleton = null;
        if (first) {
            skeleton = chooseSkeleton(tickets);
            int index = tickets.indexOf(skeleton);

            // Nothing has been removed yet, so this index in the copy matches the one in
            // originaltickets.
            kept.addElement(index);
            keptTickets.put(skeleton, skeleton);
            tickets.remove(index);

            // The table has entries for 0 to 5 remaining tickets only. Example: with 3 left, at
            // least 1 is kept on top of the skeleton.
            howmany = Math.max(howmany, fTicketsToChoosePerTickets[tickets.size()]);
        }

        // Each pass keeps at least one ticket while any remain, so kept reaches howmany.
        while (kept.size() < howmany) {
            List<TTTicketCard> keptThisRun = first ? chooseNextFirst(tickets, skeleton, keptTickets) : chooseTickets(tickets, submap);

            for (int i = 0; i < keptThisRun.size(); i++) {
                TTTicketCard t = keptThisRun.get(i);
                int index = originaltickets.indexOf(t);

                kept.addElement(index);
                keptTickets.put(t, t);
                tickets.remove(t);
            }
            // If we cannot find tickets that seems to hang together and we still need to find tickets...
            if ((keptThisRun.size() == 0) && (tickets.size() > 0)) {
                TTTicketCard t = (TTTicketCard) tickets.get(0);
                int index = originaltickets.indexOf(t);

                kept.addElement(index);
                keptTickets.put(t, t);
                tickets.remove(t);
            }
        }
        return kept;
    }

    /**
     * Highest getMaxPoints wins, the first one on ties. Returns null for an empty list.
     */
    public TTTicketCard chooseSkeleton(List<TTTicketCard> tickets) {
        // Approach : choose the longest ticket. This will define what will be the "skeleton" of the others: Dijkstra connections with the other nebulae
        TTTicketCard skeletonTicket = null;
        int max = -1;
        int longest = 0;

        for (int i = 0; i < tickets.size(); i++) {
            TTTicketCard ticket = (TTTicketCard) tickets.get(i);

            if (ticket.getMaxPoints() > max) {
                skeletonTicket = ticket;
                max = ticket.getMaxPoints();
                longest = i;
            }
        }
        return skeletonTicket;
    }

    public List<TTTicketCard> chooseNextFirst(List<TTTicketCard> tickets, TTTicketCard skeletonTicket, HashMap keptTickets) {
        List<TTTicketCard> kept = Lists.newArrayList();
        int nbplayers = fTable.getChoosenNbPlayers();

        // Now, we search for the ticket that is the more close to the skeleton, without looking for conflicts
        HashMap nebulae = new HashMap();

        ticketToRoute(skeletonTicket, buildSubmap(), nebulae, nbplayers);
        int nbwagons = 0;
        HashMap cityNebulae = new HashMap();
        Iterator it = nebulae.keySet().iterator();

        while (it.hasNext()) {
            TTRoute route = (TTRoute) it.next();
            // nbwagons starts at the skeleton's total getPoints. Each accepted ticket adds its
            // distance, so later candidates must fit under cars - 5 with that included.
            nbwagons += route.getPoints();
            TTCity c1 = route.getCity1();
            cityNebulae.put(c1, c1);
            TTCity c2 = route.getCity2();
            cityNebulae.put(c2, c2);
        }
        nebulae.clear();

        TTTicketCard chosenTicket = null;
        int chosenIdx = -1;
        int min = 123456789;

        for (int i = 0; i < tickets.size(); i++) {
            TTTicketCard ticket = (TTTicketCard) tickets.get(i);

            if (!keptTickets.containsKey(ticket)) {
                TTCity c1 = ticket.getCity1();
                TTCity c2 = null;

                if (ticket.hasMultiDest())
                    c2 = ticket.getMaxCity();
                else
                    c2 = ticket.getCity2();


                // First calculates the distance from the ticket to the city nebula
                Dijkstra d1 = cityToNebulae(cityNebulae, c1);
                Dijkstra d2 = cityToNebulae(cityNebulae, c2);

                int distance = d1.getRealDistance(c1) + d2.getRealDistance(c2);

                if ((distance < min) && (nbwagons < (fMe.getNbTrainCar() - 5))) {
                    min = distance;
                    nbwagons += distance;
                    chosenTicket = ticket;
                    chosenIdx = i;
                }
            }
        }
        if (chosenIdx != -1)
            kept.add(chosenTicket);
        // Holds at most one ticket per call.
        return kept;
    }

    /**
     * Indexed by the number of tickets left after the skeleton is taken. Each entry is the least
     * number to keep from those.
     */
    private static int[] fTicketsToChoosePerTickets = {
            0, 0, 0, 1, 2, 2
    };

    private List<TTRoute> buildSubmap() {
        List<TTRoute> submap = Lists.newArrayList(fMe.getRoutes());
        submap.addAll(fTable.getFreeRoutes());

        // In games with few enough players, a double route whose other half is no longer free
        // cannot be claimed, so it is removed.
        if (fTable.getChoosenNbPlayers() <= fTable.getMaxPlayersForMonoRoutes()) {
            for (Iterator it = submap.iterator(); it.hasNext(); ) {
                TTRoute r = (TTRoute) it.next();

                if (r.isDouble()) {
                    if (!fTable.getFreeRoutes().contains(r.getDouble()))
                        it.remove();
                }
            }
        }

        // Removes a double route if the other half is already claimed by me
        for (Iterator it = submap.iterator(); it.hasNext(); ) {
            TTRoute r = (TTRoute) it.next();

            if (r.isDouble() && fMe.hasClaimedRoute(r.getDouble()))
                it.remove();
        }
        return submap;
    }

    private TTTicketCard getSkeleton(List<TTTicketCard> tickets) {
        // Approach : choose the longest ticket. This will define what will be the "skeleton" of the others: Dijkstra connections with the other nebulae
        TTTicketCard skeletonTicket = null;
        int max = -1;

        for (int i = 0; i < tickets.size(); i++) {
            TTTicketCard ticket = (TTTicketCard) tickets.get(i);

            if (ticket.getMaxPoints() > max) {
                skeletonTicket = ticket;
                max = ticket.getMaxPoints();
            }
        }
        return skeletonTicket;
    }

    /**
     * Returns null once every ticket is in skeletonRejected.
     */
    private TTTicketCard getSkeleton(List<TTTicketCard> tickets, List<TTTicketCard> skeletonRejected) {
        TTTicketCard skeletonTicket = null;
        int max = -1;

        for (int i = 0; i < tickets.size(); i++) {
            TTTicketCard ticket = (TTTicketCard) tickets.get(i);

            if ((ticket.getMaxPoints() > max) && (!skeletonRejected.contains(ticket))) {
                skeletonTicket = ticket;
                max = ticket.getMaxPoints();
            }
        }
        return skeletonTicket;
    }

    @Override
    public void computeTargetRoutes(List<TTTicketCard> tickets) {
        int nbplayers = fTable.getChoosenNbPlayers();
        TTRoute route;

        fTargetRoutes.clear();
        Arrays.fill(fColorOccurence, 0);
        // Target routes, colour counts and wagon total are rebuilt from scratch on every call.
        fTotalRoutes = 0;

        List<TTRoute> submap = buildSubmap();
        // Approach : choose the longest ticket. This will define what will be the "skeleton" of the others: Dijkstra connections with the other nebulae
        TTTicketCard skeleton = getSkeleton(tickets);
        HashMap skeletonRoutes = new HashMap();

        ticketToRoute(skeleton, submap, skeletonRoutes, nbplayers);

        if (skeletonRoutes.size() == 0) {
        }
        // If we have a skeleton that we cannot process, checks the others in this loop
        List<TTTicketCard> skeletonsRejected = Lists.newArrayList();
        // Once all tickets are rejected, getSkeleton gives null and null is added, so the loop
        // ends when the rejected list outgrows the tickets by one.
        while ((skeletonRoutes.size() == 0) && (skeletonsRejected.size() <= tickets.size())) {
            skeletonsRejected.add(skeleton);
            skeleton = getSkeleton(tickets, skeletonsRejected);
            if (skeleton != null) {
                ticketToRoute(skeleton, submap, skeletonRoutes, nbplayers);
            }
        }

        // This case mean that we cannot do anything with the tickets. Simply stop here
        if ((skeletonsRejected.size() == tickets.size()) && (skeletonRoutes.size() == 0)) {
            fTargetRoutes.clear();
            return;
        }

        skeletonsRejected.clear(); // Reset the rejected skeletons

        // Fill in the skeleton nebulae with all the cities that the skeleton routes connects
        HashMap skeletonNebulae = new HashMap();

        Iterator it = skeletonRoutes.keySet().iterator();

        while (it.hasNext()) {
            route = (TTRoute) it.next();

            if (!fMe.hasClaimedRoute(route)) {
                fTargetRoutes.put(route, route);
                fTotalRoutes += route.getPoints();
            }
            TTCity c1 = route.getCity1();
            skeletonNebulae.put(c1, c1);
            TTCity c2 = route.getCity2();
            skeletonNebulae.put(c2, c2);
        }

        // Adds the extremity of my routes touching the skeleton

        List<TTRoute> myroutes = fMe.getRoutes();
        for (int i = 0; i < myroutes.size(); i++) {
            route = (TTRoute) myroutes.get(i);

            // My routes touching the skeleton widen the nebula, so other tickets may connect to
            // them instead.
            if (skeletonNebulae.containsKey(route.getCity1()) || skeletonNebulae.containsKey(route.getCity2())) {
                skeletonRoutes.put(route, route);
                skeletonNebulae.put(route.getCity1(), route.getCity1());
                skeletonNebulae.put(route.getCity2(), route.getCity2());
            }
        }

        // now connects the other tickets to the skeleton
        for (int i = 0; i < tickets.size(); i++) {
            TTTicketCard ticket = (TTTicketCard) tickets.get(i);

            if (ticket != skeleton) {
                TTCity c1 = ticket.getCity1();
                TTCity c2 = null;

                if (ticket.hasMultiDest())
                    c2 = ticket.getMaxCity();
                else
                    c2 = ticket.getCity2();

                Dijkstra d1 = cityToNebulae(skeletonNebulae, c1);
                Dijkstra d2 = cityToNebulae(skeletonNebulae, c2);

                if (d1 != null && d2 != null) {
                    HashMap possibleRoutes = new HashMap();

                    dijkstraToRoutes(d1, c1, submap, possibleRoutes, nbplayers, false);
                    dijkstraToRoutes(d2, c2, submap, possibleRoutes, nbplayers, false);
                    it = possibleRoutes.keySet().iterator();

                    while (it.hasNext()) {
                        route = (TTRoute) it.next();
                        // Every connecting route is counted, even one not targeted because neither
                        // end lies in the nebula.
                        fTotalRoutes += route.getPoints();
                        // Only include it if it touches the skeleton
                        if (skeletonNebulae.containsKey(route.getCity1()) || skeletonNebulae.containsKey(
                                route.getCity2()))
                            fTargetRoutes.put(route, route);
                    }
                    possibleRoutes.clear();
                }
            }
        }
        skeletonNebulae.clear();

        // Drops the target routes for which explore() finds a way through my routes, and counts the colours of the others
        boolean hasLoco = fMe.getNbLoco() > 0;

        it = fTargetRoutes.keySet().iterator();
        while (it.hasNext()) {
            route = (TTRoute) it.next();

            // If my routes already join the two ends, the route is dropped and its points are
            // taken off the total.
            if (fTable.getMap().explore(route.getCity2(), route.getCity1(), null, new Vector<>(), fMe.getRoutes())) {
                it.remove();
                fTotalRoutes -= route.getPoints();
            } else {
                // Without a locomotive, a tunnel adds one extra to its colour's count.
                fColorOccurence[route.getColor()] += route.getPoints() + (hasLoco ? 0 : ((route.isTunnel()) ? 1 : 0));
            }
        }
    }

    @Override
    public int getPriorityCutoff() {
        // The first call after fFirst is set returns no cutoff. Later calls return 2.
        if (fFirst) {
            fFirst = false;
            return Integer.MAX_VALUE;
        } else
            return 2;
    }
}
