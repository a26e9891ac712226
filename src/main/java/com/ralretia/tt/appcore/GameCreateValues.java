/*
 * Mutable settings for creating a game, with defaults: ranked, public, 2 to 4 players, and an
 * empty name and password.
 */
package com.ralretia.tt.appcore;

import java.util.Map;

public class GameCreateValues
{
    public String fPass="";
    public String fName="";
    public boolean fRanked=true;
    public boolean fNoCards=false;
    public boolean fNoFirst=false;
    public boolean fPrivate=false;
    public int fMap;
    public int fBots;
    public int fMaxPlayer=4;
    public int fLurkMode=0;
    public int fKarma;
    public int fMinPlayer=2;
    public boolean fTalkingBots;
    
    /**
     * Void values can only be null, so only the keys of this map carry data.
     */
    public Map<String,Void> fChatHistory;
    public Map<String,Boolean> fFilters;
    public boolean fDontDisplayBalloon=true;
}
