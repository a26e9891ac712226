/*
 * Loads game sounds described in a properties file and plays them by index through the shared
 * sound engine. init compares each property key, uppercased, with the inherited fSoundRef names;
 * the matching name's position is the index later given to play, playAndWait, synchronize, stop
 * and fade. Each matched value reads "file[,gain[,pitch]]": the subclass's loadSoundClip loads the
 * file, the clip gets its gain and pitch, and the engine ID returned by registration is stored.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.SoundClip;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public abstract class TTSoundManager extends SoundManager {
    private UIProperties  fSoundProp;
    /**
     * Clips and their engine IDs, both indexed like fSoundRef; names with no matching key leave
     * null and 0 in their slots.
     */
    private SoundClip[]   fSounds;
    private int[]         fRegisteredSoundsID; 
    
    public TTSoundManager(UIProperties sounds) {
        fSoundProp = sounds;
    }
    
    public void init() throws IOException {
        List soundNames = Arrays.asList(fSoundRef);
        fSounds = new SoundClip[soundNames.size()];
        fRegisteredSoundsID = new int[soundNames.size()];
        
        Enumeration keys = fSoundProp.getKeys();
        
        while (keys.hasMoreElements()) {
            String soundkey = (String)keys.nextElement();
            // Keys are uppercased with the English locale, so matching does not depend on the
            // default locale; keys that match no name are ignored.
            if (soundNames.contains(soundkey.toUpperCase(Locale.ENGLISH))) {
                int    index = soundNames.indexOf(soundkey.toUpperCase(Locale.ENGLISH));
                Log.logDebug(" sounds: "+soundkey+" idx: "+index);
                String soundResource = fSoundProp.getString(soundkey);
                 Log.logDebug("   soundResource: "+soundResource);
                StringTokenizer tok = new StringTokenizer(soundResource, ",");
                String soundfile = tok.nextToken();
                Log.logDebug("   soundfile: "+soundfile);
                // Gain and pitch default to 1.0; "a.ogg,0.5" gives gain 0.5 and pitch 1.0. A
                // non-numeric value makes parseFloat throw NumberFormatException out of init.
                float gain = 1.0f;
                float pitch = 1.0f;
                if (tok.hasMoreTokens()) {
                    gain = Float.parseFloat(tok.nextToken());
                    Log.logDebug("   gain: "+gain);
                    if (tok.hasMoreTokens()) {
                        pitch = Float.parseFloat(tok.nextToken()); 
                        Log.logDebug("   pitch: "+pitch);
                    }
                }
                final SoundClip clip = loadSoundClip(soundfile);
                clip.setGain(gain);
                clip.setPitch(pitch);
                fSounds[index] = clip;
                fRegisteredSoundsID[index] = AbstractSoundEngine.getInstance().register(clip);
            }
        }
    }
    
    public abstract SoundClip loadSoundClip(String fileName) throws IOException;
    
    
    public void play(int sound) {
        try {
            // Calls before init and indexes outside the array are ignored; engine exceptions are
            // logged and never passed to the caller.
            if (fRegisteredSoundsID != null && sound >= 0 && sound < fRegisteredSoundsID.length) {
                Log.logDebug("SOUND LATENCY: "+sound+" == clip "+fRegisteredSoundsID[sound]);
                AbstractSoundEngine.getInstance().play(fRegisteredSoundsID[sound], false);
            } 
        }
        catch (Exception ioe) {
            Log.logDebug("could not play sound: "+ioe.getMessage());
            Log.logDebug(ioe);
        }
    }
    
    public void playAndWait(int sound) {
        try {
            if (fRegisteredSoundsID != null && sound >= 0 && sound < fRegisteredSoundsID.length) {
                Log.logDebug("SOUND LATENCY: "+sound+" == clip "+fRegisteredSoundsID[sound]);
                AbstractSoundEngine.getInstance().playAndWait(fRegisteredSoundsID[sound]);
            }
        }
        catch (Exception ioe) {
            Log.logDebug("could not play sound: "+ioe.getMessage());
            Log.logDebug(ioe);
        }
    }
    
    public void synchronize(int sound) throws InterruptedException {
        if  (fRegisteredSoundsID != null && sound >= 0 && sound < fRegisteredSoundsID.length) {
            // The wait on the sound is skipped while the speed preference is on.
            if (!TTAppPreferences.getInstance().getSpeed()) {
                AbstractSoundEngine.getInstance().synchronize(fRegisteredSoundsID[sound]);
            }
        }
    }

    public void stop(int sound) {
        if (fRegisteredSoundsID != null && sound >= 0 && sound < fRegisteredSoundsID.length) {
            Log.logDebug("SOUND STOP: "+sound+" == clip "+fRegisteredSoundsID[sound]);
            AbstractSoundEngine.getInstance().stop(fRegisteredSoundsID[sound]);
        }
    }

    public void fade(int sound, int duration, float finalGain, boolean stopAtEnd) {
        // Same index check as the other methods; the engine runs the fade over duration toward
        // finalGain and stops the clip at the end if stopAtEnd is set.
        if (fRegisteredSoundsID != null && sound >= 0 && sound < fRegisteredSoundsID.length) {
            AbstractSoundEngine.getInstance().setFade(fRegisteredSoundsID[sound], duration, finalGain, stopAtEnd);
        }
    }
}
