/*
 * Keeps a top-ten score table in Java Preferences, under the "hof" node of the user node for the
 * package of TTMapImpl. init must run first, since it fills every slot that the other methods
 * read. addScore inserts a score in order, highest first, and dropping the last entry, and records
 * where it went. release writes all ten slots back and flushes them.
 */
package com.ralretia.tt.application;

import com.ralretia.tt.map.TTMapImpl;
import com.ralretia.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

public class HallOfFame
    {
	public static class Score
	    {
        public int fScore;
        public String fName;
        public String fMap;
        
        public String toString()
            {
            return String.format("%s : %d - %s", fName, fScore, fMap);
            }
	    }

    /**
     * Ten slots, highest score first; they stay null until init runs.
     */
    private Score[] fScores = new Score[10];
    private Preferences fBackend;
    /**
     * Null when no score has been added since the last reset.
     */
    private Integer fLastestEntryIndex = null;

    public void init()
        {
        Preferences node = Preferences.userNodeForPackage(TTMapImpl.class);
        fBackend = node.node("hof");
        
        for (int i=0;i<fScores.length;i++)
            {
            Score s = new Score(); 
            // Missing keys give score 0 and a null name and map, so the first run shows ten empty
            // zero entries.
            s.fScore = fBackend.getInt("score."+i, 0);
            s.fName = fBackend.get("name."+i,null);
            s.fMap = fBackend.get("map."+i,null);
            fScores[i] = s;
            }
        }

    public void release()
        {
        for (int i=0;i<fScores.length;i++)
            {
            fBackend.putInt("score."+i,fScores[i].fScore);
            // A null name is stored as "...", so after a reload the empty slots read back as "..."
            // rather than null.
            fBackend.put("name."+i,(fScores[i].fName != null) ? fScores[i].fName : "...");
            fBackend.put("map."+i,(fScores[i].fMap != null) ? fScores[i].fMap : "");
            }
        try
            {
            // A failed flush is only logged; the values may stay unsaved.
            fBackend.flush();
            }
        catch (Exception e)
            {
            Log.logDebug(e);
            }
        }

    public List<Score> getScores()
        {
        return Arrays.asList(fScores);
        }

    public boolean isEligible(int score)
        {
        // Ties qualify: any score at least equal to some entry, including the zero-filled slots,
        // is eligible.
        for (int i=0;i<fScores.length;i++)
            if (score >= fScores[i].fScore)
                return true;
        
        return false;
        }

    public void addScore(int score, String user, String map)
        {
        for (int i=0;i<fScores.length;i++)
            {
            if (score >= fScores[i].fScore)
                {
                // Entries i to 8 move down one place and slot 9 is dropped. Adding 40 to [50, 40,
                // 30, ...] puts it at index 1, ahead of the existing 40.
                System.arraycopy(fScores,i,fScores,i+1,fScores.length-i-1);
                fScores[i] = new Score(); 
                fScores[i].fScore = score;
                fScores[i].fName = user;
                fScores[i].fMap = map;
                // Left unchanged when the score qualifies for no slot.
                fLastestEntryIndex = i;
                break;
                }
            }
        }

    public Integer getLastestEntryIndex()
        {
        return fLastestEntryIndex;
        }
    
    public void resetLastestEntryIndex()
        {
        fLastestEntryIndex = null;
        }
    }
