/*
 * Bot that plans with Dijkstra. getDistance weights each route by its points, and routes the bot
 * already owns cost nothing. computeShortestPath walks the shortest path back from the
 * destination, marking unowned routes as targets and tallying the colors they need.
 */
package com.ralretia.tt.bot;

import com.ralretia.tt.Dijkstra;
import com.ralretia.tt.TTCity;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;

import java.util.List;

/**
 * Just like DumbBot but computes Dijkstra distance.
 *
 */
public class TTDirectBot extends TTDumbBot implements TTBot, Dijkstra.DistanceCallBack {

    /**
     * Distance of an individual route when calculating Dijkstra
     */
    private final static int fDirectWeight[] = { 0, 1, 2,3,4,5,6,7,8 };

    /**
     * Distance of a route for Dijkstra: routes already claimed by
     * this bot cost nothing, others cost their weight.
     */
    public int getDistance(TTRoute r) {
		int nbplayers = fTable.getChoosenNbPlayers();
        if (fMe.hasClaimedRoute(r,nbplayers)) return 0;
        // fDirectWeight maps points to the same number, so a 3-point route costs 3.
        return fDirectWeight[r.getPoints()];
    }

    public String getName() { return "DirectBot"; }

    @Override
    public int computeShortestPath(TTTicketCard ticket, TTCity c1, TTCity c2, List<TTRoute> submap) {
		int nbplayers = fTable.getChoosenNbPlayers();
		Dijkstra dijkstra = new Dijkstra(fTable.getMap(),submap,this);
		dijkstra.execute(c1,c2);
		int nbtrains = dijkstra.getRealDistance(c2);
		// Follows predecessors from c2 toward c1 until none is left. Every route joining a leg's
		// two cities in submap is counted, so parallel routes are all handled.
		TTCity a=c2,b = null;
		while(a != null) {
		    b = dijkstra.getPredecessor(a);
		    List<TTRoute> routes =
		                    fTable.getMap().getAllRoutesByEndPoints(
                                submap,
                                a,
                                b
		                    );
		    for (int k=0; k<routes.size(); k++) {
		        TTRoute route = routes.get(k);
		        if (!fMe.hasClaimedRoute(route,nbplayers)) {
	                if (fTargetRoutes.containsKey(route))
	                    fSharedRoute++;
	                fTargetRoutes.put(route,route);
                    // A route already targeted by an earlier ticket counts as shared. Tunnels add
                    // one extra, so a 3-point tunnel adds 4 to its color's count.
                    fColorOccurence[route.getColor()]+= (route.getPoints() + (route.isTunnel() ? 1 : 0));
                }
		        else
		            fAlreadyBuilt++;
		    }
		    a = b;
		}
        return nbtrains;
	}
}
