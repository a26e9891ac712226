/*
 * Derives a player's map rights from Steam: the US map counts when the player is subscribed to the
 * base game, and every other map counts when the Steam app ID that Maps2SteamIDs gives for it is
 * installed as DLC. getRights turns the qualifying maps' names into access rights, while
 * getInstalledAppids lists the matching app IDs.
 */
package com.ralretia.tt.application;

import com.ralretia.game.pb.PBGame;
import com.ralretia.steam.SteamClient;
import com.ralretia.tt.TTAccessRights;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;

public class SteamRights implements LocalRights {

    private SteamClient fSteamClient;

    public SteamRights(SteamClient steamClient) {
        this.fSteamClient = steamClient;
    }

     // @Return Access Rights built from the base game subscription and all the installed Map DLC
     @Override
     public PBGame.AccessRights getRights() {
         // Create a list of all MapSettings and filter the ones for which
         // this player does not have any right
         MapSettings[] mapValues = MapSettings.values();
         // Iterables.filter and transform are lazy views, so the Steam client is queried only when
         // TTAccessRights.build iterates them.
         Iterable<MapSettings> available = Iterables.filter(Arrays.asList(mapValues), new Predicate<MapSettings>() {
             
             @Override
             public boolean apply(MapSettings map) {
                 // The base-game map depends on the subscription, not on any DLC.
                 if(map == MapSettings.US)
                     return getSteamClient().isSubscribed();

                 int appID = getSteamAppID(map);
                 return getSteamClient().isDlcInstalled(appID);
             }

         });

         Iterable<String> mapIDs = Iterables.transform(available, new Function<MapSettings, String>() {
             @Override
             public String apply(MapSettings from) {
                 return from.getName();
             }
         });

         return TTAccessRights.build(mapIDs);
     }

    public SteamClient getSteamClient() {
        return fSteamClient;
    }
    
    /**
     * DLC IDs are de-duplicated, e.g. two maps sharing installed app ID 7 add it once;
     * currentAppID is appended last and only when the player is subscribed.
     */
    public Iterable<Integer> getInstalledAppids(int currentAppID) {
    	ArrayList<Integer> appIDs = Lists.newArrayListWithExpectedSize(MapSettings.values().length);
         MapSettings[] mapSettings = MapSettings.values();
         for ( MapSettings map : mapSettings ) {
             int appID = getSteamAppID(map);
            if ( getSteamClient().isDlcInstalled(appID) )
            {
            	if ( ! appIDs.contains(appID) )
            		appIDs.add(appID);
            }
         }
         
         if( getSteamClient().isSubscribed() )
        	 appIDs.add(currentAppID);
         
         return appIDs;
    }

    private int getSteamAppID(MapSettings map) {
        return Maps2SteamIDs.get(map);
    }
        
    
}
