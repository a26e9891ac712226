package com.ralretia.tt.bot;

import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

// This bot chooses its objectives from shortest paths, preferring the ones already partly built or the pairs sharing the most routes.
public class TTObjectiveBot extends TTDumbBot implements TTBot {

	@Override
	public String getName() {
		return "ObjectiveBot";
	}

	/**
	 * Returns indexes into the list the tickets came from. That list is the player's own tickets
	 * when basetickets is null, which also marks the opening choice. Each pass keeps one ticket or
	 * a pair, so the result can hold one index more than the minimum.
	 */
	@Override
    public Vector chooseTickets(List<TTTicketCard> basetickets) {
    
    			
    	List<TTTicketCard>tickets=null;
		List<TTTicketCard>originaltickets=null;
		
    	Vector kept = new Vector();
	
	    boolean first =false;
	    
	    if (basetickets == null)
	    {
			first = true;
			// A working copy is shrunk as tickets are kept, while indexes are still read from the
			// unshrunk list.
			tickets = Lists.newArrayList(fMe.getTickets());
			originaltickets = fMe.getTickets();	    	
	    }
	    else
	    {
			tickets = Lists.newArrayList(basetickets);
			originaltickets = basetickets;
	    }

    	// Arrays of ticket indexes to be return
		
		int howmany=first?fTable.getMap().getChooseMinTicketsAtStart():fTable.getMap().getChooseMinTickets();
		// Capping at the number offered keeps the loop finite, because every pass keeps at least
		// one ticket while any remain.
		howmany=Math.min(howmany,tickets.size());
	
    	// Paths are searched only over routes the bot owns or that are still free.
    	List<TTRoute> submap = Lists.newArrayList(fMe.getRoutes());
    	submap.addAll(fTable.getFreeRoutes());
    	
    	// Arrays of ticket objects to keep
    	List<TTTicketCard> keptTickets=Lists.newArrayList();
    	
    	while(kept.size()<howmany)
    	{
    		List<TTTicketCard> keptThisRun = chooseTickets(first,tickets,submap,keptTickets);
    		
    		for(int i=0;i<keptThisRun.size();i++)
    		{
    			TTTicketCard t = keptThisRun.get(i);
    			// indexOf uses the original list, because positions in the working copy shift
    			// after each removal.
    			int index=originaltickets.indexOf(t);
            	kept.addElement(index);       	
        		keptTickets.add(t);
        		tickets.remove(t);
    		}
    	}
    	
    	return kept;
    }
	
	

	/**
	 * Keeps either one ticket or two tickets that share routes. The steps below overwrite
	 * fTargetRoutes and fColorOccurence, so both are saved here and put back at the end.
	 */
	@Override
    public List<TTTicketCard> chooseTickets(boolean first,List<TTTicketCard> tickets, List<TTRoute> submap, List<TTTicketCard> keptTickets)
    {
		List<TTTicketCard>kept=Lists.newArrayList();
		
		HashMap targetRoutes = (HashMap)fTargetRoutes.clone();
		int[] colorOccurence = (int[])fColorOccurence.clone();
		
		int alreadyBuiltMax=-1;
		int sharedMax=-1;
		
		TTTicketCard candidate=null;
	
		
		List<TicketSolution> solutions=Lists.newArrayList();
	
		if(!first)
		{
			/* object plus precis, on va calculer le chemin le plus court pour chaque objectif individuellement en ne considerant
			 * que la carte de notre route. On préférera les objectifs pour lesquels la route est la plus importante...
			 */
			for(int i=0;i<tickets.size();i++)
			{
				TTTicketCard t= tickets.get(i);
			
				// Cleared before each ticket so that fAlreadyBuilt reflects this ticket alone.
				fTargetRoutes.clear();
				Arrays.fill(fColorOccurence,0);
				fSharedRoute=0;
				fAlreadyBuilt=0;
				
				int trains=computeShortestPath(t,submap);
				
					TicketSolution sol = new TicketSolution();
					
					sol.fTicket=i;
					sol.fTicketObject=t;
					sol.fTicket1=-1;
					sol.fTicket2=-1;
					sol.fNbTrains=trains;

					//On ne compte les already built pour un objectif que si ce n'est pas un ticket double destination
					if(!t.hasMultiDest())
						sol.fAlreadyBuilt=fAlreadyBuilt;
					else
						sol.fAlreadyBuilt=Integer.MAX_VALUE; // On ne tient pas compte des fAlreadyBuilt: On va privilegier simplement les objectifs multiples si realisables
	
					solutions.add(sol);				
			}
			
			
			fTargetRoutes.clear();
			fSharedRoute=0;
	
			// Pour chaque tri de deux objectifs (on ne considere pas comme cas intéressant le cas ou des objectifs sont decroissants)
			for(int i=0;i<tickets.size();i++)
			{
				TTTicketCard t1= tickets.get(i);

				// Calcul du plus court chemin pour t1
				int nbtrains1=computeShortestPath(t1,submap);
				
				// Routes a couvrir pour t1
				int sharedRoute=fSharedRoute;
				// Snapshot of the state after t1, so each t2 is scored on top of t1's routes only.
				HashMap target = (HashMap)fTargetRoutes.clone();

				for(int j=i+1;j<tickets.size();j++)
				{
					TTTicketCard t2= tickets.get(j);
			
					int nbtrains2=computeShortestPath(t2,submap);
					
					TicketSolution sol = new TicketSolution();
					sol.fTicket=-1;
					sol.fTicket1=i;
					sol.fTicketObject1=t1;
					sol.fTicket2=j;
					sol.fTicketObject2=t2;
					sol.fNbTrains=nbtrains1+nbtrains2;
					sol.fShared=fSharedRoute;
					solutions.add(sol);		
					
					// Restoring t1's state keeps one t2 from leaking into the score of the next.
					fTargetRoutes=(HashMap)target.clone();
					fSharedRoute=sharedRoute;
				}
				
				fTargetRoutes.clear();
				fSharedRoute=0;
			}
			

			
			// Sur les objectifs en solo, on choisit les meilleurs objectifs parmi ceux presque réalisés
			TicketSolution chosensol=null;
			
			for(int i=0;i<solutions.size();i++)
			{
				TicketSolution sol = solutions.get(i);
				// Objectifs simples
				if(sol.fTicket!=-1)
				{
					// The strict comparison keeps the earliest ticket on ties. Multi-destination
					// tickets carry Integer.MAX_VALUE, so any affordable one wins.
					if(sol.fAlreadyBuilt>alreadyBuiltMax && sol.fNbTrains<=fMe.getNbTrainCar())
					{
						chosensol=sol;
						alreadyBuiltMax=sol.fAlreadyBuilt;
					}
				}
			}
			
			if(chosensol!=null)
			{
				kept.add(chosensol.fTicketObject);				
			}
			else
			{

				//Objectifs multiples
				chosensol=null;				
				for(int i=0;i<solutions.size();i++)
				{
					TicketSolution sol = solutions.get(i);
					// Objectifs multiples
					if(sol.fTicket1!=-1 && sol.fTicket2 != -1)
					{
						// Here the pair needs strictly fewer trains than the bot holds.
						if(sol.fShared > sharedMax && sol.fNbTrains < fMe.getNbTrainCar())
						{
							chosensol=sol;
							sharedMax=sol.fShared;
						}
					}
				}
				
				// A pair sharing no route is not kept; the first remaining ticket is kept instead.
				if(chosensol!=null && chosensol.fShared>0)
				{
					kept.add(chosensol.fTicketObject1);				
					kept.add(chosensol.fTicketObject2);				
				}
				
				// Aucune paire realisable, je prends arbitrairement le premier
				else
					kept.add(tickets.get(0));
			}
		}
		else
		{
			// C'est le premier objectif parmi les objectifs multiples on prend le plus gros
			int candidx=-1;
			int max=-1;
			for(int i=0;i<tickets.size();i++)
			{
				TTTicketCard t = tickets.get(i); 
				// Any multi-destination ticket replaces the current candidate, but a later ticket
				// worth more points can still displace it.
				if(candidate==null || t.getPoints()>candidate.getPoints() || t.hasMultiDest())
				{
					candidate = t;
					candidx=i;
				}
			}							
			

			fTargetRoutes.clear();
			fSharedRoute=0;
			
			int nbtrains1=computeShortestPath(candidate,submap);
			
			// Routes a couvrir pour le candidat
			int sharedRoute=fSharedRoute;
			HashMap target = (HashMap) fTargetRoutes.clone();
			
			for(int j=0;j<tickets.size();j++)
			{
				TTTicketCard t2= tickets.get(j);
				
				// The identity comparison skips the candidate itself.
				if(t2!=candidate)
				{
					int nbtrains2=computeShortestPath(t2,submap);
					
					TicketSolution sol = new TicketSolution();
					sol.fTicket=-1;
					sol.fTicket1=candidx;
					sol.fTicketObject1=candidate;					
					sol.fTicket2=j;
					sol.fTicketObject2=t2;
					sol.fNbTrains=nbtrains1+nbtrains2;
					sol.fShared=fSharedRoute;
					solutions.add(sol);					
					
					fTargetRoutes=(HashMap)target.clone();
					fSharedRoute=sharedRoute;
					
				}
			}
			
			fTargetRoutes.clear();
			fSharedRoute=0;

			// Sur les objectifs multiples, on prend ceux pour lesquels le score de routes communes est maximal
			TicketSolution chosensol=null;				
			for(int i=0;i<solutions.size();i++)
			{
				TicketSolution sol = solutions.get(i);
				// Objectifs multiples
				if(sol.fTicket1!=-1 && sol.fTicket2 != -1)
				{
					if(sol.fShared > sharedMax && sol.fNbTrains <= fMe.getNbTrainCar())
					{
						chosensol=sol;
						sharedMax=sol.fShared;
					}
				}
			}
			
			if(chosensol!=null && chosensol.fShared>0)
			{
				kept.add(chosensol.fTicketObject1);				
				kept.add(chosensol.fTicketObject2);
			}
			else
			{
				kept.add(tickets.get(0));
			}
		
		}
	   
	    // Puts back the route map and colour counts saved on entry.
	    fTargetRoutes=targetRoutes;
	    fColorOccurence=colorOccurence;
		fSynchronized=false;
		
		return kept;
	}

}
