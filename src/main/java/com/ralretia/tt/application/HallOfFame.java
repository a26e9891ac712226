/*
 * Keeps a ten-entry table of solo scores ordered from highest to lowest, loaded from a preferences
 * backend under the keys "score.i", "name.i" and "map.i". init must run first because it fills
 * every slot. addScore inserts the new score above the first entry it equals or beats, drops the
 * bottom entry, records the insert position and writes the whole table back. The view reads the
 * recorded index until resetLastestEntryIndex clears it.
 */
package com.ralretia.tt.application;

import com.ralretia.application.PreferencesInterface;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HallOfFame {
    private static Logger log = LoggerFactory.getLogger(HallOfFame.class);
    private Score fScores[] = new Score[10];
    private PreferencesInterface<?> fBackend;
    private Integer fLastestEntryIndex = null;

    public void init(PreferencesInterface<?> hallOfFameBackend) {
        fBackend = hallOfFameBackend;
        for (int i = 0; i < fScores.length; i++) {
            Score s = new Score();
            // A missing entry loads as score 0 with null name and map, so an empty table accepts
            // any non-negative score.
            s.fScore = fBackend.getInt("score." + i, 0);
            s.fName = fBackend.get("name." + i, null);
            s.fMap = fBackend.get("map." + i, null);
            fScores[i] = s;
        }
    }

    protected void flush() {
        for (int i = 0; i < fScores.length; i++) {
            fBackend.putInt("score." + i, fScores[i].fScore);
            // Null fields are written as "..." for the name and "" for the map.
            fBackend.put("name." + i, (fScores[i].fName == null ? "..."
                    : fScores[i].fName));
            fBackend.put("map." + i, (fScores[i].fMap == null ? "" : fScores[i].fMap));
        }
        try {
            fBackend.flush();
        } catch (Exception e) {
            // A failed save is only logged; the in-memory table keeps the new score.
            log.debug("Could not save hall of fame", e);
        }
    }
    
    public List<Score> getScores() {
        // A fixed-size list view backed by the array, so later inserts show through it.
        return Arrays.asList(fScores);
    }

    public boolean isEligible(int score) {
        boolean eligible = false;
        for (int i = 0; i < fScores.length; i++) {
            // Ties qualify, matching the >= test addScore uses to choose the insert slot.
            if (score >= fScores[i].fScore) {
                eligible = true;
                break;
            }
        }
        return eligible;
    }
    
    public void addScore(int score, String user, String map) {
        for (int i = 0; i < fScores.length; i++) {
            if (score >= fScores[i].fScore) {
                // For example, inserting at i = 3 shifts entries 3..8 to 4..9 and the old tenth
                // entry is lost.
                System.arraycopy(fScores, i, fScores, i + 1, fScores.length - i
                        - 1);
                fScores[i] = new Score();
                fScores[i].fScore = score;
                fScores[i].fName = user;
                fScores[i].fMap = map;
                fLastestEntryIndex = i;
                break;
            }
        }
        // Flushes even when no slot matched and nothing changed.
        flush();
    }

    public static class Score {
        public int fScore;
        public String fName;
        public String fMap;

        @Override
        public String toString() {
            return String.format("%s : %d - %s", fName, fScore, fMap);
        }
    }

    public Integer getLastestEntryIndex() {
        return fLastestEntryIndex;
    }

    public void resetLastestEntryIndex() {
        fLastestEntryIndex = null;
    }

}
